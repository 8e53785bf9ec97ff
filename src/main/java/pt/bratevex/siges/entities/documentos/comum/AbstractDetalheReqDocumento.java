/*
 * Backs a detail page for one document request, identified by the session-scoped request number.
 * It loads that request and exposes getters and AJAX grid endpoints for the request's attached
 * documents, its observations and the other requests in the same order. The money getters read
 * account items through the CXA rule group and format totals, urgency fees and delivery fees as
 * display text. The request record, both rule groups and the user preferences are loaded on first
 * use and then kept in fields. numberRequisicao must therefore be set before any getter that reads
 * it runs.
 */
package pt.bratevex.siges.entities.documentos.comum;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.HibernateException;

import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.objects.parameters.ParameterScope;
import pt.bratevex.dif.exception.InternalFrameworkException;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.JoinType;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.model.dataset.Sort;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseGrid;
import pt.bratevex.dif.presentation.views.jsp.taglibs.TagLibUtils;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.Decode;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.TooManyContextParamsException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;
import pt.bratevex.dif.rules.objects.rules.RuleResult;
import pt.bratevex.siges.entities.documentos.funcionario.gestao.AbstractGestao;
import pt.bratevex.siges.model.data.cxa.Itemscc;
import pt.bratevex.siges.model.data.documentos.RequisicaoDocumentos;
import pt.bratevex.siges.model.data.documentos.RequisicaoDocumentosDoc;
import pt.bratevex.siges.model.data.documentos.RequisicaoDocumentosObs;
import pt.bratevex.siges.model.rules.cxa.CXARules;
import pt.bratevex.siges.model.rules.documentos.DocumentosConstants;
import pt.bratevex.siges.model.rules.documentos.DocumentosRules;
import pt.bratevex.siges.users.preferences.NetpaPreferences;
import pt.bratevex.siges.users.preferences.NetpaUserPreferences;
import pt.bratevex.siges.users.preferences.NetpaUserPreferencesException;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;

public abstract class AbstractDetalheReqDocumento extends AbstractGestao {

	/**
	 * Request number kept in session scope. Every query below filters on it, and the methods that
	 * call toString on it or pass it to the rules need it to be non-null.
	 */
	@Parameter(scope = ParameterScope.SESSION)
	protected Long							numberRequisicao;

	/**
	 * Loaded from the context by the first AJAX grid method that needs it and then reused; its
	 * isAluno flag decides what a student may see and do.
	 */
	protected NetpaPreferences				 userPrefs;

	/**
	 * Built by getCXARules on first call and reused for the life of this object.
	 */
	private CXARules						cxaRules							 = null;
	private DocumentosRules					documentosRules					 = null;
	/**
	 * Cached result of getRequisicaoDocumento; once loaded, every later call on this instance
	 * returns this same record.
	 */
	private RequisicaoDocumentos			requisicaoDocumentos;

	/**
	 * Creates the CXA rule group from rulesManager on the first call and returns that same
	 * instance afterwards.
	 */
	protected CXARules getCXARules() throws TooManyContextParamsException, MissingContextException, RuleGroupException {

		if (cxaRules == null) {
			cxaRules = rulesManager.getRuleGroupInstance(CXARules.class, siges);
		}

		return cxaRules;
	}

	/**
	 * Returns an empty string when the request or its validation code is missing or blank.
	 * Otherwise it wraps the code in a link whose JavaScript call copies it to the clipboard,
	 * labelled with the codigoValidacao message, with the same markup that CopyValueCalcField
	 * produces.
	 */
	public String getCodigoValidacao() throws DataSetException {
		String value = "";
		RequisicaoDocumentos requisicaoDocumento = this.getRequisicaoDocumento();
		if(requisicaoDocumento!=null && StringUtils.isNotBlank(requisicaoDocumento.getCodigoValidacao())) {
			value = requisicaoDocumento.getCodigoValidacao();
			value = TagLibUtils.getLink("javascript:dif.Util.copyTextToClipboard('"+ value +"','" + this.messages.get("codigoValidacao") + "')", null,
					"<img src=\"img/spacer.gif\" class=\"iconImageInlineGridLeft copydata\" alt=\""+ value +"\">"+ value + "</img>", value, null, "class=\"iconImage\"");
       	}
		return value;
   }

	/**
	 * Counts the other requests of the same order by asking the grid from getRequisicoesPedido for
	 * its raw data count, so it has the same preconditions as that method.
	 */
	public Long getCountRequisicoesPedido() throws DataSetException {
		return getRequisicoesPedido().getRawDataCount(context);
	}

	@Override
	@OnAJAX (value = "documentosRequisicao")
	public IJSONResponse getDocumentosRequisicao() throws Exception {
		if (numberRequisicao != null) {

			if (userPrefs == null) {
				userPrefs = NetpaUserPreferences.getUserPreferences(context);
			}

			String fields[] = new String[] {
				"id",
				RequisicaoDocumentosDoc.FK().requisicaoDocumentos().NUMBERREQUISICAO(),
				"titulo",
				"idDocDigital"
			};

			JSONResponseDataSetGrid<RequisicaoDocumentosDoc> response = new JSONResponseDataSetGrid<RequisicaoDocumentosDoc>(RequisicaoDocumentosDoc.getDataSetInstance(), fields);
			// The download column depends on whether the user is a student, which is why userPrefs
			// is loaded above.
			response.addCalculatedField("downloadCalc", new DownloadDocumentoCalcField(this.messages, this.context.getSession(), this.getDocumentosFlow(), getDocumentosRules(), userPrefs.isAluno()));
			// Uses the same flag set that getRequisicaoObs applies to students, whose grid may not
			// be changed.
			response.setHandleRESTActions(true, false, false, false, null);
			response.addJoin(RequisicaoDocumentosDoc.FK().requisicaoDocumentos(), JoinType.NORMAL);
			response.addFilter(new Filter(RequisicaoDocumentosDoc.FK().requisicaoDocumentos().NUMBERREQUISICAO(), FilterType.EQUALS, numberRequisicao.toString()));
			response.addDefaultSort(new Sort(SortMode.DESCENDING, "data"));

			return response;

		}

		return new JSONResponseGrid();
	}

	/**
	 * Builds the documents rule group on the first call, with an empty third argument, and reuses
	 * it afterwards.
	 */
	@Override
	protected DocumentosRules getDocumentosRules() throws TooManyContextParamsException, MissingContextException, RuleGroupException {

		if (documentosRules == null) {
			documentosRules = DocumentosRules.getInstance(siges, context, "");
		}

		return documentosRules;
	}

	/**
	 * True when the order containing this request has at least one delivery-fee account item. It
	 * loads the request straight from the dataset by its number instead of using the cached
	 * record, and it needs both the request and its order to exist.
	 */
	public Boolean getHasValorTotalTaxaModoEntregaRequisicao() throws TooManyContextParamsException, MissingContextException, RuleGroupException, HibernateException, IdentityManagerException, InternalFrameworkException, DataSetException {
		CXARules cxaRules = rulesManager.getRuleGroupInstance(CXARules.class, siges);
		RequisicaoDocumentos requisicao = siges.getDocumentos().getRequisicaoDocumentosDataSet().get(numberRequisicao + "");

		return cxaRules.getItemsContaTaxaModoEntregaRequisicao(requisicao.getPedidoRequisicoes().getIdPedido()).getResult().size() > 0;
	}

	/**
	 * Finds the account items for this request and, if there are any, asks CXARules whether the
	 * item is paid. With no items, or when the rule result is unsuccessful or false, the answer is
	 * false.
	 */
	public Boolean getItemRequisicaoPago() throws HibernateException, IdentityManagerException, InternalFrameworkException, TooManyContextParamsException, MissingContextException, DataSetException, RuleGroupException {
		String itemPago = "N";
		String nrConta = null;
		String itemConta = null;

		// Each pass overwrites nrConta and itemConta, so when several items come back, only the
		// last one's account and item numbers are checked.
		for (Itemscc itemCC : getCXARules().getItemsContaRequisicao(numberRequisicao).getResult()) {
			nrConta = Long.toString(itemCC.getId().getNumberConta());
			itemConta = itemCC.getId().getItemConta().toString();
		}

		if (nrConta != null && itemConta != null) {

			RuleResult<Boolean> itemPagoResult = CXARules.getInstance(this.siges).getItemPago(nrConta, itemConta);
			if (itemPagoResult.isSuccess() && itemPagoResult.getResult()) {
				itemPago = "S";
			}

		}

		return "S".equals(itemPago);
	}

	/**
	 * Same check as getItemRequisicaoPago, but on the delivery-fee items of the order that
	 * contains this request instead of the request's own items.
	 */
	public Boolean getItemTaxaModoEntregaRequisicaoPago() throws HibernateException, IdentityManagerException, InternalFrameworkException, TooManyContextParamsException, MissingContextException, DataSetException, RuleGroupException {
		String itemPago = "N";
		String nrConta = null;
		String itemConta = null;

		RequisicaoDocumentos requisicao = siges.getDocumentos().getRequisicaoDocumentosDataSet().get(numberRequisicao + "");
		for (Itemscc itemCC : getCXARules().getItemsContaTaxaModoEntregaRequisicao(requisicao.getPedidoRequisicoes().getIdPedido()).getResult()) {
			nrConta = Long.toString(itemCC.getId().getNumberConta());
			itemConta = itemCC.getId().getItemConta().toString();
		}

		if (nrConta != null && itemConta != null) {

			RuleResult<Boolean> itemPagoResult = CXARules.getInstance(this.siges).getItemPago(nrConta, itemConta);
			if (itemPagoResult.isSuccess() && itemPagoResult.getResult()) {
				itemPago = "S";
			}

		}

		return "S".equals(itemPago);
	}

	public Long getNumberRequisicao() {
		return numberRequisicao;
	}

	/**
	 * On the first call, loads the request matching numberRequisicao together with the delivery
	 * mode and status descriptions, the order id, the requester name, the document title, the
	 * handling staff name, the amounts and the validation code. The left outer joins keep the row
	 * even when the staff, validity period, urgency or fee tables have no match.
	 */
	public RequisicaoDocumentos getRequisicaoDocumento() throws DataSetException {

		if (requisicaoDocumentos == null) {

			Query<RequisicaoDocumentos> query = siges.getDocumentos().getRequisicaoDocumentosDataSet().query();
			// Requires numberRequisicao to be set, because it is converted with toString.
			query.addFilter(new Filter("numberRequisicao", FilterType.EQUALS, this.numberRequisicao.toString()));
			query.addField(RequisicaoDocumentos.FK().tableModoEntrega().DESCRICAO());
			query.addField(RequisicaoDocumentos.FK().tableSituacaoRequisicao().DESCRICAO());
			query.addField(RequisicaoDocumentos.FK().pedidoRequisicoes().IDPEDIDO());
			query.addField(RequisicaoDocumentos.FK().pedidoRequisicoes().individuo().NOME());
			query.addField(RequisicaoDocumentos.FK().tableDocumentos().TITULO());
			query.addField(RequisicaoDocumentos.FK().funcionarios().individuo().NOME());
			query.addField(RequisicaoDocumentos.FK().tableModoEntrega().DESCRICAO());
			query.addField("valor");
			query.addField("valorTaxaUrgencia");
			query.addField("valorTaxaModoEntrega");
			query.addField("contribTaxaModoEntrega");
			query.addField("codigoValidacao");
			query.addJoin(RequisicaoDocumentos.FK().funcionarios(), JoinType.LEFT_OUTER_JOIN);
			query.addJoin(RequisicaoDocumentos.FK().funcionarios().individuo(), JoinType.LEFT_OUTER_JOIN);
			query.addJoin(RequisicaoDocumentos.FK().tablePeriodosValidade(), JoinType.LEFT_OUTER_JOIN);
			query.addJoin(RequisicaoDocumentos.FK().tableTaxaUrgencia(), JoinType.LEFT_OUTER_JOIN);
			query.addJoin(RequisicaoDocumentos.FK().tableModoEntrega().tableTaxaModoEntrega(), JoinType.LEFT_OUTER_JOIN);
			query.addJoin(RequisicaoDocumentos.FK().tableDocumentos().tableDocumentosFuncionarioses().funcionarios(), JoinType.LEFT_OUTER_JOIN);

			requisicaoDocumentos = query.singleValue();

		}

		return requisicaoDocumentos;

	}

	@OnAJAX (value = "requisicaoObs")
	public IJSONResponse getRequisicaoObs() throws NetpaUserPreferencesException, ConfigurationException {
		if (numberRequisicao != null) {

			if (userPrefs == null) {
				userPrefs = NetpaUserPreferences.getUserPreferences(context);
			}

			String fields[] = new String[] {
				"idReqdocObs",
				RequisicaoDocumentosObs.FK().requisicaoDocumentos().NUMBERREQUISICAO(),
				"data",
				"observacao",
				"publico",
				"idDocumento",
				RequisicaoDocumentosObs.FK().funcionarios().CODEFUNCIONARIO(),
				RequisicaoDocumentosObs.FK().funcionarios().individuo().NAMECOMPLETO()
			};

			JSONResponseDataSetGrid<RequisicaoDocumentosObs> response = new JSONResponseDataSetGrid<RequisicaoDocumentosObs>(siges.getDocumentos().getRequisicaoDocumentosObsDataSet(), fields);
			// Staff get the full flag set; the student branch below narrows it.
			response.setHandleRESTActions(true, true, true, true, null);
			response.addJoin(RequisicaoDocumentosObs.FK().requisicaoDocumentos(), JoinType.NORMAL);
			response.addJoin(RequisicaoDocumentosObs.FK().funcionarios(), JoinType.LEFT_OUTER_JOIN);
			response.addJoin(RequisicaoDocumentosObs.FK().funcionarios().individuo(), JoinType.LEFT_OUTER_JOIN);
			response.addFilter(new Filter(RequisicaoDocumentosObs.FK().requisicaoDocumentos().NUMBERREQUISICAO(), FilterType.EQUALS, numberRequisicao.toString()));
			// Students see only observations marked as public ("S"), and may not change them.
			if (userPrefs.isAluno()) {
				response.addFilter(new Filter("publico", FilterType.EQUALS, "S"));
				response.setHandleRESTActions(true, false, false, false, null);
			}

			// Maps each stored action code to its localized message for the accaoObsCalc column,
			// and shows an empty code as "-".
			Map<String,String> mapAccaoObs = new HashMap<String,String>();
			mapAccaoObs.put("AT", this.messages.get("AT"));
			mapAccaoObs.put("CA", this.messages.get("CA"));
			mapAccaoObs.put("CC", this.messages.get("CC"));
			mapAccaoObs.put("CD", this.messages.get("CD"));
			mapAccaoObs.put("CL", this.messages.get("CL"));
			mapAccaoObs.put("EX", this.messages.get("EX"));
			mapAccaoObs.put("IV", this.messages.get("IV"));
			mapAccaoObs.put("RE", this.messages.get("RE"));
			mapAccaoObs.put("VL", this.messages.get("VL"));
			mapAccaoObs.put("", "-");

			response.addCalculatedField("accaoObsCalc", new Decode("accao", mapAccaoObs));
			response.addDefaultSort(new Sort(SortMode.DESCENDING, "data"));

			return response;

		}

		return new JSONResponseGrid();
	}

	/**
	 * Counts the rows that the observations grid would return, so a student counts only public
	 * observations.
	 */
	public Long getRequisicaoObsTotal() throws NetpaUserPreferencesException, ConfigurationException {
		return getRequisicaoObs().getRawDataCount(context);
	}

	/**
	 * True only when more than one document row is linked to the request, and false when there is
	 * no request number. The full list is fetched just to be counted.
	 */
	public Boolean getRequisicaoTemMultiplosDocumentos() throws DataSetException {
		Boolean result = false;

		if (this.numberRequisicao != null) {

			result =  RequisicaoDocumentosDoc.getDataSetInstance().query()
				.equals(
					RequisicaoDocumentosDoc.FK().requisicaoDocumentos().NUMBERREQUISICAO(),
					this.numberRequisicao.toString()).
				asList().size() > 1;

		}

		return result;
	}

	@OnAJAX (value = "requisicoespedido")
	public IJSONResponse getRequisicoesPedido() throws DataSetException {
		String fields[] = new String[]{
			"numberRequisicao",
				RequisicaoDocumentos.FK().tableDocumentos().TITULO(),
				RequisicaoDocumentos.FK().tableSituacaoRequisicao().DESCRICAO(),
				RequisicaoDocumentos.FK().funcionarios().individuo().NOME()
		};
		JSONResponseDataSetGrid<RequisicaoDocumentos> response = new JSONResponseDataSetGrid<RequisicaoDocumentos>(siges.getDocumentos().getRequisicaoDocumentosDataSet(), fields);
		response.setHandleRESTActions(true, false, false, false, null);
		response.addFilter(new Filter(RequisicaoDocumentos.FK().pedidoRequisicoes().IDPEDIDO(), FilterType.EQUALS, this.getRequisicaoDocumento().getPedidoRequisicoes().getIdPedido().toString()));
		response.addFilter(new Filter("numberRequisicao", FilterType.NOT_EQUALS, this.numberRequisicao.toString()));
		response.addJoin(RequisicaoDocumentos.FK().funcionarios(), JoinType.LEFT_OUTER_JOIN);
		response.addJoin(RequisicaoDocumentos.FK().funcionarios().individuo(), JoinType.LEFT_OUTER_JOIN);
		return response;
	}

	/**
	 * Builds the cost text for this request. It starts with the sum of vlTotal over the request's
	 * account items, then adds the document's own value and any fees in parentheses. Example with
	 * no fees: total 0, value 10 and status awaiting validation give "0.00 <euroSuffix>*
	 * (<valorDocumento>: 10.00 <euroSuffix>)      *<notaValorZero>". Example: total 12, value 10
	 * and urgency 2 give "12.00 <euroSuffix> (<valorDocumento>: 10.00 <euroSuffix> /
	 * <valorTaxaUrgencia>: 2.00 <euroSuffix>)".
	 */
	public String getValorTotalRequisicao() throws TooManyContextParamsException, MissingContextException, RuleGroupException, HibernateException, IdentityManagerException, InternalFrameworkException, DataSetException {
		BigDecimal result = new BigDecimal(0);

		for (Itemscc itemCC : getCXARules().getItemsContaRequisicao(this.numberRequisicao).getResult()) {
			result = result.add(itemCC.getVlTotal());
		}

		// The pattern "0.00" always prints two decimals, and replacing ',' with '.' gives a dot
		// separator even under locales whose decimal separator is a comma.
		DecimalFormat df = new DecimalFormat("0.00");
		String valor = df.format(result).replace(',', '.') + " " + this.messages.get("euroSuffix");

		String valorTaxaUrgencia = null;
		String valorTaxaModoEntrega = null;
		Boolean adicNota = false;

		// Assinala o valor com nota quando o total em conta é 0, o documento tem valor definido
		// e a requisição está na situação Aguarda Validação
		if (
				result.compareTo(BigDecimal.ZERO) == 0
				&& this.getRequisicaoDocumento().getValor() != null
				&& this.getRequisicaoDocumento().getTableSituacaoRequisicao().getCodeSituacaoRequisicao() == DocumentosConstants.SITUACAO_AGUARDA_VALIDACAO
		) {
			adicNota = true;
			valor += '*';
		}

		if (this.getRequisicaoDocumento().getValorTaxaUrgencia() != null) {
			valorTaxaUrgencia = df.format(this.getRequisicaoDocumento().getValorTaxaUrgencia()).replace(',', '.') + " " + this.messages.get("euroSuffix");
		}

		// The delivery fee stored on the request is shown only when the order has no delivery-fee
		// account item. When such an item exists, its amount is available from
		// getValorTotalTaxaModoEntregaRequisicao instead.
		if (this.getRequisicaoDocumento().getValorTaxaModoEntrega() != null && !getHasValorTotalTaxaModoEntregaRequisicao()) {
			valorTaxaModoEntrega = df.format(this.getRequisicaoDocumento().getValorTaxaModoEntrega()).replace(',', '.') + " " + this.messages.get("euroSuffix");
		}

		// Opens the parenthesis when the total is zero or a fee exists, but only if there is
		// something to put inside. It is closed here only when no fee follows; otherwise the fee
		// block below closes it.
		if (result.compareTo(BigDecimal.ZERO) == 0 || StringUtils.isNotEmpty(valorTaxaUrgencia) || StringUtils.isNotEmpty(valorTaxaModoEntrega)) {
			Boolean fechaParentesis = false;
			if (this.getRequisicaoDocumento().getValor() != null || StringUtils.isNotEmpty(valorTaxaUrgencia) || StringUtils.isNotEmpty(valorTaxaModoEntrega)) {
				fechaParentesis = true;
				valor += " (";
			}
			if (this.getRequisicaoDocumento().getValor() != null) {
				valor += this.messages.get("valorDocumento") + ": " + df.format(this.getRequisicaoDocumento().getValor()).replace(',', '.') + " " + this.messages.get("euroSuffix");
			}
			if (StringUtils.isEmpty(valorTaxaUrgencia) && StringUtils.isEmpty(valorTaxaModoEntrega)) {
				if (fechaParentesis) {
					valor = valor + ")";
				}
			}
		}

		// Each fee is appended after " / ", and this block writes the closing parenthesis.
		if (StringUtils.isNotEmpty(valorTaxaUrgencia) || StringUtils.isNotEmpty(valorTaxaModoEntrega)) {
			if (StringUtils.isNotEmpty(valorTaxaUrgencia)) {
				valor = valor + " / " + this.messages.get("valorTaxaUrgencia") + ": " + valorTaxaUrgencia;

			}

			if (StringUtils.isNotEmpty(valorTaxaModoEntrega)) {
				valor = valor + " / " + this.messages.get("valorPortes") + ": " + valorTaxaModoEntrega;
			}
			valor = valor + ")";
		}

		// The note text explains the star that was appended to the total above.
		if (adicNota) {
			valor = valor + "      *" + this.messages.get("notaValorZero");
		}

		return valor;

	}

	/**
	 * Sums vlTotal over the delivery-fee account items of the order that contains this request and
	 * formats it like the other totals. With no items it returns "0.00" plus the euro suffix.
	 */
	public String getValorTotalTaxaModoEntregaRequisicao() throws TooManyContextParamsException, MissingContextException, RuleGroupException, HibernateException, IdentityManagerException, InternalFrameworkException, DataSetException {
		BigDecimal result = new BigDecimal(0);
		RequisicaoDocumentos requisicao = siges.getDocumentos().getRequisicaoDocumentosDataSet().get(numberRequisicao + "");

		for (Itemscc itemCC : getCXARules().getItemsContaTaxaModoEntregaRequisicao(requisicao.getPedidoRequisicoes().getIdPedido()).getResult()) {
			result = result.add(itemCC.getVlTotal());
		}

		DecimalFormat df = new DecimalFormat("0.00");
		return df.format(result).replace(',', '.') + " " + this.messages.get("euroSuffix");
	}

}
