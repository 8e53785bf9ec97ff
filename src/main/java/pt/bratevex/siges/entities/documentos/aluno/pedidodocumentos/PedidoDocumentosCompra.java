/*
 * Drives the wizard stage where a student reviews and completes the documents in the request cart
 * before moving on. The AJAX handlers feed the edit form: academic years from the cart's history
 * records, active urgency fees, the cart's document grid, and the delivery modes and validity
 * periods of the group that owns the document in codeDocumento. On submit, wizardStepSubmit goes
 * through every cart document. It collects the titles that lack a required academic year, delivery
 * mode, urgency fee or observations, and runs the custom validation rule where one applies. The
 * result is one warning, and missing data also marks hiddenParam as a parameter error.
 */
package pt.bratevex.siges.entities.documentos.aluno.pedidodocumentos;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.HibernateException;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.objects.ViewObject;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterError;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrorType;
import pt.bratevex.dif.exception.InternalFrameworkException;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.JoinType;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.model.dataset.Sort;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.model.sql.GenericBeanAttributes;
import pt.bratevex.dif.model.sql.SQLDataSet;
import pt.bratevex.dif.model.sql.SQLDialect;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseComboBox;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetComboBox;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.TooManyContextParamsException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;
import pt.bratevex.dif.rules.objects.rules.RuleResult;
import pt.bratevex.siges.SIGESException;
import pt.bratevex.siges.entities.documentos.aluno.pedidodocumentos.objects.DescricaoDocumentoCalc;
import pt.bratevex.siges.entities.documentos.aluno.pedidodocumentos.objects.DescricaoModoEntregaCalcField;
import pt.bratevex.siges.entities.documentos.aluno.pedidodocumentos.objects.ShoppingCartPedidos;
import pt.bratevex.siges.entities.documentos.aluno.pedidodocumentos.objects.TableTaxaUrgenciaDescription;
import pt.bratevex.siges.entities.documentos.aluno.pedidodocumentos.objects.ValorAcrescidoDocumentoCalc;
import pt.bratevex.siges.model.data.cse.Histalun;
import pt.bratevex.siges.model.data.cse.TableLectivo;
import pt.bratevex.siges.model.data.documentos.AssocGruposPeriodos;
import pt.bratevex.siges.model.data.documentos.TableModoEntrega;
import pt.bratevex.siges.model.data.documentos.TableTaxaUrgencia;
import pt.bratevex.siges.model.rules.documentos.config.DocumentosConfiguration;
import pt.bratevex.siges.model.storedprocs.SIGESStoredProcedures;
import pt.bratevex.siges.users.preferences.NetpaUserPreferencesException;
import pt.bratevex.utils.common.CollectionUtils;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;

@StageDefinition(name = "Compra",
				 service = "PedidoDocumentosService")
@View(target = "documentosnet/aluno/documentos/PedidoDocumentosCompra.jsp")
public class PedidoDocumentosCompra extends AbstractPedidoDocumentos {

	/**
	 * Both fields are bound to the docsEdit form, the per-document edit form of the cart grid.
	 */
	@Parameter(linkToForm = "docsEdit", preventSQLInjection = true)
	protected String	ANOLECTIVO;

	@Parameter(linkToForm = "docsEdit", preventSQLInjection = true)
	protected String	OBSERVACOES;

	/**
	 * Document whose group filters the modosEntrega and periodos handlers; its value is placed
	 * straight into their SQL subqueries, and it falls back to -1 when the request omits it.
	 */
	@Parameter(defaultValue = "-1")
	protected Long	 codeDocumento;

	/**
	 * Holds no data of its own; wizardStepSubmit hangs the combined validation error on this
	 * parameter so the wizard form treats the step as failed.
	 */
	@Parameter(linkToForm = "wizPedidosDocumentos")
	protected String	hiddenParam;


	/**
	 * Builds a year combo keyed by year code; the LinkedHashMap keeps the order of the history
	 * records, and a year code that appears in several records ends up as a single entry.
	 */
	@OnAJAX(value = "anosLectivos")
	public IJSONResponse getAnosLectivos() throws DataSetException,
						HibernateException, IdentityManagerException,
						InternalFrameworkException,
						MissingContextException,
						NetpaUserPreferencesException,
						TooManyContextParamsException, RuleGroupException, SIGESException, ConfigurationException {

		JSONResponseComboBox result = new JSONResponseComboBox();
		Map<String, String> map = new LinkedHashMap<String, String>();

		// Every history record triggers one stored procedure call to fetch its year description.
		for (Histalun histAlun : ShoppingCartPedidos.getInstance(context, siges).getHistoricosLetivos())
			map.put(histAlun.getId().getCodeLectivo(), SIGESStoredProcedures.getAnoLectivoDescription(histAlun.getId().getCodeLectivo()));

		result.setRecords(map);

		return result;
	}


	/**
	 * Lists only active urgency fees (ativo "S"), with infoItem as the value and a label built by
	 * TableTaxaUrgenciaDescription from the stage messages.
	 */
	@OnAJAX(value = "listaTaxasUrgencia")
	public IJSONResponse getListaTaxaUrgencia() throws Exception {

		JSONResponseDataSetComboBox<TableTaxaUrgencia> response = new JSONResponseDataSetComboBox(siges.getDocumentos().getTableTaxaUrgenciaDataSet(), "infoItem", "descriptionCalc");
		response.addFilter(new Filter("ativo", FilterType.EQUALS, "S"));

		response.addCalculatedField("descriptionCalc", new TableTaxaUrgenciaDescription(this.messages));

		return response;
	}

	/**
	 * Lets the view know whether a delivery mode is mandatory; wizardStepSubmit reads the same
	 * configuration flag to enforce it.
	 */
	public Boolean getObrigaPreenchimentoModoEntrega() throws ConfigurationException {
		return DocumentosConfiguration.getInstance().getObrigaPreenchimentoModoEntrega();
	}


	/**
	 * Serves the cart's documents as an editable grid that handles REST actions and is sorted by
	 * TITULO ascending by default.
	 */
	@OnAJAX(value = "docList")
	public IJSONResponse listaDocumentos(IDIFContext context) throws HibernateException, TooManyContextParamsException,
			MissingContextException, IdentityManagerException, NetpaUserPreferencesException, InternalFrameworkException,
			RuleGroupException, SIGESException, DataSetException, ConfigurationException {
		// Columns sent to the client; wizardStepSubmit later reads several of them
		// (CONTEXTO_TEMPLATE, ANOLECTIVO, URGENCIA, TAXAURGENCIA, OBRIG_REQ_PREENCHER_OBS) from
		// the same cart rows.
		String fields[] = new String[] { "CD_DOCUMENTO", "TITULO", "VALOR_TOTAL_DESC", "OBSERVACOES", "URGENCIA",
				"PERMITE_URGENCIA", "TOTAL_PERIODOS", "PERIODOVALIDADE", "MODOENTREGA", "TOTAL_MODOS_ENTREGA",
				"V_URGENCIA", "TAXAURGENCIA", "VALOR_BASE", "CONTEXTO_TEMPLATE", "ANOLECTIVO",
				"OBRIG_REQ_PREENCHER_OBS" };

		JSONResponseDataSetGrid<GenericBeanAttributes> response = new JSONResponseDataSetGrid<GenericBeanAttributes>(
				getShoppingCart().getDocumentos(), fields);
		response.setHandleRESTActions(true, true, true, true, null);

		// Both calculated columns are built for the institution of the student's course, so titles
		// and added values follow that institution's document rules.
		response.addCalculatedField(
				"TITULO_CALC",
				new DescricaoDocumentoCalc(getSiges(), messages, getDocumentosRules(),
						aluno.getAluno().getCursos().getTableInstituicId()));
		response.addCalculatedField(
				"VALOR_ACRESCIDO_CALC",
				new ValorAcrescidoDocumentoCalc(getSiges(), messages, getDocumentosRules(),
						aluno.getAluno().getCursos().getTableInstituicId()));
		response.addDefaultSort(new Sort(SortMode.ASCENDING, "TITULO"));
		return response;

	}


	/**
	 * Works in two steps: it first counts the delivery modes tied to the document's group, then
	 * builds the combo, whose filter lets delivery mode 2 through only when that count is zero.
	 */
	@OnAJAX(value = "modosEntrega")
	public IJSONResponse listaModoEntregaDocumento(IDIFContext context) throws DataSetException {
		SQLDataSet ds;
		StringBuffer sql = new StringBuffer();
		Integer countGruposAssociados = 0;

		// An aggregate count always returns exactly one row, which is why singleValue can be used
		// below.
		sql.append("select count(cd_modo_entrega) counter\n");
		sql.append("from   assoc_grupos_modo_entrega\n");
		sql.append("where  cd_grupo_documento = (select cd_grupo\n");
		sql.append("                             from   tbdocumentos\n");
		sql.append("                             where  cd_documento = " + codeDocumento + ")\n");

		ds = new SQLDataSet(siges.getSession(), sql.toString(), SQLDialect.ORACLE);
		GenericBeanAttributes generic = ds.query().singleValue();

		// The counter is read as a string and parsed; e.g. a group with three associated modes
		// gives 3, and the fallback to mode 2 is not added.
		countGruposAssociados = new Integer(generic.getAttributeAsString("counter"));

		JSONResponseDataSetComboBox<TableModoEntrega> responseObj = new JSONResponseDataSetComboBox<TableModoEntrega>(
				siges.getDocumentos().getTableModoEntregaDataSet(), "descricao",
				"descriptionModoEntregaCalc");

		// Outer joins keep modes that have no group association row or no fee row instead of
		// dropping them.
		responseObj.addJoin(TableModoEntrega.FK().assocGruposModoEntregas(), JoinType.LEFT_OUTER_JOIN);
		responseObj.addJoin(TableModoEntrega.FK().tableTaxaModoEntrega(), JoinType.LEFT_OUTER_JOIN);

		// Restricts the joined group association to the document's group. The join above is an
		// outer one, so the mode 2 the next filter allows appears even with no group association.
		responseObj.addFilter(new Filter(
				FilterType.SQL,
				"cd_grupo_documento = (select cd_grupo from tbdocumentos where cd_documento = " + codeDocumento + ")"));

		/*
		 * When the document's group has no delivery modes associated, delivery mode 2 is also allowed
		 */
		responseObj
				.addFilter(new Filter(
						FilterType.SQL,
						" this_.cd_modo_entrega in (select CD_MODO_ENTREGA from DOCUMENTOS.T_ASSOC_GRUPOS_MODO_ENTREGA t WHERE CD_GRUPO_DOCUMENTO = (select cd_grupo from tbdocumentos where cd_documento = "
								+ codeDocumento + ")) "
								+ (countGruposAssociados == 0 ? "  or this_.cd_modo_entrega = 2 " : "")));

		// The label shown for each mode comes from this calculated field, not from a table column.
		responseObj.addCalculatedField("descriptionModoEntregaCalc", new DescricaoModoEntregaCalcField(this.messages));


		return responseObj;
	}


	/**
	 * Lists the validity periods associated with the document's group, keyed by period code and
	 * labelled by description.
	 */
	@OnAJAX(value = "periodos")
	public IJSONResponse listaPeriodosDocumento(IDIFContext context) throws DataSetException {
		JSONResponseComboBox response = new JSONResponseComboBox();

		Query<AssocGruposPeriodos> query = siges.getDocumentos().getAssocGruposPeriodosDataSet().query();
		Map<String, String> result = new LinkedHashMap<String, String>();

		// A normal (inner) join leaves out any association that has no matching validity period.
		query.addJoin(AssocGruposPeriodos.FK().tablePeriodosValidade(), JoinType.NORMAL);

		query.addFilter(new Filter(
				FilterType.SQL,
				"cd_grupo_documento = (select cd_grupo from tbdocumentos where cd_documento = " + codeDocumento + ")"));
		// Sorting by description before filling the LinkedHashMap keeps the combo in alphabetical
		// order.
		query.sortBy(AssocGruposPeriodos.FK().tablePeriodosValidade().DESCRICAO());

		for (AssocGruposPeriodos assoc : query.asList())
			result.put(assoc.getTablePeriodosValidade().getCodePeriodoValidade().toString(), assoc
					.getTablePeriodosValidade().getDescricao());

		response.setRecords(result);

		return response;
	}

	/**
	 * Gathers problems from all cart documents in a single pass, then turns each non-empty title
	 * list into one sentence. It returns null on every path and reports only through the result
	 * message and the hiddenParam error. If the custom rule fails, its exception propagates and
	 * aborts the submit.
	 */
	@Override
	protected ViewObject wizardStepSubmit(IDIFContext context, int currentStep) throws Exception {

		String message = null;
		String requerAnoLetivo = "";
		String anoLetivoInvalido = "";
		String requerTaxaUrgencia = "";
		String requerModoEntrega = "";
		String requerObservacoes = "";
		List<String> msgsValidacaoPersonalizada = new ArrayList<String>();

		for (GenericBeanAttributes generic : getShoppingCart().getDocumentos().query().asList()) {
			// Documents with template context "L" need an academic year; when one is given, it
			// must also exist in TableLectivo, otherwise the title is listed as having an invalid
			// year.
			if ("L".equals(generic.getAttributeAsString("CONTEXTO_TEMPLATE"))) {
				if (StringUtils.isEmpty(generic.getAttributeAsString("ANOLECTIVO"))) {
					requerAnoLetivo += generic.getAttributeAsString("TITULO") + ", ";
				} else {
					Query<TableLectivo> query = TableLectivo.getDataSetInstance().query()
							.equals("codeLectivo", generic.getAttributeAsString("ANOLECTIVO"));
					if (query.asList().isEmpty()) {
						anoLetivoInvalido += generic.getAttributeAsString("TITULO") + ", ";
					}
				}
			}

			// The configuration flag is checked for each document; only an attribute equal to the
			// empty string counts as a missing delivery mode.
			if (DocumentosConfiguration.getInstance().getObrigaPreenchimentoModoEntrega()
					&& "".equals(generic.getAttributeAsString("modoentrega"))) {
				requerModoEntrega += generic.getAttributeAsString("TITULO") + ", ";
			}

			// Only documents marked urgent (URGENCIA equal to "true") need a fee, and then only
			// when the configuration requires one.
			if (DocumentosConfiguration.getInstance().getUrgenciaObrigaPreenchimentoTaxaUrgencia()
					&& Boolean.TRUE.toString().equals(generic.getAttributeAsString("URGENCIA"))
					&& StringUtils.isBlank(generic.getAttributeAsString("TAXAURGENCIA"))) {
				requerTaxaUrgencia += generic.getAttributeAsString("TITULO") + ", ";
			}

			if ("S".equals(generic.getAttributeAsString("OBRIG_REQ_PREENCHER_OBS"))) {
				if (StringUtils.isBlank(generic.getAttributeAsString("OBSERVACOES"))) {
					requerObservacoes += generic.getAttributeAsString("TITULO") + ", ";
				}
			}

			// The year checks use totals gathered so far, so once any earlier document had a
			// missing or invalid year, custom validation is skipped for that document and all
			// later ones.
			if ("S".equals(generic.getAttributeAsString("VALIDACAO_PERSONALIZADA"))
					&& StringUtils.isEmpty(requerAnoLetivo)
					&& StringUtils.isEmpty(anoLetivoInvalido)) {
				// CD_DOCUMENTO comes back from SQL as a BigDecimal and is turned into a long for
				// the rule, together with the year, course and student codes.
				RuleResult<String> ruleResult = getDocumentosRules().validacaoPedidoDocumento(
						((BigDecimal) generic.getAttribute("CD_DOCUMENTO")).longValue(),
						generic.getAttributeAsString("ANOLECTIVO"),
						aluno.getAluno().getId().getCodeCurso(),
						aluno.getAluno().getId().getCodeAluno());
				if (ruleResult.isSuccess()) {
					String msg = ruleResult.getResult();
					// The rule's message is kept on the cart row; rows that skip validation are
					// set to null below, so no stale message stays from an earlier submit.
					generic.setAttributeFromString("MSG_VALIDACAO_PEDIDO_DOCUMENTO", msg);
					if (StringUtils.isNotBlank(msg)) {
						// The message template has its {descDoc} placeholder replaced by the
						// document title and its {msg} placeholder replaced by the rule's text.
						String msgValidacaoPersonalizada = this.messages.get("mensagemValidacaoPersonalizada");
						msgValidacaoPersonalizada = msgValidacaoPersonalizada.replace("{descDoc}",
								generic.getAttributeAsString("TITULO"));
						msgValidacaoPersonalizada = msgValidacaoPersonalizada.replace("{msg}", msg);
						msgsValidacaoPersonalizada.add(msgValidacaoPersonalizada);
					}
				} else {
					throw ruleResult.getException();
				}
			} else {
				generic.setAttributeFromString("MSG_VALIDACAO_PEDIDO_DOCUMENTO", null);
			}

		}

		// Drops the trailing ", ": "Cert A, Cert B, " becomes "Cert A, Cert B", which is then
		// placed between the osDocumentos and requerOPreenchimentoAnoLetivo texts.
		if (StringUtils.isNotEmpty(requerAnoLetivo)) {
			requerAnoLetivo = requerAnoLetivo.substring(0, requerAnoLetivo.length() - 2);

			message = this.messages.get("osDocumentos") + " " + requerAnoLetivo + " "
					+ this.messages.get("requerOPreenchimentoAnoLetivo");
		}
		if (StringUtils.isNotEmpty(anoLetivoInvalido)) {
			anoLetivoInvalido = anoLetivoInvalido.substring(0, anoLetivoInvalido.length() - 2);

			String temp = this.messages.get("osDocumentos") + " " + anoLetivoInvalido + " "
					+ this.messages.get("temAnoLetivoInvalido");
			// Each later problem sentence is joined to the earlier ones with "</br>", so all
			// problems appear in one warning.
			if (message != null) {
				message += "</br>" + temp;
			} else {
				message = temp;
			}
		}
		if (StringUtils.isNotEmpty(requerTaxaUrgencia)) {
			requerTaxaUrgencia = requerTaxaUrgencia.substring(0, requerTaxaUrgencia.length() - 2);

			String temp = this.messages.get("osDocumentos") + " " + requerTaxaUrgencia + " "
					+ this.messages.get("requerTaxaUrgencia");
			if (message != null) {
				message += "</br>" + temp;
			} else {
				message = temp;
			}
		}
		if (StringUtils.isNotEmpty(requerModoEntrega)) {
			requerModoEntrega = requerModoEntrega.substring(0, requerModoEntrega.length() - 2);

			String temp = this.messages.get("osDocumentos") + " " + requerModoEntrega + " "
					+ this.messages.get("requerModoEntrega");
			if (message != null) {
				message += "</br>" + temp;
			} else {
				message = temp;
			}
		}
		if (StringUtils.isNotEmpty(requerObservacoes)) {
			requerObservacoes = requerObservacoes.substring(0, requerObservacoes.length() - 2);

			String temp = this.messages.get("osDocumentos") + " " + requerObservacoes + " "
					+ this.messages.get("requerObservacoes");
			if (message != null) {
				message += "</br>" + temp;
			} else {
				message = temp;
			}
		}

		// Missing-data problems win: they produce both the warning and a MISSING error on
		// hiddenParam, and custom validation messages are shown only when no such problem exists.
		if (message != null) {
			this.context.addResultMessage("warn", this.messages.get("aviso"), message, true, true);
			ParameterError pError = new ParameterError(message, ParameterErrorType.MISSING);
			super.errors.addParameterError("hiddenParam", pError);
		} else if (msgsValidacaoPersonalizada.size() > 0) {
			// Custom validation messages are only warnings with no parameter error, and they are
			// separated by two line breaks.
			context.addResultMessage(
					"warn",
					this.messages.get("aviso"),
					CollectionUtils.listToSeparatedString(msgsValidacaoPersonalizada, "<br /><br />"),
					true,
					true);
		}

		return null;
	}


}
