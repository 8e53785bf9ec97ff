/*
 * Stand-in for outside code (the SIGES current-accounts business rules, not available): a working
 * replacement with only the members the module calls, doing the real work on the database. The payment
 * gateway's real-time Multibanco references are a plain stand-in: none is made.
 */
package pt.bratevex.siges.model.rules.cxa;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import pt.bratevex.dif.model.dataset.ConditionOperator;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.model.hibernate.HibernateDataSet;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.objects.rules.RuleResult;
import pt.bratevex.siges.model.ISIGESInstance;
import pt.bratevex.siges.model.data.cse.Alunos;
import pt.bratevex.siges.model.data.cse.AlunosId;
import pt.bratevex.siges.model.data.csp.Funcionarios;
import pt.bratevex.siges.model.data.cxa.Contascorrentes;
import pt.bratevex.siges.model.data.cxa.Itemscc;
import pt.bratevex.siges.model.data.cxa.ItemsccId;
import pt.bratevex.siges.model.data.cxa.TableEmolume;

/**
 * The rules of the current accounts (CXA): the accounts of students and employees, their financial
 * conditions, the account items of document requests and the public emoluments.
 * <p>
 * An account is open ("A", the usable one) or closed ("F"). Items: tipoIdOrigem 3 is a document
 * request (idOrigem = numberRequisicao), 4 the shared delivery fee of an order (idOrigem = idPedido),
 * 5 a petition (idOrigem = idRequerimento); an item is paid when vlPago &gt;= vlTotal, and annulled
 * items (anulado "S") do not count.
 */
public class CXARules {

	/** The state of an open current account. */
	public static final String CONTA_ABERTA = "A";

	/** The state of a closed current account. */
	public static final String CONTA_FECHADA = "F";

	/** The origin of the items of a document request (idOrigem = numberRequisicao). */
	public static final Long ORIGEM_REQUISICAO = 3L;

	/** The origin of the items of an order's shared delivery fee (idOrigem = idPedido). */
	public static final Long ORIGEM_TAXA_MODO_ENTREGA_PEDIDO = 4L;

	/** The origin of the items of a petition (idOrigem = idRequerimento). */
	public static final Long ORIGEM_REQUERIMENTO = 5L;

	private final ISIGESInstance siges;

	/**
	 * The rule group over a student-records instance (the rules manager builds it with this
	 * constructor).
	 */
	public CXARules(ISIGESInstance siges) {
		this.siges = siges;
	}

	/** The rule group over a student-records instance. */
	public static CXARules getInstance(ISIGESInstance siges) throws MissingContextException {
		if (siges == null)
			throw new MissingContextException("CXARules needs a student-records instance");
		return new CXARules(siges);
	}

	/**
	 * Creates the open current account of the student and returns its id; when the student already
	 * has an open one, that one's id is returned. Fails when the student does not exist.
	 */
	public RuleResult<Long> criaContaCorrenteAluno(Long codeCurso, Long codeAluno) {
		try {
			Alunos aluno = codeCurso == null || codeAluno == null ? null : siges.getCSE().getAlunosDataSet().get(new AlunosId(codeCurso, codeAluno));
			if (aluno == null)
				return falha("O aluno " + codeAluno + " do curso " + codeCurso + " não existe");

			Contascorrentes aberta = getContaAbertaAluno(codeCurso, codeAluno);
			if (aberta != null)
				return new RuleResult<Long>(true, aberta.getNumberConta());

			Contascorrentes conta = new Contascorrentes();
			conta.setAlunos(aluno);
			conta.setEstado(CONTA_ABERTA);
			siges.getCXA().getContascorrentesDataSet().insert(conta);

			return new RuleResult<Long>(true, conta.getNumberConta());
		} catch (DataSetException e) {
			return new RuleResult<Long>(false).setException(e);
		}
	}

	/**
	 * Creates the open current account of the employee (or teacher) and returns its id; when he
	 * already has an open one, that one's id is returned. Fails when the employee does not exist.
	 */
	public RuleResult<Long> criaContaCorrenteFuncionario(Long codeFuncionario) {
		try {
			Funcionarios funcionario = codeFuncionario == null ? null : siges.getCSP().getFuncionariosDataSet().get(codeFuncionario);
			if (funcionario == null)
				return falha("O funcionário " + codeFuncionario + " não existe");

			Contascorrentes aberta = getContaAbertaFuncionario(codeFuncionario);
			if (aberta != null)
				return new RuleResult<Long>(true, aberta.getNumberConta());

			Contascorrentes conta = new Contascorrentes();
			conta.setFuncionarios(funcionario);
			conta.setEstado(CONTA_ABERTA);
			siges.getCXA().getContascorrentesDataSet().insert(conta);

			return new RuleResult<Long>(true, conta.getNumberConta());
		} catch (DataSetException e) {
			return new RuleResult<Long>(false).setException(e);
		}
	}

	/**
	 * The student's financial conditions: the general price table, no exemption (the model keeps
	 * no exemptions, so both are zero) and the open current account's id (null when there is none).
	 */
	public RuleResult<CondicoesFinanceiras> getCondicoesFinanceiras(Alunos aluno) throws DataSetException {
		if (aluno == null || aluno.getId() == null)
			return falha("Sem aluno para obter as condições financeiras");

		Contascorrentes conta = getContaAbertaAluno(aluno.getId().getCodeCurso(), aluno.getId().getCodeAluno());

		return new RuleResult<CondicoesFinanceiras>(true, condicoes(conta));
	}

	/**
	 * The employee's (or teacher's) financial conditions, as for a student.
	 */
	public RuleResult<CondicoesFinanceiras> getCondicoesFinanceiras(Funcionarios funcionario) throws DataSetException {
		if (funcionario == null || funcionario.getCodeFuncionario() == null)
			return falha("Sem funcionário para obter as condições financeiras");

		Contascorrentes conta = getContaAbertaFuncionario(funcionario.getCodeFuncionario());

		return new RuleResult<CondicoesFinanceiras>(true, condicoes(conta));
	}

	/**
	 * The public emoluments (codePublico "S"), sorted by description; the caller narrows the query.
	 */
	public RuleResult<Query<TableEmolume>> getEmolumentosPublicos() {
		Query<TableEmolume> query = siges.getCXA().getTableEmolumeDataSet().query();
		query.equals("codePublico", "S");
		query.sortBy("descEmolume");

		return new RuleResult<Query<TableEmolume>>(true, query);
	}

	/**
	 * Whether the account item is fully paid (vlPago &gt;= vlTotal, not annulled). Fails when there is
	 * no such item.
	 */
	public RuleResult<Boolean> getItemPago(String nrConta, String itemConta) throws DataSetException {
		Itemscc item = null;
		if (nrConta != null && itemConta != null)
			item = new HibernateDataSet<Itemscc>(Itemscc.class).get(new ItemsccId(Long.valueOf(nrConta.trim()), Long.valueOf(itemConta.trim())));
		if (item == null)
			return falha("A conta " + nrConta + " não tem o item " + itemConta);

		return new RuleResult<Boolean>(true, isPago(item));
	}

	/**
	 * The items (not annulled) of a document request: its value, its urgency fee and its own
	 * delivery fee.
	 */
	public RuleResult<List<Itemscc>> getItemsContaRequisicao(Long numberRequisicao) throws DataSetException {
		return new RuleResult<List<Itemscc>>(true, getItems(ORIGEM_REQUISICAO, numberRequisicao));
	}

	/**
	 * The items (not annulled) of an order's shared delivery fee.
	 */
	public RuleResult<List<Itemscc>> getItemsContaTaxaModoEntregaRequisicao(Long idPedido) throws DataSetException {
		return new RuleResult<List<Itemscc>>(true, getItems(ORIGEM_TAXA_MODO_ENTREGA_PEDIDO, idPedido));
	}

	/**
	 * Plain stand-in for the payment gateway (SIBS real-time Multibanco references): no reference is
	 * made, and none is counted.
	 */
	public RuleResult<Long> processarPedidosCriaReferenciasMBRealTimeSIBS(Long codeCurso, Long codeAluno) throws DataSetException {
		return new RuleResult<Long>(true, 0L);
	}

	/** The conditions with an account (or none): general price table, no exemption. */
	private CondicoesFinanceiras condicoes(Contascorrentes conta) {
		CondicoesFinanceiras condicoes = new CondicoesFinanceiras();
		condicoes.setTabelaPreco(null);
		condicoes.setPercentagemIsencao(BigDecimal.ZERO);
		condicoes.setValorIsencao(BigDecimal.ZERO);
		condicoes.setContaCorrenteID(conta == null ? null : conta.getNumberConta());
		return condicoes;
	}

	/** A failed result whose exception carries the message. */
	private static <T> RuleResult<T> falha(String message) {
		return new RuleResult<T>(false).setException(new Exception(message));
	}

	/** The open account of the student, or null (the latest when, wrongly, there are several). */
	private Contascorrentes getContaAbertaAluno(Long codeCurso, Long codeAluno) throws DataSetException {
		if (codeCurso == null || codeAluno == null)
			return null;
		Query<Contascorrentes> query = siges.getCXA().getContascorrentesDataSet().query()
				.equals(Contascorrentes.FK().alunos().id().CODECURSO(), codeCurso.toString())
				.equals(Contascorrentes.FK().alunos().id().CODEALUNO(), codeAluno.toString())
				.equals("estado", CONTA_ABERTA)
				.sortBy("numberConta", SortMode.DESCENDING);
		List<Contascorrentes> contas = query.asList();
		return contas.isEmpty() ? null : contas.get(0);
	}

	/** The open account of the employee, or null (the latest when, wrongly, there are several). */
	private Contascorrentes getContaAbertaFuncionario(Long codeFuncionario) throws DataSetException {
		Query<Contascorrentes> query = siges.getCXA().getContascorrentesDataSet().query()
				.equals(Contascorrentes.FK().funcionarios().CODEFUNCIONARIO(), codeFuncionario.toString())
				.equals("estado", CONTA_ABERTA)
				.sortBy("numberConta", SortMode.DESCENDING);
		List<Contascorrentes> contas = query.asList();
		return contas.isEmpty() ? null : contas.get(0);
	}

	/** The items of an origin that are not annulled, by account and item number. */
	private List<Itemscc> getItems(Long tipoIdOrigem, Long idOrigem) throws DataSetException {
		if (idOrigem == null)
			return new ArrayList<Itemscc>();
		Query<Itemscc> query = new HibernateDataSet<Itemscc>(Itemscc.class).query()
				.equals("tipoIdOrigem", tipoIdOrigem.toString())
				.equals("idOrigem", idOrigem.toString());
		query.filterSet(ConditionOperator.OR).isNull("anulado").addFilter(new Filter("anulado", FilterType.NOT_EQUALS, "S"));
		query.sortBy("id.numberConta").sortBy("id.itemConta");
		return query.asList();
	}

	/** Paid: not annulled and the paid value reaches the total (missing values count as zero). */
	private static boolean isPago(Itemscc item) {
		if ("S".equals(item.getAnulado()))
			return false;
		BigDecimal total = item.getVlTotal() == null ? BigDecimal.ZERO : item.getVlTotal();
		BigDecimal pago = item.getVlPago() == null ? BigDecimal.ZERO : item.getVlPago();
		return pago.compareTo(total) >= 0;
	}
}
