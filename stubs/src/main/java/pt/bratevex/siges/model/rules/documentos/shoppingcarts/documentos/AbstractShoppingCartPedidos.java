/*
 * Stand-in for outside code (the SIGES documents business rules, not available): the base of the
 * documents shopping cart, a working replacement with only the members the module calls. It keeps the
 * chosen documents as rows of a list data set and computes their values and totals from the database.
 */
package pt.bratevex.siges.model.rules.documentos.shoppingcarts.documentos;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.dif.model.dataset.ListDataSet;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.model.sql.GenericBeanAttributes;
import pt.bratevex.dif.presentation.documents.IDocumentResponse;
import pt.bratevex.dif.rules.objects.rules.RuleResult;
import pt.bratevex.siges.entities.documentos.aluno.ShoppingCartException;
import pt.bratevex.siges.entities.documentos.aluno.ShoppingCartPedidoConcluidoException;
import pt.bratevex.siges.model.ISIGESInstance;
import pt.bratevex.siges.model.data.cse.Alunos;
import pt.bratevex.siges.model.data.cse.Cursos;
import pt.bratevex.siges.model.data.cse.Histalun;
import pt.bratevex.siges.model.data.cse.HistalunId;
import pt.bratevex.siges.model.data.cxa.TableEmolume;
import pt.bratevex.siges.model.data.documentos.ConfigDocumentos;
import pt.bratevex.siges.model.data.documentos.PedidoRequisicoes;
import pt.bratevex.siges.model.data.documentos.RequisicaoDocumentos;
import pt.bratevex.siges.model.data.documentos.TableDocumentos;
import pt.bratevex.siges.model.data.documentos.TableModoEntrega;
import pt.bratevex.siges.model.data.documentos.TableTaxaModoEntrega;
import pt.bratevex.siges.model.data.documentos.TableTaxaUrgencia;
import pt.bratevex.siges.model.rules.cxa.CXARules;
import pt.bratevex.siges.model.rules.cxa.CondicoesFinanceiras;
import pt.bratevex.siges.model.rules.documentos.DocumentosRules;
import pt.bratevex.utils.common.CollectionUtils;

/**
 * The shopping cart of a student's order of documents, kept in the HTTP session until the order is
 * made. Each chosen document is a row (GenericBeanAttributes) of {@link #getDocumentos()}, identified
 * by CD_DOCUMENTO (a BigDecimal), with the columns the stages read and edit:
 * <ul>
 * <li>TITULO, VALOR_TOTAL (the priced value, after the exemption, BigDecimal: the base of the
 * percentage fees, as the module's value calculation shows them), VALOR_BASE (the value before the
 * exemption), VALOR_TOTAL_DESC (the priced value's text);</li>
 * <li>URGENCIA ("true"/"false"), PERMITE_URGENCIA (S/N), TAXAURGENCIA (a TableTaxaUrgencia id),
 * V_URGENCIA (the urgency fee, refreshed whenever the totals are computed);</li>
 * <li>MODOENTREGA (a TableModoEntrega id), TOTAL_MODOS_ENTREGA, MODO_COBRANCA_TX_MODO_ENTREGA (I
 * individual, P shared); PERIODOVALIDADE (a TablePeriodosValidade id), TOTAL_PERIODOS;</li>
 * <li>CONTEXTO_TEMPLATE ("L" needs ANOLECTIVO), ANOLECTIVO, OBSERVACOES, OBRIG_REQ_PREENCHER_OBS,
 * VALIDAR_PEDIDO, VALIDACAO_PERSONALIZADA (S/N) and MSG_VALIDACAO_PEDIDO_DOCUMENTO (set by the
 * stage).</li>
 * </ul>
 * Fees: an urgency fee (TableTaxaUrgencia) and a delivery fee (the delivery mode's
 * TableTaxaModoEntrega) count only when active ("S"); mode "P" is a percentage of the base value,
 * otherwise the fixed value. When the institution charges shared postage, the documents charged
 * that way ("P") pay no delivery fee of their own: the order pays the emolument
 * ConfigDocumentos.codeEmolTxModoEntrega once for every limDocTxModoEntrega of them that are
 * delivered by a mode with a fee.
 * <p>
 * The rules are not serializable: they are transient, set again by the subclass through the setters
 * and rebuilt when the cart is read back from a serialized session.
 */
public abstract class AbstractShoppingCartPedidos implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The id column of the rows. */
	public static final String ID_FIELD = "CD_DOCUMENTO";

	/** The delivery mode offered when a document's group has none associated. */
	private static final Long MODO_ENTREGA_GERAL = 2L;

	private static final BigDecimal CEM = new BigDecimal(100);

	private Alunos aluno;

	private Long ciclo;

	private Long codeInstituic;

	/** The receipt of the order: a document response is not serializable. */
	private transient IDocumentResponse comprovativo;

	private CondicoesFinanceiras condicoesFinanceirasUser;

	private transient CXARules cxaRules;

	private final ListDataSet<GenericBeanAttributes> documentos = new ListDataSet<GenericBeanAttributes>(GenericBeanAttributes.class, ID_FIELD);

	/** The documents rules, read directly by the subclass. */
	protected transient DocumentosRules documentosRules;

	private boolean pedidoConcluido = false;

	private PedidoRequisicoes requisicao;

	/** The requests of the order once made (persisted by the flow). */
	private List<RequisicaoDocumentos> requisicoesPedido;

	private final ISIGESInstance siges;

	private List<String> tiposAluno = new ArrayList<String>();

	/**
	 * An empty cart of the student: no documents and a new order (for the student's person, not paid
	 * by Multibanco).
	 */
	protected AbstractShoppingCartPedidos(ISIGESInstance siges, Alunos aluno) {
		this.siges = siges;
		guardaAluno(aluno);
		this.requisicao = new PedidoRequisicoes();
		this.requisicao.setPagamentoMb("N");
		if (aluno != null && aluno.getIndividuoId() != null)
			try {
				this.requisicao.setIndividuo(siges.getSIGES().getIndividuoDataSet().get(aluno.getIndividuoId()));
			} catch (DataSetException e) {
				throw new IllegalStateException("Não foi possível ler o indivíduo do aluno: " + e.getMessage(), e);
			}
	}

	/**
	 * Adds the document to the cart (for the cart's student, only public documents) and returns the
	 * cart.
	 */
	public AbstractShoppingCartPedidos addDocumento(Long codeDocumento, Long codeCurso, Long ciclo) throws DataSetException, ShoppingCartException {
		Long codeAluno = aluno == null || aluno.getId() == null ? null : aluno.getId().getCodeAluno();
		return addDocumento(codeDocumento, codeCurso, codeAluno, ciclo, true);
	}

	/**
	 * Adds the document, priced for the cart's financial conditions, student types and institution,
	 * and returns the cart. Refuses (ShoppingCartException with the reason) a document already in the
	 * cart, unknown, not public when only public ones are asked for, or not requestable now; throws
	 * ShoppingCartPedidoConcluidoException once the order is made.
	 */
	public AbstractShoppingCartPedidos addDocumento(Long codeDocumento, Long codeCurso, Long codeAluno, Long ciclo, boolean showOnlyPublicos)
			throws DataSetException, ShoppingCartException {
		if (pedidoConcluido)
			throw new ShoppingCartPedidoConcluidoException();
		if (codeDocumento == null)
			throw new ShoppingCartException("Não foi indicado o documento a adicionar ao pedido.");
		if (documentos.get(codeDocumento.toString()) != null)
			throw new ShoppingCartException("O documento já se encontra no pedido.");

		TableDocumentos documento = siges.getDocumentos().getTableDocumentosDataSet().get(codeDocumento);
		if (documento == null)
			throw new ShoppingCartException("O documento " + codeDocumento + " não existe.");
		if (showOnlyPublicos && !"S".equals(documento.getPublico()))
			throw new ShoppingCartException("O documento \"" + documento.getTitulo() + "\" não está disponível para requisição.");

		GenericBeanAttributes precario = getDocumentoComPreco(codeDocumento, codeCurso, ciclo);
		if (precario == null)
			throw new ShoppingCartException("O documento \"" + documento.getTitulo() + "\" não está disponível para requisição.");
		if ("DISABLED".equalsIgnoreCase(precario.getAttributeAsString("ESTADO_DOC"))) {
			String motivo = precario.getAttributeAsString("VALIDACAO_PEDIDO_DOC_PREVIA");
			throw new ShoppingCartException(motivo != null && motivo.trim().length() > 0 ? motivo
					: "O documento \"" + documento.getTitulo() + "\" não está disponível para requisição.");
		}

		BigDecimal valor = decimal(precario.getAttribute("VALOR_TOTAL"));
		GenericBeanAttributes linha = new GenericBeanAttributes();
		linha.setAttribute(ID_FIELD, new BigDecimal(codeDocumento));
		linha.setAttribute("TITULO", precario.getAttributeAsString("TITULO") != null ? precario.getAttributeAsString("TITULO") : documento.getTitulo());
		linha.setAttribute("VALOR_TOTAL", valor);
		linha.setAttribute("VALOR_BASE", precario.getAttribute("VALOR_BASE") != null ? decimal(precario.getAttribute("VALOR_BASE")) : valor);
		linha.setAttribute("VALOR_TOTAL_DESC", precario.getAttributeAsString("VALOR_TOTAL_DESC"));
		linha.setAttribute("OBSERVACOES", "");
		linha.setAttribute("URGENCIA", Boolean.FALSE.toString());
		linha.setAttribute("PERMITE_URGENCIA", nvl(documento.getPermiteUrgencia(), "N"));
		linha.setAttribute("TAXAURGENCIA", "");
		linha.setAttribute("V_URGENCIA", BigDecimal.ZERO.setScale(2));
		linha.setAttribute("PERIODOVALIDADE", "");
		linha.setAttribute("TOTAL_PERIODOS", contaPeriodos(documento));
		linha.setAttribute("MODOENTREGA", "");
		linha.setAttribute("TOTAL_MODOS_ENTREGA", contaModosEntrega(documento));
		linha.setAttribute("MODO_COBRANCA_TX_MODO_ENTREGA", nvl(documento.getModoCobrancaTxModoEntrega(), "I"));
		linha.setAttribute("CONTEXTO_TEMPLATE", documento.getContextoTemplate());
		linha.setAttribute("ANOLECTIVO", "");
		linha.setAttribute("OBRIG_REQ_PREENCHER_OBS", nvl(documento.getObrigReqPreencherObs(), "N"));
		linha.setAttribute("VALIDAR_PEDIDO", nvl(documento.getValidar(), "N"));
		linha.setAttribute("VALIDACAO_PERSONALIZADA", nvl(documento.getValidacaoPersonalizada(), "N"));
		linha.setAttribute("MSG_VALIDACAO_PEDIDO_DOCUMENTO", null);
		documentos.insert(linha);

		return this;
	}

	public Alunos getAluno() {
		return aluno;
	}

	/** The student's study cycle the documents are chosen for. */
	public Long getCiclo() {
		return ciclo;
	}

	/** The institution of the student's course. */
	public Long getCodeInstituic() {
		return codeInstituic;
	}

	/** The receipt of the order, once made. */
	public IDocumentResponse getComprovativo() {
		return comprovativo;
	}

	public CXARules getCxaRules() {
		return cxaRules;
	}

	/** The documents in the cart, one row each. */
	public ListDataSet<GenericBeanAttributes> getDocumentos() {
		return documentos;
	}

	/** The student's school-year records (latest first), for the choice of a document's year. */
	public List<Histalun> getHistoricosLetivos() throws DataSetException {
		if (aluno == null || aluno.getId() == null)
			return new ArrayList<Histalun>();
		return siges.getCSE().getHistalunDataSet().query()
				.equals(Histalun.FK().id().CODECURSO(), aluno.getId().getCodeCurso().toString())
				.equals(Histalun.FK().id().CODEALUNO(), aluno.getId().getCodeAluno().toString())
				.sortBy(Histalun.FK().id().CODELECTIVO(), SortMode.DESCENDING)
				.asList();
	}

	/** The order (saved by the flow when it is made). */
	public PedidoRequisicoes getRequisicao() {
		return requisicao;
	}

	/**
	 * The requests of the order, built (not saved) from the rows: document, value, urgency and its
	 * fee, delivery mode and its fee (or the document's share of the shared postage), validity
	 * period, school year, observations and student. Once the order is made, its saved requests.
	 */
	public List<RequisicaoDocumentos> getRequisicoesDocumentos() throws DataSetException {
		if (pedidoConcluido && requisicoesPedido != null)
			return requisicoesPedido;

		boolean partilhados = isPortesPartilhados();
		List<GenericBeanAttributes> linhas = documentos.getData();
		List<Valores> valores = new ArrayList<Valores>();
		int numeroPartilhados = 0;
		for (GenericBeanAttributes linha : linhas) {
			Valores valoresLinha = getValores(linha, partilhados);
			valores.add(valoresLinha);
			if (valoresLinha.partilhado)
				numeroPartilhados++;
		}
		BigDecimal[] contribuicoes = reparte(numeroPartilhados == 0 ? BigDecimal.ZERO : getTaxaPartilhada(numeroPartilhados), numeroPartilhados);

		Alunos alunoRequisicao = aluno == null ? null : siges.getCSE().getAlunosDataSet().get(aluno.getId());
		List<RequisicaoDocumentos> requisicoes = new ArrayList<RequisicaoDocumentos>();
		int partilhado = 0;
		for (int i = 0; i < linhas.size(); i++) {
			GenericBeanAttributes linha = linhas.get(i);
			Valores valoresLinha = valores.get(i);

			RequisicaoDocumentos requisicaoDocumento = new RequisicaoDocumentos();
			requisicaoDocumento.setTableDocumentos(siges.getDocumentos().getTableDocumentosDataSet().get(linha.getAttributeAsString(ID_FIELD)));
			requisicaoDocumento.setPedidoRequisicoes(requisicao);
			requisicaoDocumento.setAlunos(alunoRequisicao);
			requisicaoDocumento.setValor(valoresLinha.valor);

			requisicaoDocumento.setUrgente(isUrgente(linha) ? "S" : "N");
			requisicaoDocumento.setTableTaxaUrgencia(isUrgente(linha) ? getTaxaUrgencia(linha) : null);
			requisicaoDocumento.setValorTaxaUrgencia(valoresLinha.urgencia);

			requisicaoDocumento.setTableModoEntrega(getModoEntrega(linha));
			requisicaoDocumento.setValorTaxaModoEntrega(valoresLinha.partilhado ? BigDecimal.ZERO.setScale(2) : valoresLinha.modoEntrega);
			requisicaoDocumento.setContribTaxaModoEntrega(valoresLinha.partilhado ? contribuicoes[partilhado++] : BigDecimal.ZERO.setScale(2));

			String periodo = linha.getAttributeAsString("PERIODOVALIDADE");
			requisicaoDocumento.setTablePeriodosValidade(vazio(periodo) ? null : siges.getDocumentos().getTablePeriodosValidadeDataSet().get(periodo.trim()));

			String anoLectivo = linha.getAttributeAsString("ANOLECTIVO");
			if (!vazio(anoLectivo)) {
				Histalun historico = aluno == null ? null
						: siges.getCSE().getHistalunDataSet().get(new HistalunId(aluno.getId().getCodeCurso(), aluno.getId().getCodeAluno(), anoLectivo.trim()));
				if (historico != null)
					requisicaoDocumento.setHistalun(historico);
				else
					requisicaoDocumento.setCodeLectivo(anoLectivo.trim());
			}

			String observacoes = linha.getAttributeAsString("OBSERVACOES");
			requisicaoDocumento.setObservacoes(vazio(observacoes) ? null : observacoes);
			requisicaoDocumento.setDateActualizacao(new Date());

			requisicoes.add(requisicaoDocumento);
		}

		return requisicoes;
	}

	/** The student types (codes) the documents are chosen for. */
	public List<String> getTiposAluno() {
		return tiposAluno;
	}

	/**
	 * A total of the cart: Total = the documents' values and urgency fees, plus (when
	 * contabilizaPortes) the individual delivery fees and the shared postage; Portes = the individual
	 * delivery fees; PortesPartilhados = the order's shared postage. Refreshes each row's V_URGENCIA.
	 */
	public BigDecimal getValoresTotal(boolean contabilizaPortes, TipoCalculo whatToReturn) throws DataSetException {
		boolean partilhados = isPortesPartilhados();
		BigDecimal valorDocumentos = BigDecimal.ZERO.setScale(2);
		BigDecimal portes = BigDecimal.ZERO.setScale(2);
		int numeroPartilhados = 0;

		for (GenericBeanAttributes linha : documentos.getData()) {
			Valores valores = getValores(linha, partilhados);
			linha.setAttribute("V_URGENCIA", valores.urgencia);
			valorDocumentos = valorDocumentos.add(valores.valor).add(valores.urgencia);
			if (valores.partilhado)
				numeroPartilhados++;
			else
				portes = portes.add(valores.modoEntrega);
		}
		BigDecimal portesPartilhados = numeroPartilhados == 0 ? BigDecimal.ZERO.setScale(2) : getTaxaPartilhada(numeroPartilhados);

		if (whatToReturn == TipoCalculo.Portes)
			return portes;
		if (whatToReturn == TipoCalculo.PortesPartilhados)
			return portesPartilhados;
		return contabilizaPortes ? valorDocumentos.add(portes).add(portesPartilhados) : valorDocumentos;
	}

	/** Whether the order was made: the cart no longer changes. */
	public boolean isPedidoConcluido() {
		return pedidoConcluido;
	}

	/** Removes the document from the cart and returns the cart; refused once the order is made. */
	public AbstractShoppingCartPedidos removeDocumento(Long codeDocumento) throws ShoppingCartPedidoConcluidoException, DataSetException {
		if (pedidoConcluido)
			throw new ShoppingCartPedidoConcluidoException();
		if (codeDocumento != null)
			documentos.delete(codeDocumento.toString());
		return this;
	}

	/** Stores the cart in the session of the context. */
	public abstract void saveCartInSession(IDIFContext context);

	public void setAluno(Alunos aluno) {
		guardaAluno(aluno);
	}

	public void setCiclo(Long ciclo) {
		this.ciclo = ciclo;
	}

	/** Keeps the order's receipt (and the order as saved). */
	public void setComprovativo(PedidoRequisicoes pedido, IDocumentResponse comprovativo) {
		if (pedido != null)
			this.requisicao = pedido;
		this.comprovativo = comprovativo;
	}

	/** The financial conditions the documents are priced with. */
	public void setCondicoesFinanceirasUser(CondicoesFinanceiras condicoesFinanceirasUser) {
		this.condicoesFinanceirasUser = condicoesFinanceirasUser;
	}

	public void setCxaRules(CXARules cxaRules) {
		this.cxaRules = cxaRules;
	}

	public void setDocumentosRules(DocumentosRules documentosRules) {
		this.documentosRules = documentosRules;
	}

	/** Marks the order as made, keeping the saved order and its requests. */
	public void setPedidoConcluido(PedidoRequisicoes pedido, List<RequisicaoDocumentos> requisicoes) {
		if (pedido != null)
			this.requisicao = pedido;
		this.requisicoesPedido = requisicoes;
		this.pedidoConcluido = true;
	}

	public void setTiposAluno(List<String> tiposAluno) {
		this.tiposAluno = tiposAluno == null ? new ArrayList<String>() : tiposAluno;
	}

	/** The number of delivery modes the document may be delivered by (as offered by the purchase stage). */
	private Long contaModosEntrega(TableDocumentos documento) throws DataSetException {
		long total = 0;
		if (documento.getTableGrupoDocumentos() != null)
			total = siges.getDocumentos().getAssocGruposModoEntregaDataSet().query()
					.equals("tableGrupoDocumentos.codeGrupoDocumento", documento.getTableGrupoDocumentos().getCodeGrupoDocumento().toString()).count();
		if (total == 0 && siges.getDocumentos().getTableModoEntregaDataSet().get(MODO_ENTREGA_GERAL) != null)
			total = 1;
		return total;
	}

	/** The number of validity periods of the document's group. */
	private Long contaPeriodos(TableDocumentos documento) throws DataSetException {
		if (documento.getTableGrupoDocumentos() == null)
			return 0L;
		return siges.getDocumentos().getAssocGruposPeriodosDataSet().query()
				.equals("tableGrupoDocumentos.codeGrupoDocumento", documento.getTableGrupoDocumentos().getCodeGrupoDocumento().toString()).count();
	}

	/** A value of a row or of the price list as a decimal with cents; none is zero. */
	private static BigDecimal decimal(Object value) {
		if (value == null)
			return BigDecimal.ZERO.setScale(2);
		BigDecimal decimal;
		if (value instanceof BigDecimal)
			decimal = (BigDecimal) value;
		else {
			String text = value.toString().trim().replace(',', '.');
			decimal = text.length() == 0 ? BigDecimal.ZERO : new BigDecimal(text);
		}
		return decimal.setScale(2, RoundingMode.HALF_UP);
	}

	/** The configuration of document requests of the cart's institution. */
	private ConfigDocumentos getConfigDocumentos() throws DataSetException {
		try {
			return documentosRules.getConfigDocumentos(codeInstituic);
		} catch (Exception e) {
			if (e instanceof DataSetException)
				throw (DataSetException) e;
			throw new DataSetException("Não foi possível ler a configuração dos documentos: " + e.getMessage(), e);
		}
	}

	/**
	 * The document's row of the priced documents the student may request (with the cart's financial
	 * conditions, student types and institution), or null when it is not among them.
	 */
	@SuppressWarnings("unchecked")
	private GenericBeanAttributes getDocumentoComPreco(Long codeDocumento, Long codeCurso, Long ciclo) throws DataSetException, ShoppingCartException {
		CondicoesFinanceiras condicoes = condicoesFinanceirasUser != null ? condicoesFinanceirasUser : new CondicoesFinanceiras();
		RuleResult<?> result;
		try {
			result = documentosRules.getDocumentosComPreco(condicoes.getTabelaPreco(), condicoes.getPercentagemIsencao(), condicoes.getValorIsencao(), codeCurso,
					ciclo, CollectionUtils.listToCommaSeparatedString(tiposAluno), codeInstituic);
		} catch (Exception e) {
			if (e instanceof DataSetException)
				throw (DataSetException) e;
			throw new ShoppingCartException("Não foi possível obter o preço do documento: " + e.getMessage(), e);
		}
		if (!result.isSuccess())
			throw new ShoppingCartException("Não foi possível obter o preço do documento"
					+ (result.getException() != null ? ": " + result.getException().getMessage() : "."), result.getException());

		for (GenericBeanAttributes documento : ((IDataSet<GenericBeanAttributes>) result.getResult()).query().asList()) {
			String code = documento.getAttributeAsString(ID_FIELD);
			if (code != null && new BigDecimal(code.trim()).compareTo(new BigDecimal(codeDocumento)) == 0)
				return documento;
		}
		return null;
	}

	/** The delivery mode chosen on the row, or null. */
	private TableModoEntrega getModoEntrega(GenericBeanAttributes linha) throws DataSetException {
		String modo = linha.getAttributeAsString("MODOENTREGA");
		return vazio(modo) ? null : siges.getDocumentos().getTableModoEntregaDataSet().get(modo.trim());
	}

	/**
	 * The order's shared postage for this number of documents charged that way: the emolument
	 * codeEmolTxModoEntrega once for every limDocTxModoEntrega documents (once when there is no
	 * limit); zero without the emolument.
	 */
	private BigDecimal getTaxaPartilhada(int numeroDocumentos) throws DataSetException {
		ConfigDocumentos config = getConfigDocumentos();
		if (config == null || config.getCodeEmolTxModoEntrega() == null)
			return BigDecimal.ZERO.setScale(2);
		TableEmolume emolumento = siges.getCXA().getTableEmolumeDataSet().get(config.getCodeEmolTxModoEntrega());
		if (emolumento == null)
			return BigDecimal.ZERO.setScale(2);

		long limite = config.getLimDocTxModoEntrega() == null ? 0 : config.getLimDocTxModoEntrega();
		long vezes = limite <= 0 ? 1 : (numeroDocumentos + limite - 1) / limite;
		return decimal(emolumento.getValor()).multiply(new BigDecimal(vezes));
	}

	/** The urgency fee chosen on the row, or null. */
	private TableTaxaUrgencia getTaxaUrgencia(GenericBeanAttributes linha) throws DataSetException {
		String taxa = linha.getAttributeAsString("TAXAURGENCIA");
		return vazio(taxa) ? null : siges.getDocumentos().getTableTaxaUrgenciaDataSet().get(taxa.trim());
	}

	/**
	 * The values of a row: base value, urgency fee, delivery fee (null when the mode has no active
	 * fee), and whether that fee goes to the shared postage instead.
	 */
	private Valores getValores(GenericBeanAttributes linha, boolean portesPartilhados) throws DataSetException {
		Valores valores = new Valores();
		valores.valor = decimal(linha.getAttribute("VALOR_TOTAL"));

		TableTaxaUrgencia taxaUrgencia = isUrgente(linha) ? getTaxaUrgencia(linha) : null;
		valores.urgencia = taxaUrgencia == null ? BigDecimal.ZERO.setScale(2)
				: taxa(taxaUrgencia.getAtivo(), taxaUrgencia.getModo(), taxaUrgencia.getPercentagem(), taxaUrgencia.getValor(), valores.valor);

		TableModoEntrega modoEntrega = getModoEntrega(linha);
		TableTaxaModoEntrega taxaModoEntrega = modoEntrega == null ? null : modoEntrega.getTableTaxaModoEntrega();
		boolean temTaxa = taxaModoEntrega != null && "S".equals(taxaModoEntrega.getAtivo());
		valores.modoEntrega = !temTaxa ? BigDecimal.ZERO.setScale(2)
				: taxa(taxaModoEntrega.getAtivo(), taxaModoEntrega.getModo(), taxaModoEntrega.getPercentagem(), taxaModoEntrega.getValor(), valores.valor);
		valores.partilhado = temTaxa && portesPartilhados && "P".equals(linha.getAttributeAsString("MODO_COBRANCA_TX_MODO_ENTREGA"));

		return valores;
	}

	/**
	 * Keeps the student and the institution of his course (read now, in the current session: the
	 * student object outlives it in the HTTP session).
	 */
	private void guardaAluno(Alunos aluno) {
		this.aluno = aluno;
		this.codeInstituic = null;
		if (aluno != null && aluno.getId() != null && aluno.getId().getCodeCurso() != null)
			try {
				Cursos curso = siges.getCSE().getCursosDataSet().get(aluno.getId().getCodeCurso());
				this.codeInstituic = curso == null ? null : curso.getTableInstituicId();
			} catch (DataSetException e) {
				throw new IllegalStateException("Não foi possível ler o curso do aluno: " + e.getMessage(), e);
			}
	}

	/** Whether the institution charges shared postage. */
	private boolean isPortesPartilhados() throws DataSetException {
		return documentosRules.isModoPortesPartilhadosAtivo(codeInstituic);
	}

	private static boolean isUrgente(GenericBeanAttributes linha) {
		return Boolean.TRUE.toString().equals(linha.getAttributeAsString("URGENCIA"));
	}

	private static String nvl(String value, String otherwise) {
		return value == null || value.trim().length() == 0 ? otherwise : value;
	}

	/** Rebuilds the rules after the cart is read back from a serialized session. */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		cxaRules = new CXARules(siges);
		try {
			documentosRules = DocumentosRules.getInstance(siges, null, "");
		} catch (Exception e) {
			throw new IOException("Não foi possível recriar as regras do carrinho: " + e.getMessage(), e);
		}
	}

	/** Splits a value in cents among a number of parts, the first ones taking the remaining cents. */
	private static BigDecimal[] reparte(BigDecimal total, int partes) {
		BigDecimal[] valores = new BigDecimal[partes];
		if (partes == 0)
			return valores;
		BigDecimal parte = total.divide(new BigDecimal(partes), 2, RoundingMode.DOWN);
		BigDecimal resto = total.subtract(parte.multiply(new BigDecimal(partes)));
		BigDecimal centimo = new BigDecimal("0.01");
		for (int i = 0; i < partes; i++) {
			valores[i] = parte;
			if (resto.signum() > 0) {
				valores[i] = valores[i].add(centimo);
				resto = resto.subtract(centimo);
			}
		}
		return valores;
	}

	/** A fee: zero unless active ("S"); mode "P" is a percentage of the base, otherwise the fixed value. */
	private static BigDecimal taxa(String ativo, String modo, Double percentagem, BigDecimal valor, BigDecimal base) {
		if (!"S".equals(ativo))
			return BigDecimal.ZERO.setScale(2);
		if ("P".equals(modo))
			return percentagem == null ? BigDecimal.ZERO.setScale(2)
					: base.multiply(BigDecimal.valueOf(percentagem)).divide(CEM, 2, RoundingMode.HALF_UP);
		return decimal(valor);
	}

	private static boolean vazio(String value) {
		return value == null || value.trim().length() == 0;
	}

	/** The values of one row. */
	private static class Valores {

		private BigDecimal modoEntrega;

		private boolean partilhado;

		private BigDecimal urgencia;

		private BigDecimal valor;
	}
}
