/*
 * Backs the staff screen for configuring requestable documents, document groups, delivery modes,
 * validity periods, request situations, fees and batch-generation templates. Plain getters supply
 * the page's option lists, and the @OnAJAX methods build JSON grid or combo responses over data
 * sets, usually letting the response handle REST create, read, update and delete itself. Three
 * session-scoped ids (grupoID, modoEntregaID, periodoValidadeID) hold the record chosen on the
 * page. The add, delete, available and selected endpoints combine those ids with idToAdd or
 * idToDelete to manage the group-to-delivery-mode and group-to-period link tables. The documents
 * endpoint adds to the generic REST handling: after an insert or update it stores the calculated
 * multi-value fields (staff, student types, degrees, fees) through DocumentosFlow or by updating
 * the document directly. siges, context and getDocumentosFlow are inherited from AbstractGestao.
 */
package pt.bratevex.siges.entities.documentos.funcionario.configuracao.documentos;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.controller.objects.RESTAction;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.InjectParameterErrors;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.parameter.Rule;
import pt.bratevex.dif.dem.annotations.parameter.Rules;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAXSubmit;
import pt.bratevex.dif.dem.annotations.stage.Callback;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.objects.parameters.ParameterScope;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterError;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrorList;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrors;
import pt.bratevex.dif.dem.objects.parameters.types.StringArray;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.model.dataset.ConditionOperator;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.JoinType;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.model.hibernate.HibernateUtil;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.entities.document.sign.digitalsignature.PDFDigitalSignatureConf;
import pt.bratevex.dif.presentation.entities.system.digitalsignature.institutional.business.DigitalSignatureManager;
import pt.bratevex.dif.presentation.entities.system.digitalsignature.institutional.business.IBusinessDigitalSignature;
import pt.bratevex.dif.presentation.entities.system.digitalsignature.personal.external_system_signature.ExternalSystemSignatureConfiguration;
import pt.bratevex.dif.presentation.restfull.RESTfullResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetComboBox;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.NVL;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.Replace;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.ValueOf;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.JSONResponse;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.TooManyContextParamsException;
import pt.bratevex.dif.rules.exceptions.flow.FlowException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;
import pt.bratevex.dif.rules.objects.flow.FlowActionResult;
import pt.bratevex.dif.rules.objects.flow.FlowActionResults;
import pt.bratevex.dif.utils.Option;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryEntry;
import pt.bratevex.dif.utils.extensions.document.IDocumentRepositoryManager;
import pt.bratevex.siges.entities.documentos.funcionario.configuracao.documentos.calcfields.AccaoGruposDocumentoCalc;
import pt.bratevex.siges.entities.documentos.funcionario.configuracao.documentos.calcfields.DocumentoCalc;
import pt.bratevex.siges.entities.documentos.funcionario.configuracao.documentos.calcfields.DocumentoTemplateCalc;
import pt.bratevex.siges.entities.documentos.funcionario.configuracao.documentos.calcfields.FuncionariosPodemAssinarDocCalc;
import pt.bratevex.siges.entities.documentos.funcionario.configuracao.documentos.calcfields.FuncionariosTomarPosseDocCalc;
import pt.bratevex.siges.entities.documentos.funcionario.configuracao.documentos.calcfields.GrausCursoCalc;
import pt.bratevex.siges.entities.documentos.funcionario.configuracao.documentos.calcfields.TableTaxaModoEntregaDescription;
import pt.bratevex.siges.entities.documentos.funcionario.configuracao.documentos.calcfields.TiposAlunoDocCalc;
import pt.bratevex.siges.entities.documentos.funcionario.gestao.AbstractGestao;
import pt.bratevex.siges.model.IDocumentosServiceDirectory;
import pt.bratevex.siges.model.data.cse.Cursos;
import pt.bratevex.siges.model.data.cse.TableGrausCurso;
import pt.bratevex.siges.model.data.cse.TableTipalu;
import pt.bratevex.siges.model.data.csp.Funcionarios;
import pt.bratevex.siges.model.data.cxa.TableEmolume;
import pt.bratevex.siges.model.data.documentos.AssocGruposModoEntrega;
import pt.bratevex.siges.model.data.documentos.AssocGruposPeriodos;
import pt.bratevex.siges.model.data.documentos.TableDocumentos;
import pt.bratevex.siges.model.data.documentos.TableDocumentosTemplates;
import pt.bratevex.siges.model.data.documentos.TableGrupoDocumentos;
import pt.bratevex.siges.model.data.documentos.TableModoEntrega;
import pt.bratevex.siges.model.data.documentos.TablePeriodosValidade;
import pt.bratevex.siges.model.data.documentos.TableSituacaoRequisicao;
import pt.bratevex.siges.model.data.documentos.TableTaxaModoEntrega;
import pt.bratevex.siges.model.data.documentos.TableTaxaUrgencia;
import pt.bratevex.siges.model.data.siges.TableInstituic;
import pt.bratevex.siges.model.rules.documentos.DocumentosFlow;
import pt.bratevex.siges.model.rules.documentos.DocumentosRules;
import pt.bratevex.siges.model.rules.netpa.config.NetpaConfiguration;
import pt.bratevex.siges.users.preferences.NetpaUserPreferences;
import pt.bratevex.siges.users.preferences.NetpaUserPreferencesException;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;

@StageDefinition(name = "Configuração de Documentos", service = "ConfiguracaoDocumentosService")
@View(target = "documentosnet/bo/documentos/ConfiguracaoDocumentos.jsp")
@Callback
public class ConfiguracaoDocumentos extends AbstractGestao {

	/**
	 * Tab index shown when the stage opens, exposed to the page through getActiveTab and
	 * setActiveTab; nothing else in this class changes it.
	 */
	protected Integer						activeTab			= 4;

	/**
	 * linkToForm ties each parameter to one of the page's form areas (documentosDetArea,
	 * gruposDetArea, modosEntregaDetArea, validadeDetArea and so on), so the many required
	 * constraints below are grouped by the area they belong to.
	 */
	@Parameter(constraints = "required", linkToForm = "taxaModoEntregaDetArea")
	protected Boolean						ativoModoEntrega;

	@Parameter(constraints = "required", linkToForm = "taxaUrgenciaDetArea")
	protected Boolean						ativoTaxaUrgencia;

	@Parameter(linkToForm = "documentosDetArea")
	protected Long							ciclo;

	@Parameter(linkToForm = "documentosDetArea", constraints = "required")
	protected String						contextoTemplate;

	@Parameter(constraints = "required", linkToForm = "taxaModoEntregaDetArea")
	protected String						descricaoTaxaEntrega;

	@Parameter(constraints = "required", linkToForm = "taxaUrgenciaDetArea")
	protected String						descricaoTaxaUrgencia;

	@Parameter(linkToForm = "documentosDetArea")
	protected String						disp_data_fim;

	@Parameter(linkToForm = "documentosDetArea")
	protected String						disp_data_inicio;

	@Parameter(constraints = "required", linkToForm = "modosEntregaDetArea")
	protected String						dispensaUploadDocDigital;

    /**
     * The dependent rule relates doc_certificacao_pessoal and doc_signatureConfigurationId to the
     * values C and D of this field, which is why those two parameters carry no required constraint
     * of their own.
     */
    @Parameter(constraints = "required", linkToForm = "documentosDetArea")
    @Rule(ruleId = "dependent", parameters = "doc_certificacao_pessoal,doc_signatureConfigurationId", value = "C,D")
	protected String						doc_certificacao;

	@Parameter(linkToForm = "documentosDetArea")
	protected String						doc_certificacao_pessoal;
	
	@Parameter(linkToForm = "documentosDetArea")
	protected Long							doc_curso;

	@Parameter(linkToForm = "documentosDetArea")
	protected String						doc_emolUnidVariavel;

	@Parameter(linkToForm = "documentosDetArea")
	protected String						doc_emolume;

	@Parameter(constraints = "required", linkToForm = "documentosDetArea")
	protected String						doc_grupo;

	@Parameter(constraints = "required", linkToForm = "documentosDetArea")
	protected String						doc_impersonate_aluno;

	@Parameter(linkToForm = "documentosDetArea")
	protected Long							doc_instituic;

	@Parameter(constraints = "required", linkToForm = "documentosDetArea")
	protected String						doc_modo_validacao_previa;

	@Parameter(constraints = "required", linkToForm = "documentosDetArea")
	protected String						doc_obrigReqPreencherObs;

	@Parameter(constraints = "required", linkToForm = "documentosDetArea")
	protected String						doc_publico;

	@Parameter(constraints = "required", linkToForm = "documentosDetArea")
	protected String						doc_resumo;

	@Parameter(constraints = "required", linkToForm = "documentosDetArea")
	protected String						doc_sigla;

	@Parameter(linkToForm = "documentosDetArea")
	protected String 						doc_signatureConfigurationId;

	/**
	 * Charge type defaulting to F, matching the F, U and E codes listed by getTipoCobranca; the
	 * dependent rule relates doc_valorUnidVariavel and doc_emolUnidVariavel to the U and E
	 * choices.
	 */
	@Parameter(linkToForm = "documentosDetArea", constraints = "required", defaultValue = "F")
	@Rule(ruleId = "dependent", parameters = "doc_valorUnidVariavel,doc_emolUnidVariavel", value = "U,E")
	protected String						doc_tipoCobranca;

	@Parameter(constraints = "required", linkToForm = "documentosDetArea")
	protected String						doc_titulo;

	@Parameter(constraints = "required", linkToForm = "documentosDetArea")
	protected String						doc_urgencia;

	@Parameter(constraints = "required", linkToForm = "documentosDetArea")
	protected String						doc_validacao_personalizada;

	@Parameter(constraints = "required", linkToForm = "documentosDetArea")
	protected String						doc_validar;

	@Parameter(linkToForm = "documentosDetArea")
	protected Double						doc_valorUnidVariavel;

	@Parameter
	protected String						filterCodeCurso;

	@Parameter
	protected String						filterCodeInstituic;

	@Parameter
	protected String						filterDescricao;

	@Parameter
	protected String						filterGrupos;

	/**
	 * Scratch holder for staff ids. getDocumentos refills it from each staff calculated field
	 * before calling the flow, so after a request it holds whichever list was processed last.
	 */
	@Parameter(linkToForm = "documentosDetArea")
	protected StringArray					funcionariosAssinar;

	@Parameter(linkToForm = "documentosDetArea")
	protected StringArray					funcionariosPodemAssinar;

	@Parameter(linkToForm = "documentosDetArea")
	protected String						grauCurso;

	/**
	 * Session-scoped id of the selected document group. The group-side association endpoints use
	 * it as the fixed end of each link, and the available-items grids place it in SQL only when it
	 * is all digits.
	 */
	@Parameter(scope = ParameterScope.SESSION)
	protected String						grupoID;
 
	@Parameter(constraints = "required", linkToForm = "gruposDetArea")
	protected String						grupo_descricao;

	@Parameter(constraints = "required", linkToForm = "gruposDetArea")
	protected String						grupo_publico;

	@Parameter(constraints = "required", linkToForm = "gruposDetArea")
	protected String						grupo_resumo;

	@Parameter(constraints = "required", linkToForm = "gruposDetArea")
	protected String						grupo_sigla;

	@Parameter
	protected String						 idToAdd;

	@Parameter
	protected String						 idToDelete;

	@Parameter(constraints = "required", linkToForm = "taxaModoEntregaDetArea")
	protected String						infoItemModoEntrega;

	@Parameter(constraints = "required", linkToForm = "taxaUrgenciaDetArea")
	protected String						infoItemTaxaUrgencia;

	/**
	 * Session-scoped id of the selected delivery mode, used as the fixed end by
	 * addGrupoToModoEntrega, deleteGrupoFromModoEntrega and the two groups-of-this-mode grids.
	 */
	@Parameter(scope = ParameterScope.SESSION)
	protected String						modoEntregaID;

	/**
	 * The two dependent rules pair P with percentagemTaxaModoEntrega and V with
	 * valorTaxaModoEntrega, so the percentage or the value field is tied to the chosen mode; the
	 * same P and V codes appear in getListaTaxasUrgencia.
	 */
	@Parameter(constraints = "required", linkToForm = "taxaModoEntregaDetArea")
	@Rules({ @Rule(ruleId = "dependent", parameters = "percentagemTaxaModoEntrega", value = "P:Percentagem"),
		@Rule(ruleId = "dependent", parameters = "valorTaxaModoEntrega", value = "V:Valor") })
	protected String						modoTaxaModoEntrega;

	/**
	 * Same P/V pairing as modoTaxaModoEntrega, applied to the urgency fee's percentage and value
	 * fields.
	 */
	@Parameter(constraints = "required", linkToForm = "taxaUrgenciaDetArea")
	@Rules({ @Rule(ruleId = "dependent", parameters = "percentagemTaxaUrgencia", value = "P:Percentagem"),
		@Rule(ruleId = "dependent", parameters = "valorTaxaUrgencia", value = "V:Valor") })
	protected String						modoTaxaUrgencia;

	@Parameter(constraints = "required", linkToForm = "modosEntregaDetArea")
	protected String						modo_descricao;

	@Parameter(constraints = "required", linkToForm = "modosEntregaDetArea")
	protected String						modo_dispViaEmail;

	@Parameter(constraints = "required", linkToForm = "modosEntregaDetArea")
	protected String						modo_entrega_papel;

	@Parameter(constraints = "required", linkToForm = "modosEntregaDetArea")
	protected String						modo_resumo;

	@Parameter(constraints = "required", linkToForm = "modosEntregaDetArea")
	protected String						modo_sigla;

	@Parameter(linkToForm = "documentosDetArea", defaultValue = "I")
	protected String						modotaxapartilha;

	/**
	 * Validation errors gathered for the current request; execute discards all of them, and submit
	 * reads the ones recorded against docEntry.
	 */
	@InjectParameterErrors
	protected ParameterErrors				parameterErrors;

	@Parameter(constraints = "required", linkToForm = "validadeDetArea")
	protected String						per_descricao;

	@Parameter(constraints = "required", linkToForm = "validadeDetArea")
	protected Long						per_totaldias;

	@Parameter(linkToForm = "taxaModoEntregaDetArea")
	protected Double						percentagemTaxaModoEntrega;

	@Parameter(linkToForm = "taxaUrgenciaDetArea")
	protected Double						percentagemTaxaUrgencia;

	/**
	 * Session-scoped id of the selected validity period, used as the fixed end by
	 * addGrupoToPeriodo, deleteGrupoFromPeriodo and the two period-side group grids.
	 */
	@Parameter(scope = ParameterScope.SESSION)
	protected String						 periodoValidadeID;

	@Parameter(linkToForm = "documentosDetArea", constraints = "required")
	protected String						permiteAlunoRequisitarDocGeradoLote;

	@Parameter(linkToForm = "documentosDetArea", constraints = "required")
	protected String						permiteGeracaoLote;

	@Parameter(constraints = "required", linkToForm = "situacoesDetArea")
	protected String						sit_descricao;

	@Parameter(linkToForm = "situacoesDetArea")
	protected String						sit_emailcorpo;

	@Parameter(constraints = "required", linkToForm = "situacoesDetArea")
	protected String						sit_notificar_aluno;

	@Parameter(constraints = "required", linkToForm = "situacoesDetArea")
	protected String						sit_notificar_funcionario;

	@Parameter(constraints = "required", linkToForm = "situacoesDetArea")
	protected String						sit_obriga_justificacao;

	@Parameter(constraints = "required", linkToForm = "situacoesDetArea")
	protected String						sit_permite_delegar;

	@Parameter(constraints = "required", linkToForm = "documentosDetArea")
	protected String						suspactinsc;

	@Parameter(linkToForm = "documentoTemplatesDetail")
	protected String						 templateAtivo;

	@Parameter(linkToForm = "documentoTemplatesDetail", constraints = "required")
	protected String						 templateTitulo;
	
	@Parameter(linkToForm = "documentosDetArea")
	protected StringArray					tiposAlunoDoc;

	@Parameter(linkToForm = "taxaModoEntregaDetArea")
	protected Double						valorTaxaModoEntrega;

	@Parameter(linkToForm = "taxaUrgenciaDetArea")
	protected Double						valorTaxaUrgencia;

	/**
	 * Uploaded template file from the documentUpload form; submit passes it on only when
	 * idToUploadTemplate is also set.
	 */
	@Parameter(linkToForm = "documentUpload")
	DocumentRepositoryEntry								docEntry;

	/**
	 * Id of the template record that an upload belongs to, passed unchanged to
	 * carregarTemplateGeracaoLote.
	 */
	@Parameter(linkToForm = "documentUpload")
	Long 									idToUploadTemplate;

	/**
	 * Document repository handed to the flow, both when submit loads a batch template and when
	 * getDocumentoTemplates deletes one.
	 */
	@Inject
	IDocumentRepositoryManager							repositoryManager;	

	/**
	 * Localized stage texts keyed by message name. Every option-list getter takes its labels from
	 * here, and several calculated fields receive the whole map; a missing key gives a null label,
	 * since Map.get returns null.
	 */
	@InjectMessages
	Map<String, String>										stageMessages;

	/**
	 * Links group idToAdd to the session's delivery mode by inserting an AssocGruposModoEntrega
	 * row. It returns an empty string on success or when nothing was picked. Any exception,
	 * including one from the two lookups, is turned into the localized message HibernateUtil
	 * derives, so the AJAX caller receives text instead of an exception.
	 */
	@OnAJAX("addGrupoToModoEntrega")
	public String addGrupoToModoEntrega() throws DataSetException {
		IDocumentosServiceDirectory docs = siges.getDocumentos();
		// A null idToAdd means no group was chosen; the call then does nothing and still returns
		// an empty string.
		if (idToAdd != null) {
			try {
				AssocGruposModoEntrega grupoModoEntrega = new AssocGruposModoEntrega();
				// Both ends are loaded by id before the insert: the group comes from the request
				// and the mode from session state.
				grupoModoEntrega.setTableGrupoDocumentos(docs.getTableGrupoDocumentosDataSet().get(idToAdd));
				grupoModoEntrega.setTableModoEntrega(docs.getTableModoEntregaDataSet().get(modoEntregaID));
				docs.getAssocGruposModoEntregaDataSet().insert(grupoModoEntrega);
			} catch (Exception e) {
				e.printStackTrace();
				return HibernateUtil.getMessage(e, this.context.getLanguage()).getMessage();
			}
		}
		return "";
	}

	/**
	 * Same pattern as addGrupoToModoEntrega, but for the group-to-validity-period table, with the
	 * session's periodoValidadeID as the fixed end.
	 */
	@OnAJAX("addGrupoToPeriodo")
	public String addGrupoToPeriodo() throws DataSetException {
		IDocumentosServiceDirectory docs = siges.getDocumentos();
		if (idToAdd != null) {
			try {
				AssocGruposPeriodos grupoPeriodo = new AssocGruposPeriodos();
				grupoPeriodo.setTableGrupoDocumentos(docs.getTableGrupoDocumentosDataSet().get(idToAdd));
				grupoPeriodo.setTablePeriodosValidade(docs.getTablePeriodosValidadeDataSet().get(periodoValidadeID));
				docs.getAssocGruposPeriodosDataSet().insert(grupoPeriodo);
			} catch (Exception e) {
				e.printStackTrace();
				return HibernateUtil.getMessage(e, this.context.getLanguage()).getMessage();
			}
		}
		return "";
	}

	/**
	 * Mirror of addGrupoToModoEntrega seen from the group side: the session's grupoID is fixed and
	 * idToAdd names the delivery mode to attach.
	 */
	@OnAJAX("addModoEntregaToGrupo")
	public String addModoEntregaToGrupo() throws DataSetException {
		IDocumentosServiceDirectory docs = siges.getDocumentos();
		if (idToAdd != null) {
			try {
				AssocGruposModoEntrega modoEntrega = new AssocGruposModoEntrega();
				modoEntrega.setTableGrupoDocumentos(docs.getTableGrupoDocumentosDataSet().get(grupoID));
				modoEntrega.setTableModoEntrega(docs.getTableModoEntregaDataSet().get(idToAdd));
				docs.getAssocGruposModoEntregaDataSet().insert(modoEntrega);
			} catch (Exception e) {
				e.printStackTrace();
				return HibernateUtil.getMessage(e, this.context.getLanguage()).getMessage();
			}
		}
		return "";
	}

	/**
	 * Attaches validity period idToAdd to the session's grupoID. It returns an empty string on
	 * success or when there is nothing to add, and localized error text otherwise.
	 */
	@OnAJAX("addPeriodoToGrupo")
	public String addPeriodoToGrupo() throws DataSetException {
		IDocumentosServiceDirectory docs = siges.getDocumentos();
		if (idToAdd != null) {
			try {
				AssocGruposPeriodos grupoPeriodo = new AssocGruposPeriodos();
				grupoPeriodo.setTableGrupoDocumentos(docs.getTableGrupoDocumentosDataSet().get(grupoID));
				grupoPeriodo.setTablePeriodosValidade(docs.getTablePeriodosValidadeDataSet().get(idToAdd));
				docs.getAssocGruposPeriodosDataSet().insert(grupoPeriodo);
			} catch (Exception e) {
				e.printStackTrace();
				return HibernateUtil.getMessage(e, this.context.getLanguage()).getMessage();
			}
		}
		return "";
	}

	/**
	 * Removes the link between group idToDelete and the session's delivery mode. The association
	 * is found by both foreign keys and then deleted by its own id; if no link exists, nothing is
	 * deleted and an empty string is still returned.
	 */
	@OnAJAX("delGrupoFromModoEntrega")
	public String deleteGrupoFromModoEntrega() {
		IDocumentosServiceDirectory docs = siges.getDocumentos();
		if (idToDelete != null) {
			try {
				// singleValue reads the one association for this key pair; the lookup runs inside
				// the try, so a failure here also comes back as a message rather than an
				// exception.
				AssocGruposModoEntrega associacao = docs.getAssocGruposModoEntregaDataSet().query()
					.equals(AssocGruposModoEntrega.FK().tableGrupoDocumentos().CODEGRUPODOCUMENTO(), idToDelete)
					.equals(AssocGruposModoEntrega.FK().tableModoEntrega().CODEMODOENTREGA(), modoEntregaID).singleValue();

				if (associacao != null) {
					docs.getAssocGruposModoEntregaDataSet().delete(associacao.getIdAssocGrupoModoEntrega().toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
				return HibernateUtil.getMessage(e, this.context.getLanguage()).getMessage();
			}
		}
		return "";
	}

	/**
	 * Counterpart of deleteGrupoFromModoEntrega for validity periods: the key pair is group
	 * idToDelete and the session's periodoValidadeID.
	 */
	@OnAJAX("delGrupoFromPeriodo")
	public String deleteGrupoFromPeriodo() {
		IDocumentosServiceDirectory docs = siges.getDocumentos();
		if (idToDelete != null) {
			try {
				AssocGruposPeriodos associacao = docs.getAssocGruposPeriodosDataSet().query()
					.equals(AssocGruposPeriodos.FK().tableGrupoDocumentos().CODEGRUPODOCUMENTO(), idToDelete)
					.equals(AssocGruposPeriodos.FK().tablePeriodosValidade().CODEPERIODOVALIDADE(), periodoValidadeID).singleValue();

				if (associacao != null) {
					docs.getAssocGruposPeriodosDataSet().delete(associacao.getIdAssocGrupoPeriodo().toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
				return HibernateUtil.getMessage(e, this.context.getLanguage()).getMessage();
			}
		}
		return "";
	}

	/**
	 * Removes delivery mode idToDelete from the session's grupoID, finding the association by both
	 * keys before deleting it by its id.
	 */
	@OnAJAX("delModoEntregaFromGrupo")
	public String deleteModoEntregaFromGrupo() {
		IDocumentosServiceDirectory docs = siges.getDocumentos();
		if (idToDelete != null) {
			try {
				AssocGruposModoEntrega associacao = docs.getAssocGruposModoEntregaDataSet().query()
					.equals(AssocGruposModoEntrega.FK().tableGrupoDocumentos().CODEGRUPODOCUMENTO(), grupoID)
					.equals(AssocGruposModoEntrega.FK().tableModoEntrega().CODEMODOENTREGA(), idToDelete).singleValue();

				if (associacao != null) {
					docs.getAssocGruposModoEntregaDataSet().delete(associacao.getIdAssocGrupoModoEntrega().toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
				return HibernateUtil.getMessage(e, this.context.getLanguage()).getMessage();
			}
		}
		return "";
	}

	/**
	 * Removes validity period idToDelete from the session's grupoID, using the same
	 * lookup-then-delete steps.
	 */
	@OnAJAX("delPeriodoFromGrupo")
	public String deletePeriodoFromGrupo() {
		IDocumentosServiceDirectory docs = siges.getDocumentos();
		if (idToDelete != null) {
			try {
				AssocGruposPeriodos associacao = docs.getAssocGruposPeriodosDataSet().query()
					.equals(AssocGruposPeriodos.FK().tableGrupoDocumentos().CODEGRUPODOCUMENTO(), grupoID)
					.equals(AssocGruposPeriodos.FK().tablePeriodosValidade().CODEPERIODOVALIDADE(), idToDelete).singleValue();

				if (associacao != null) {
					docs.getAssocGruposPeriodosDataSet().delete(associacao.getIdAssocGrupoPeriodo().toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
				return HibernateUtil.getMessage(e, this.context.getLanguage()).getMessage();
			}
		}
		return "";
	}

	/**
	 * Stage entry point. It only discards every collected parameter error, so a plain stage load
	 * reports none of the required-field errors of the many detail areas.
	 */
	@Execute
	public void execute() throws DataSetException {
		parameterErrors.discardAllErrors();
	}

	public Integer getActiveTab() {
		return activeTab;
	}

	public void setActiveTab(Integer activeTab) {
		this.activeTab = activeTab;
	}

	/**
	 * Grid of document groups not yet linked to the session's delivery mode. The exclusion is a
	 * raw SQL sub-select on assoc_grupos_modo_entrega.
	 */
	@OnAJAX("availableGruposModoEntrega")
	public IJSONResponse getAvailableGruposDoModoEntrega() throws DataSetException {
		JSONResponseDataSetGrid<TableGrupoDocumentos> response = new JSONResponseDataSetGrid<TableGrupoDocumentos>(siges.getDocumentos().getTableGrupoDocumentosDataSet());

		// only numeric ids are placed in the SQL filter
		if (modoEntregaID == null || !modoEntregaID.matches("-?\\d+")) {
			// The always-false predicate returns an empty grid when there is no usable id, for
			// example when modoEntregaID is null or "12a".
			response.addFilter(new Filter(FilterType.SQL, "1 = 0"));
		} else {
			// Example: modoEntregaID "7" gives cd_grupo_documento not in (select … where
			// cd_modo_entrega = 7), leaving only the groups that do not have mode 7.
			response.addFilter(new Filter(FilterType.SQL, "cd_grupo_documento not in (select cd_grupo_documento from assoc_grupos_modo_entrega where cd_modo_entrega = " + modoEntregaID
				+ ")"));
		}

		return response;
	}

	/**
	 * Groups not yet linked to the session's validity period, built like
	 * getAvailableGruposDoModoEntrega but over assoc_grupos_periodos.
	 */
	@OnAJAX("availableGruposPeriodo")
	public IJSONResponse getAvailableGruposDoPeriodo() throws DataSetException {
		JSONResponseDataSetGrid<TableGrupoDocumentos> response = new JSONResponseDataSetGrid<TableGrupoDocumentos>(siges.getDocumentos().getTableGrupoDocumentosDataSet());

		// only numeric ids are placed in the SQL filter
		if (periodoValidadeID == null || !periodoValidadeID.matches("-?\\d+")) {
			response.addFilter(new Filter(FilterType.SQL, "1 = 0"));
		} else {
			response.addFilter(new Filter(FilterType.SQL, "cd_grupo_documento not in (select cd_grupo_documento from assoc_grupos_periodos where cd_periodo_validade = "
				+ periodoValidadeID + ")"));
		}

		return response;
	}

	/**
	 * Delivery modes not yet attached to the session's grupoID; the inverse view of
	 * getAvailableGruposDoModoEntrega.
	 */
	@OnAJAX("availableModoEntregaGrupos")
	public IJSONResponse getAvailableModoEntregaGrupos() throws DataSetException {
		JSONResponseDataSetGrid<TableModoEntrega> response = new JSONResponseDataSetGrid<TableModoEntrega>(siges.getDocumentos().getTableModoEntregaDataSet());

		// only numeric ids are placed in the SQL filter
		if (grupoID == null || !grupoID.matches("-?\\d+")) {
			response.addFilter(new Filter(FilterType.SQL, "1 = 0"));
		} else {
			response.addFilter(new Filter(FilterType.SQL, "cd_modo_entrega not in (select cd_modo_entrega from assoc_grupos_modo_entrega where cd_grupo_documento = " + grupoID + ")"));
		}

		return response;
	}

	/**
	 * Validity periods not yet attached to the session's grupoID, excluded through a sub-select on
	 * assoc_grupos_periodos.
	 */
	@OnAJAX("availablePeriodoGrupos")
	public IJSONResponse getAvailablePeriodoDoGrupos() throws DataSetException {
		JSONResponseDataSetGrid<TablePeriodosValidade> response = new JSONResponseDataSetGrid<TablePeriodosValidade>(siges.getDocumentos().getTablePeriodosValidadeDataSet());

		// only numeric ids are placed in the SQL filter
		if (grupoID == null || !grupoID.matches("-?\\d+")) {
			response.addFilter(new Filter(FilterType.SQL, "1 = 0"));
		} else {
			response.addFilter(new Filter(FilterType.SQL,
				"cd_periodo_validade not in (select cd_periodo_validade from assoc_grupos_periodos where cd_grupo_documento = " + grupoID + ")"));
		}

		return response;
	}

	/**
	 * Cycle options with codes 0 to 3, labelled from stageMessages. getDocumentos stores a
	 * submitted ciclo of -1 as null, which is handled separately from these four codes.
	 */
	public List<Option<String>> getCiclos() {
		List<Option<String>> values = new ArrayList<Option<String>>();
		values.add(new Option("0", stageMessages.get("semCiclo")));
		values.add(new Option("1", stageMessages.get("primeiroCiclo")));
		values.add(new Option("2", stageMessages.get("segundoCiclo")));
		values.add(new Option("3", stageMessages.get("terceiroCiclo")));
		return values;
	}

	/**
	 * Combo of public courses labelled by nameCurso. When doc_instituic is set to anything other
	 * than -1, it joins the institution and keeps only that institution's courses: doc_instituic 5
	 * lists only courses of institution 5, while -1 or null lists every public course.
	 */
	@OnAJAX("cursos")
	public IJSONResponse getCursos() throws DataSetException, MissingContextException, RuleGroupException {
		JSONResponseDataSetComboBox<Cursos> result = new JSONResponseDataSetComboBox<Cursos>(siges.getCSE().getCursosDataSet(), "nameCurso", true);

		if (doc_instituic != null && !new Long("-1").equals(doc_instituic)) {
			result.addJoin(Cursos.FK().tableInstituic(), JoinType.NORMAL);
			result.addFilter(new Filter(Cursos.FK().tableInstituic().CODEINSTITUIC(), FilterType.EQUALS, doc_instituic + ""));
		}

		result.addFilter(new Filter("codePublico", FilterType.EQUALS, "S"));
		return result;
	}

	/**
	 * Same course combo for the list filter, driven by the string filterCodeInstituic. -1 is
	 * compared as the text "-1", so "-1" or null means no institution restriction.
	 */
	@OnAJAX("cursosFilter")
	public IJSONResponse getCursosFilter() throws DataSetException, MissingContextException, RuleGroupException {
		JSONResponseDataSetComboBox<Cursos> result = new JSONResponseDataSetComboBox<Cursos>(siges.getCSE().getCursosDataSet(), "nameCurso", true);

		if (filterCodeInstituic != null && !new Long("-1").toString().equals(filterCodeInstituic)) {
			result.addJoin(Cursos.FK().tableInstituic(), JoinType.NORMAL);
			result.addFilter(new Filter(Cursos.FK().tableInstituic().CODEINSTITUIC(), FilterType.EQUALS, filterCodeInstituic + ""));
		}

		result.addFilter(new Filter("codePublico", FilterType.EQUALS, "S"));
		return result;
	}
	
	/**
	 * Reads the certification scope configured on the institutional signature registered as
	 * DocumentosNet-Accreditation, the same name getListaTipoCertificacao uses for its options.
	 */
	public String getDigitalSignatureCertificateScopeValue() throws Exception {

		IBusinessDigitalSignature digitalSignature = DigitalSignatureManager.getInstance().getSignature("DocumentosNet-Accreditation");
		
		return digitalSignature.getConfigurations().getDigitalSignatureScope();
	}

	/**
	 * Same signature lookup as getDigitalSignatureCertificateScopeValue, but returns the
	 * configured personal certificate type.
	 */
	public String getDigitalSignaturePersonalCertificateTypeValue() throws Exception {

		IBusinessDigitalSignature digitalSignature = DigitalSignatureManager.getInstance().getSignature("DocumentosNet-Accreditation");
		
		return digitalSignature.getConfigurations().getDigitalSignaturePersonalType();
	}

	/**
	 * Grid of the templates of one document, which also handles REST actions on them. The document
	 * code comes from the raw request parameter codedocumento, and without it the grid is empty. A
	 * POST creates the template here, and the operacao parameter triggers deletion of a
	 * batch-generation template.
	 */
	@OnAJAX("documentoTemplates")
	public IJSONResponse getDocumentoTemplates() throws MissingContextException, FlowException, TooManyContextParamsException, DataSetException {

		JSONResponseDataSetGrid<TableDocumentosTemplates> response = new JSONResponseDataSetGrid<TableDocumentosTemplates>(TableDocumentosTemplates.getDataSetInstance());

		response.addFields(TableDocumentosTemplates.Fields.values());
		// templateCalc is computed by DocumentoTemplateCalc from the stage messages, the documents
		// flow and the current session.
		response.addCalculatedField("templateCalc", new DocumentoTemplateCalc(stageMessages, getDocumentosFlow(), context.getSession()));

		response.addJoin(TableDocumentosTemplates.FK().tableDocumentos(), JoinType.NORMAL);

		// codedocumento is read from the raw request map and cast to String, not taken from a
		// declared @Parameter.
		Map<String, Object> params = context.getRequest().getParameters();
		String codeDocumento = null;
		if (params.containsKey("codedocumento")) {
			codeDocumento = (String) params.get("codedocumento");
		}

		// With no document selected, an always-false SQL filter keeps the list empty instead of
		// showing every document's templates.
		if (codeDocumento == null) {
			response.addFilter(new Filter(FilterType.SQL, "1 = 0"));
		} else {
			response.addFilter(new Filter(TableDocumentosTemplates.FK().tableDocumentos().CODEDOCUMENTO(), FilterType.EQUALS, codeDocumento));
		}

		// Four true flags turn on the response's own REST handling; the POST branch below then
		// supplies its own action response.
		response.setHandleRESTActions(true, true, true, true, null);
		// For a POST with a document code, the template is built by hand: it is linked to the
		// document and titled from the request, and descricao and ativo are set only when
		// non-blank, so blank inputs leave those properties untouched.
		if (RESTAction.POST.equals(context.getRequest().getRestAction()) && StringUtils.isNotBlank(codeDocumento)) {
			// codedocumento must be numeric here; Long.valueOf throws NumberFormatException
			// otherwise.
			TableDocumentos tableDocumentos = TableDocumentos.getInstance(Long.valueOf(codeDocumento));

			@SuppressWarnings("unchecked")
			Map<String, Object> fieldsValues = context.getRequest().getParameters();

			String titulo = (String) fieldsValues.get("titulo");
			String descricao = (String) fieldsValues.get("descricao");
			String ativo = (String) fieldsValues.get("ativo");

			TableDocumentosTemplates novoTemplate = new TableDocumentosTemplates();
			novoTemplate.setTableDocumentos(tableDocumentos);
			novoTemplate.setTitulo(titulo);
			if (StringUtils.isNotBlank(descricao)) {
				novoTemplate.setDescricao(descricao);
			}
			if (StringUtils.isNotBlank(ativo)) {
				novoTemplate.setAtivo(ativo);
			}

			// insert returns the stored entity. Its id is used to read the row back through the
			// grid's REST executor, so the client gets it in grid form.
			novoTemplate = TableDocumentosTemplates.getDataSetInstance().insert(novoTemplate);

			response.setActionResponse(new RESTfullResponse(Boolean.valueOf(true), response.getRESTfulExecutor().getRecordFromQuery(novoTemplate.getId().toString())));
		}

		// This check is independent of the REST action: operacao=apagarTemplateLote together with
		// an id asks the flow to remove that batch-generation template using the repository
		// manager. The id must be numeric for new Long to accept it.
		if (context.getRequest().getParameters().containsKey("operacao") &&
			context.getRequest().getParameters().get("operacao") != null &&
			context.getRequest().getParameters().get("operacao").toString().equals("apagarTemplateLote") &&
			context.getRequest().getParameter("id") != null) {
			String id = context.getRequest().getParameter("id").toString();
			getDocumentosFlow().apagarTemplateGeracaoLote(new Long(id), repositoryManager);
		}

		return response;
	}

	/**
	 * Main document grid and REST endpoint. Reads join the group, optional staff, both fee items,
	 * institution and course, and the filter parameters narrow the rows. A POST inserts through
	 * the REST executor. A POST or PUT with an id then stores the calculated multi-value fields
	 * itself, each through the flow or through a separate get, modify and update of the document.
	 */
	@OnAJAX("documentos")
	public IJSONResponse getDocumentos() throws DataSetException, TooManyContextParamsException, MissingContextException, FlowException, RuleGroupException {
		JSONResponseDataSetGrid<TableDocumentos> response = new JSONResponseDataSetGrid<TableDocumentos>(siges.getDocumentos().getTableDocumentosDataSet());

		response.addFields(TableDocumentos.Fields.values());
		// Adds the key of each related record, so every row carries the codes of its group, staff
		// member, both fees, institution and course.
		response.addField(TableDocumentos.FK().tableGrupoDocumentos().CODEGRUPODOCUMENTO());
		
		
		response.addField(TableDocumentos.FK().funcionarios().CODEFUNCIONARIO());
		response.addField(TableDocumentos.FK().tableEmolumeByCdEmolumento().CODEEMOLUME());
		response.addField(TableDocumentos.FK().tableEmolumeByEmolUnidVar().CODEEMOLUME());

		// Signature placement columns, added by name; their positions match the 1-to-15 options of
		// getSignaturePositionsHorizontal and getSignaturePositionsVertical.
		response.addField("signaturePage");
		response.addField("signaturePositionHorizontal");
		response.addField("signaturePositionVertical");

		response.addField(TableDocumentos.FK().tableInstituic().CODEINSTITUIC());
		response.addField(TableDocumentos.FK().cursos().CODECURSO());	
		
		response.setHandleRESTActions(true, true, true, true, null);

		// Only the group join is NORMAL; the staff, fee, institution and course relations use left
		// outer joins, so documents without those links are kept.
		response.addJoin(TableDocumentos.FK().tableGrupoDocumentos(), JoinType.NORMAL);
		response.addJoin(TableDocumentos.FK().funcionarios(), JoinType.LEFT_OUTER_JOIN);
		response.addJoin(TableDocumentos.FK().tableEmolumeByCdEmolumento(), JoinType.LEFT_OUTER_JOIN);
		response.addJoin(TableDocumentos.FK().tableEmolumeByEmolUnidVar(), JoinType.LEFT_OUTER_JOIN);
		response.addJoin(TableDocumentos.FK().tableInstituic(), JoinType.LEFT_OUTER_JOIN);
		response.addJoin(TableDocumentos.FK().cursos(),JoinType.LEFT_OUTER_JOIN);
		
		// Calculated fields expose multi-value relations (degrees, staff who take ownership, staff
		// who may sign, student types) as single grid columns; the same names, in lower case, come
		// back in the update handling below.
		response.addCalculatedField("grausCursoCalc", new GrausCursoCalc());
		response.addCalculatedField("funcionariosTomarPosseCalc", new FuncionariosTomarPosseDocCalc());
		response.addCalculatedField("funcionariosPodemAssinarCalc", new FuncionariosPodemAssinarDocCalc());
		response.addCalculatedField("tiposAlunoDocCalc", new TiposAlunoDocCalc());
		// NVL maps a missing fee to -1, the same marker that the update branches below read as
		// "clear this fee".
		response.addCalculatedField("emolumentoCalc", new NVL(TableDocumentos.FK().tableEmolumeByCdEmolumento().CODEEMOLUME(), "-1"));
		response.addCalculatedField("emolumentoVarCalc", new NVL(TableDocumentos.FK().tableEmolumeByEmolUnidVar().CODEEMOLUME(), "-1"));
		
		// carregarCalc is added only in the premium version, so the column is absent otherwise.
		if (getIsPremium()) {
			response.addCalculatedField("carregarCalc", new DocumentoCalc(stageMessages));			
		}

		// The OR set keeps documents with no institution visible under any institution filter.
		// Example: filterCodeInstituic 3 keeps documents of institution 3 plus those with none; -1
		// or null applies no filter.
		if (filterCodeInstituic != null && !filterCodeInstituic.equals("-1")) {
			response.addFilterSet(ConditionOperator.OR)
			.isNull(TableDocumentos.FK().tableInstituic().CODEINSTITUIC())
			.equals(TableDocumentos.FK().tableInstituic().CODEINSTITUIC(), this.filterCodeInstituic.toString());
		}
			

		// Same OR pattern for courses: a course filter keeps documents of that course and
		// documents bound to no course.
		if (filterCodeCurso != null && !filterCodeCurso.equals("-1")) {
			response.addFilterSet(ConditionOperator.OR)
				.isNull(TableDocumentos.FK().cursos().CODECURSO())
				.equals(TableDocumentos.FK().cursos().CODECURSO(), this.filterCodeCurso.toString());
		}
				
		if (this.filterDescricao != null) {
			response.addFilter(new Filter("titulo", FilterType.LIKE, this.filterDescricao));
		}

		// filterGrupos is a single group code matched by equality.
		if (this.filterGrupos != null) {
			response.addFilter(new Filter(TableDocumentos.FK().tableGrupoDocumentos().CODEGRUPODOCUMENTO(), FilterType.EQUALS, this.filterGrupos));
		}
				
		// On a POST, the JSON body is mapped to bean attributes and inserted by the executor after
		// two adjustments: a null modoCobrancaTxModoEntrega becomes I, and a ciclo of -1 becomes
		// null.
		if (RESTAction.POST.equals(context.getRequest().getRestAction())) {
			
			Map<String, String> newRecordValues = response.getBeanAttributesFromJSONRequestBody(this.context);

			// An empty body inserts nothing and leaves the response's default action handling in
			// place.
			if (!newRecordValues.isEmpty()) {
				if (newRecordValues.containsKey("modoCobrancaTxModoEntrega") && newRecordValues.get("modoCobrancaTxModoEntrega") == null) {
					newRecordValues.put("modoCobrancaTxModoEntrega", "I");
				}
				if (newRecordValues.containsKey("ciclo") && "-1".equals(newRecordValues.get("ciclo"))) {
					newRecordValues.put("ciclo", null);
				}

				RESTfullResponse restResponse = response.getRESTfulExecutor().insert(newRecordValues);
				response.setActionResponse(restResponse);
				// After a successful insert, the new document code is written into the request's
				// id parameter. This is what lets the PUT/POST block below also run for the new
				// record, saving its calculated fields in the same request.
				if (restResponse.getData() != null)
					context.getRequest().getParameters().put("id", ((TableDocumentos) restResponse.getData()).getCodeDocumento());

			}
		}

		// Runs for updates, and for creations once the block above has set id. The body is parsed
		// again and the same adjustments applied; an empty body skips all calculated-field
		// handling.
		if ((RESTAction.PUT.equals(context.getRequest().getRestAction()) || RESTAction.POST.equals(context.getRequest().getRestAction()))
			&& context.getRequest().getParameter("id") != null) {
			
			Map<String, String> newRecordValues = response.getBeanAttributesFromJSONRequestBody(this.context);

			if (!newRecordValues.isEmpty()) {
				if (newRecordValues.containsKey("modoCobrancaTxModoEntrega") && newRecordValues.get("modoCobrancaTxModoEntrega") == null) {
					newRecordValues.put("modoCobrancaTxModoEntrega", "I");
				}
				if (newRecordValues.containsKey("ciclo") && "-1".equals(newRecordValues.get("ciclo"))) {
					newRecordValues.put("ciclo", null);
				}

				// id is the document code that every following step loads and updates.
				String codeDocumento = context.getRequest().getParameter("id").toString();
				
				// A contextotemplate sent as null in the request map is replaced by I, the first
				// code of getListaContexto.
				if (context.getRequest().getParameters().containsKey("contextotemplate") && context.getRequest().getParameters().get("contextotemplate") == null) {
					context.getRequest().getParameters().put("contextotemplate", "I");
				}
	
				// Staff who take ownership arrive as an array-like string; brackets and quotes are
				// stripped and the rest is split on commas. Example: ["12","40"] becomes 12,40 and
				// then a StringArray of 12 and 40. A null or [] value gives an empty StringArray,
				// which is still passed to the flow.
				if (context.getRequest().getParameters().containsKey("funcionariostomarpossecalc")) {
					String funcionariosTomarPosse = "";
	
					Object objFucTomarPosse = context.getRequest().getParameter("funcionariostomarpossecalc");
					if (objFucTomarPosse != null) {
						funcionariosTomarPosse = objFucTomarPosse.toString().replace("[", "").replace("]", "").replace("\"", "");
					}
					
					// A fresh StringArray keeps ids from an earlier list out of this one; the
					// field is reused here for the ownership list and again below for the signers.
					this.funcionariosAssinar = new StringArray();
					if (StringUtils.isNotEmpty(funcionariosTomarPosse)) {
						this.funcionariosAssinar.setFromCommaSeparatedString(funcionariosTomarPosse);
					}
					getDocumentosFlow().tratamentoFuncionariosTomarPosseDocumentos(codeDocumento, this.funcionariosAssinar);
				}
				
				// Staff allowed to sign are parsed the same way, overwriting funcionariosAssinar
				// with their own list before the flow call.
				if (context.getRequest().getParameters().containsKey("funcionariospodemassinarcalc")) {
					String funcionariosAssinar = "";
					
					Object objFucAssinar = context.getRequest().getParameter("funcionariospodemassinarcalc");
					if (objFucAssinar != null) {
						funcionariosAssinar = objFucAssinar.toString().replace("[", "").replace("]", "").replace("\"", "");
					}
					
					this.funcionariosAssinar = new StringArray();
					if (StringUtils.isNotEmpty(funcionariosAssinar)) {
						this.funcionariosAssinar.setFromCommaSeparatedString(funcionariosAssinar);
					}
					getDocumentosFlow().tratamentoFuncionariosAssinarDocumentos(codeDocumento, this.funcionariosAssinar);
				}

				// Degrees are stored on the document as the raw array text, so ["1","2"] is saved
				// unchanged, while an empty array [] is saved as null.
				if (context.getRequest().getParameters().containsKey("grauscursocalc") && context.getRequest().getParameters().get("grauscursocalc") != null) {
					String graus = context.getRequest().getParameters().get("grauscursocalc").toString();
					if(graus != null && graus.equals("[]")){
						graus=null;
					}

                    TableDocumentos documento = siges.getDocumentos().getTableDocumentosDataSet().get(codeDocumento);
                    documento.setGrausCurso(graus);
                    siges.getDocumentos().getTableDocumentosDataSet().update(documento);					
				}
				else if (context.getRequest().getParameters().containsKey("grauscursocalc")) {
                    // The key is present with a null value, so the document's degrees are cleared.
                    TableDocumentos documento = siges.getDocumentos().getTableDocumentosDataSet().get(codeDocumento);
                    documento.setGrausCurso(null);
                    siges.getDocumentos().getTableDocumentosDataSet().update(documento);										
				}
												
				// Main fee: a missing value counts as -1. The value -1 unlinks the fee; any other
				// code is looked up in the fee data set and linked. In both cases a document with
				// no codeTipoDoc gets N before the update.
				if (context.getRequest().getParameters().containsKey("emolumentocalc")) {
					String codeEmolumento = context.getRequest().getParameters().get("emolumentocalc") == null ? "-1" : context.getRequest().getParameters().get("emolumentocalc").toString();


					if ("-1".equals(codeEmolumento)) {
                        TableDocumentos documento = siges.getDocumentos().getTableDocumentosDataSet().get(codeDocumento);
                        documento.setTableEmolumeByCdEmolumento(null);

                        if (documento.getCodeTipoDoc() == null) {
                            documento.setCodeTipoDoc("N");
                        }
                        siges.getDocumentos().getTableDocumentosDataSet().update(documento);
					} else {
                        // The fee is resolved first, then the document is re-read, so this update
                        // also carries whatever the earlier steps in this request have already
                        // saved.
                        TableEmolume emolumento = siges.getCXA().getTableEmolumeDataSet().get(codeEmolumento);
                        TableDocumentos documento = siges.getDocumentos().getTableDocumentosDataSet().get(codeDocumento);

						documento.setTableEmolumeByCdEmolumento(emolumento);
                        if (documento.getCodeTipoDoc() == null) {
                            documento.setCodeTipoDoc("N");
                        }
                        siges.getDocumentos().getTableDocumentosDataSet().update(documento);
					}
                }

				// The variable-unit fee follows the same -1 convention as the main fee, but never
				// touches codeTipoDoc.
				if (context.getRequest().getParameters().containsKey("emolumentovarcalc")) {
					String codeEmolumento = context.getRequest().getParameters().get("emolumentovarcalc") == null ? "-1" : context.getRequest().getParameters().get("emolumentovarcalc").toString();

					if ("-1".equals(codeEmolumento)) {
                        TableDocumentos documento = siges.getDocumentos().getTableDocumentosDataSet().get(codeDocumento);
                        documento.setTableEmolumeByEmolUnidVar(null);
                        siges.getDocumentos().getTableDocumentosDataSet().update(documento);
					} else {
                        TableEmolume emolumento = siges.getCXA().getTableEmolumeDataSet().get(codeEmolumento);
                        TableDocumentos documento = siges.getDocumentos().getTableDocumentosDataSet().get(codeDocumento);

						documento.setTableEmolumeByEmolUnidVar(emolumento);
                        siges.getDocumentos().getTableDocumentosDataSet().update(documento);
					}
                }

				// The student types are read under the same lower-case name the presence test uses;
				// they are turned into a comma list in the same way as the staff lists above.
				if (context.getRequest().getParameters().containsKey("tiposalunodoccalc")) {
					String tiposAlunoDoc = "";
					Object objTiposAlunoDoc = context.getRequest().getParameter("tiposalunodoccalc");
					if (objTiposAlunoDoc != null) {
						tiposAlunoDoc = objTiposAlunoDoc.toString().replace("[", "").replace("]", "").replace("\"", "");
					}

					this.tiposAlunoDoc = new StringArray();
					if (StringUtils.isNotEmpty(tiposAlunoDoc)) {
						this.tiposAlunoDoc.setFromCommaSeparatedString(tiposAlunoDoc);
					}

					// Unlike degrees and fees, student types are stored by the flow rather than by
					// updating the document here.
					getDocumentosFlow().tratamentoTiposAlunosDocumentos(codeDocumento, this.tiposAlunoDoc);
				}
			}
		}
		
		return response;
	}

	/**
	 * Combo of active staff labelled by full name from the joined individual record. In
	 * multi-institution mode, it keeps staff with no institution or with one of the user's
	 * institutions; a blank preference is replaced by -1, so the IN filter always gets a value.
	 */
	@OnAJAX("funcionarios_e_docentes")
	public IJSONResponse getFuncionariosEDocentes() throws DataSetException, ConfigurationException, NetpaUserPreferencesException {
		JSONResponseDataSetComboBox<Funcionarios> response = new JSONResponseDataSetComboBox<Funcionarios>(siges.getCSP().getFuncionariosDataSet(),
			Funcionarios.FK().individuo().NAMECOMPLETO());

		response.addJoin(Funcionarios.FK().individuo(), JoinType.NORMAL);
		response.addFilter(new Filter("activo", FilterType.EQUALS, "S"));

		if (NetpaConfiguration.getInstance().getMultiInstituicaoActiva()) {
			String instituicoes = NetpaUserPreferences.getUserPreferences(context).getInstituicoesFuncionario();
			if (StringUtils.isBlank(instituicoes)) {
				instituicoes = "-1";
			}

			response.addJoin(Funcionarios.FK().tableInstituic(), JoinType.LEFT_OUTER_JOIN);
			response.addFilterSet(ConditionOperator.OR)
				.isNull(Funcionarios.FK().tableInstituic().CODEINSTITUIC())
				.in(Funcionarios.FK().tableInstituic().CODEINSTITUIC(), instituicoes);
		}

		return response;
	}

	/**
	 * Combo of active degrees (codeActivo S) labelled by descGrau.
	 */
	@OnAJAX("grausCurso")
	public IJSONResponse getGrausCurso() throws DataSetException, MissingContextException, RuleGroupException {
		JSONResponseDataSetComboBox<TableGrausCurso> result = new JSONResponseDataSetComboBox<TableGrausCurso>(siges.getCSE().getTableGrausCursoDataSet(),
			"descGrau", true);

		result.addFilter(new Filter("codeActivo", FilterType.EQUALS, "S"));

		return result;
	}

	/**
	 * Group grid and REST endpoint. The staff code is added through a left outer join, so groups
	 * without a staff member still appear, and accaoGrupoCalc is computed by
	 * AccaoGruposDocumentoCalc from the stage messages.
	 */
	@OnAJAX("grupos")
	public IJSONResponse getGrupos() {
		JSONResponseDataSetGrid<TableGrupoDocumentos> response = new JSONResponseDataSetGrid<TableGrupoDocumentos>(siges.getDocumentos().getTableGrupoDocumentosDataSet());

		response.addFields(TableGrupoDocumentos.Fields.values());
		response.addField(TableGrupoDocumentos.FK().funcionarios().CODEFUNCIONARIO(), JoinType.LEFT_OUTER_JOIN);
		response.setHandleRESTActions(true, true, true, true, null);

		response.addCalculatedField("accaoGrupoCalc",  new AccaoGruposDocumentoCalc(stageMessages));


		
		return response;
	}

	/**
	 * Whether external-system signing is switched on, read from its configuration singleton on
	 * each call.
	 */
	public Boolean getIsExternalSignatureActive() throws ConfigurationException {
		return ExternalSystemSignatureConfiguration.getInstance().getActive();
	}

    /**
     * Devolve se a versão de documentos é a premium 
     * @return a versão é a premium ou não
     * @throws TooManyContextParamsException
     * @throws MissingContextException
     * @throws DataSetException
     * @throws RuleGroupException
     * @throws FlowException 
     */
    public Boolean getIsPremium() throws TooManyContextParamsException, MissingContextException, DataSetException, RuleGroupException, FlowException {
    	// Delegates to the rules object reached through the documents flow; getDocumentos calls it
    	// on every request to decide whether to add carregarCalc.
    	return getDocumentosFlow().getDocumentosRules().isPremiumVersion();
    }
    
	/**
	 * Read-only unless the user's group ids include supervisao_documentos, matched exactly.
	 */
	public boolean getIsReadonly() throws IdentityManagerException {
		return !context.getSession().getUser().getGroupIDs().contains("supervisao_documentos");
	}

	public List<Option<String>> getListaContexto() {
		List<Option<String>> values = new ArrayList<Option<String>>();

		values.add(new Option("I", stageMessages.get("I")));
		values.add(new Option("A", stageMessages.get("A")));
		values.add(new Option("L", stageMessages.get("L")));

		return values;
	}

	/**
	 * Public, active fee items for the fee combos. Institution filtering applies when
	 * multi-institution mode is on or a specific doc_instituic is chosen, through left outer joins
	 * from the fee to its financial entity and on to that entity's institution links.
	 */
	@OnAJAX("emolumentos")
	public IJSONResponse getListaEmolumentos() throws DataSetException, MissingContextException, RuleGroupException, ConfigurationException, NetpaUserPreferencesException {
		JSONResponseDataSetComboBox<TableEmolume> response = new JSONResponseDataSetComboBox<TableEmolume>(siges.getCXA().getTableEmolumeDataSet(), "descEmolume",true);
		response.addFilter(new Filter("codePublico", FilterType.EQUALS, "S"));
		response.addFilter(new Filter("activo", FilterType.EQUALS, "S"));
		
        if (NetpaConfiguration.getInstance().getMultiInstituicaoActiva() || (doc_instituic !=null && !new Long("-1").equals(doc_instituic))) {
        	response.addJoin(TableEmolume.FK().ifinanceira(), JoinType.LEFT_OUTER_JOIN);
        	response.addJoin(TableEmolume.FK().ifinanceira().associacaoIfIses(), JoinType.LEFT_OUTER_JOIN);
        	response.addJoin(TableEmolume.FK().ifinanceira().associacaoIfIses().tableInstituic(), JoinType.LEFT_OUTER_JOIN);
        	
			// A chosen institution takes precedence over the user's preferences. Example:
			// doc_instituic 4 keeps fees linked to institution 4 plus fees with no linked
			// institution.
			if (doc_instituic != null && !new Long("-1").equals(doc_instituic)) {
        		response.addFilterSet(ConditionOperator.OR)
        	    .isNull(TableEmolume.FK().ifinanceira().associacaoIfIses().tableInstituic().CODEINSTITUIC())
        	    .equals(TableEmolume.FK().ifinanceira().associacaoIfIses().tableInstituic().CODEINSTITUIC(), doc_instituic.toString());
        	} 
            else {
    			// This branch is reached only in multi-institution mode. It uses the user's
    			// institution list, with -1 replacing a blank preference so the IN filter always
    			// has a value.
    			String instituicoes = NetpaUserPreferences.getUserPreferences(context).getInstituicoesFuncionario();
    			if (StringUtils.isBlank(instituicoes)) {
    				instituicoes = "-1";
    			}

    			response.addFilterSet(ConditionOperator.OR)
    			.isNull(TableEmolume.FK().ifinanceira().associacaoIfIses().tableInstituic().CODEINSTITUIC())
    			.in(TableEmolume.FK().ifinanceira().associacaoIfIses().tableInstituic().CODEINSTITUIC(), instituicoes);
            }
        }
		
		return response;
	}

	/**
	 * Every document group as an option, with codeGrupoDocumento as the value and descricao as the
	 * label, unfiltered.
	 */
	public List<Option<String>> getListaGruposDocumento() throws DataSetException {
		Query<TableGrupoDocumentos> query = siges.getDocumentos().getTableGrupoDocumentosDataSet().query();

		return Option.listToOptions(query.asList(), "codeGrupoDocumento", "descricao");
	}

	/**
	 * Custom validation mode codes S and N, labelled by the listaDocumentos and compraDocumento
	 * messages.
	 */
	public List<Option<String>> getListaModoValidacaoPersonalizada() {
		List<Option<String>> values = new ArrayList<Option<String>>();

		values.add(new Option("S", stageMessages.get("listaDocumentos")));
		values.add(new Option("N", stageMessages.get("compraDocumento")));

		return values;
	}

	/**
	 * Prior validation mode codes O and I, labelled by the omite and impede messages.
	 */
	public List<Option<String>> getListaModoValidacaoPrevia() {
		List<Option<String>> values = new ArrayList<Option<String>>();

		values.add(new Option("O", stageMessages.get("omite")));
		values.add(new Option("I", stageMessages.get("impede")));

		return values;
	}

	/**
	 * Active delivery-mode fees for a combo keyed by infoItem. descriptionCalc is both the label
	 * field named in the constructor and the calculated field registered below.
	 */
	@OnAJAX("listaTaxasModoEntrega")
	public IJSONResponse getListaModosEntrega() throws Exception {
		JSONResponseDataSetComboBox<TableTaxaModoEntrega> response = new JSONResponseDataSetComboBox<TableTaxaModoEntrega>(
			siges.getDocumentos().getTableTaxaModoEntregaDataSet(), "infoItem", "descriptionCalc");

		response.addFilter(new Filter("ativo", FilterType.EQUALS, "S"));
		response.addCalculatedField("descriptionCalc", new TableTaxaModoEntregaDescription(stageMessages));

		return response;

	}

	/**
	 * S/N yes-no options, the same codes the filters in this class compare against.
	 */
	public List<Option<String>> getListaSimNao() {
		List<Option<String>> values = new ArrayList<Option<String>>();

		values.add(new Option("S", stageMessages.get("simValue")));
		values.add(new Option("N", stageMessages.get("naoValue")));

		return values;
	}

	/**
	 * P and V codes, the values tested by the dependent rules on modoTaxaModoEntrega and
	 * modoTaxaUrgencia.
	 */
	public List<Option<String>> getListaTaxasUrgencia() {
		List<Option<String>> values = new ArrayList<Option<String>>();

		values.add(new Option("P", stageMessages.get("percentagem")));
		values.add(new Option("V", stageMessages.get("valor")));

		return values;
	}

	/**
	 * Certification scopes for the same named signature used by
	 * getDigitalSignatureCertificateScopeValue, localized to the session language.
	 */
	public List<Option<String>> getListaTipoCertificacao() {
		return PDFDigitalSignatureConf.getDigitalSignatureScope(this.context.getLanguage(), "DocumentosNet-Accreditation");
	}
	
	public List<Option<String>> getListaTipoCertificacaoPessoal() {
		return PDFDigitalSignatureConf.getDigitalSignaturePersonalType(this.context.getLanguage());
	}

	public List<Option<String>> getListaTipoCobrancaPartilhada() {
		List<Option<String>> values = new ArrayList<Option<String>>();

		values.add(new Option("I", stageMessages.get("individual")));
		values.add(new Option("P", stageMessages.get("partilhada")));

		return values;
	}

	/**
	 * Delivery-mode grid with an explicit field list. It includes the linked fee's id through a
	 * left outer join, so modes without a fee are kept.
	 */
	@OnAJAX("modosEntrega")
	public IJSONResponse getModosEntrega() {
		JSONResponseDataSetGrid<TableModoEntrega> response = new JSONResponseDataSetGrid<TableModoEntrega>(siges.getDocumentos().getTableModoEntregaDataSet());
		String[] fields = { "acrescimo", "codeModoEntrega", "desconto", "descricao",
			"dispUploadDoc", "dispViaEmail", "entregaPapel", "resumo",
			"sigla", "tempoEntrega", TableModoEntrega.FK().tableTaxaModoEntrega().ID() };

		response.setFields(fields);
		response.addJoin(TableModoEntrega.FK().tableTaxaModoEntrega(), JoinType.LEFT_OUTER_JOIN);
		response.setHandleRESTActions(true, true, true, true, null);

		// On a POST, acrescimo and desconto are put as 0 into the attribute map read from the
		// request body.
		if (RESTAction.POST.equals(context.getRequest().getRestAction())) {
			Map<String, String> values = response.getBeanAttributesFromJSONRequestBody(this.context);

			values.put("acrescimo", "0");
			values.put("desconto", "0");
		}

		return response;
	}

	/**
	 * Overrides the base class's institution options: public institutions, narrowed in
	 * multi-institution mode to the user's institutions, with -1 used when the preference is null.
	 */
	@Override
	public List<Option<String>> getOpcoesInstuicao() throws DataSetException, ConfigurationException, NetpaUserPreferencesException {
		List<Option<String>> options = new ArrayList<Option<String>>();

		Query<TableInstituic> query = siges.getSIGES().getTableInstituicDataSet().query();
		query.addFilter(new Filter("codePublico", FilterType.EQUALS, "S"));

		if (NetpaConfiguration.getInstance().getMultiInstituicaoActiva()) {
			String instituicoes = StringUtils.nvl(NetpaUserPreferences.getUserPreferences(context).getInstituicoesFuncionario(), "-1");
			query.in("codeInstituic", instituicoes);
		}

		options.addAll(Option.listToOptions(query.asList(), "codeInstituic", "descInstituic"));

		return options;
	}

	/**
	 * Validity period grid with full generic REST handling and no filters.
	 */
	@OnAJAX("validade")
	public IJSONResponse getPeriodosValidade() {
		JSONResponseDataSetGrid<TablePeriodosValidade> response = new JSONResponseDataSetGrid<TablePeriodosValidade>(
			siges.getDocumentos().getTablePeriodosValidadeDataSet());

		response.setHandleRESTActions(true, true, true, true, null);

		return response;
	}

	/**
	 * Groups already linked to the session's delivery mode, read from the association table, with
	 * the group description exposed as a calculated descricao column. This filter is a typed
	 * equality rather than raw SQL, so only null is checked.
	 */
	@OnAJAX("selectedGruposModoEntrega")
	public IJSONResponse getSelectedGruposDoModoEntrega() throws DataSetException {
		String[] fields = { AssocGruposModoEntrega.FK().tableGrupoDocumentos().CODEGRUPODOCUMENTO(), AssocGruposModoEntrega.FK().tableGrupoDocumentos().DESCRICAO() };
		JSONResponseDataSetGrid<AssocGruposModoEntrega> response = new JSONResponseDataSetGrid<AssocGruposModoEntrega>(siges.getDocumentos()
			.getAssocGruposModoEntregaDataSet(), fields);

		if (modoEntregaID == null) {
			response.addFilter(new Filter(FilterType.SQL, "1 = 0"));
		} else {
			response.addFilter(new Filter(AssocGruposModoEntrega.FK().tableModoEntrega().CODEMODOENTREGA(), FilterType.EQUALS, modoEntregaID));
		}

		response.addCalculatedField("descricao", new ValueOf(AssocGruposModoEntrega.FK().tableGrupoDocumentos().DESCRICAO()));

		return response;
	}

	/**
	 * Groups already linked to the session's validity period, built like
	 * getSelectedGruposDoModoEntrega.
	 */
	@OnAJAX("selectedGruposPeriodo")
	public IJSONResponse getSelectedGruposDoPeriodo() throws DataSetException {
		String[] fields = { AssocGruposPeriodos.FK().tableGrupoDocumentos().CODEGRUPODOCUMENTO(), AssocGruposPeriodos.FK().tableGrupoDocumentos().DESCRICAO() };
		JSONResponseDataSetGrid<AssocGruposPeriodos> response = new JSONResponseDataSetGrid<AssocGruposPeriodos>(siges.getDocumentos().getAssocGruposPeriodosDataSet(),
			fields);

		if (periodoValidadeID == null) {
			response.addFilter(new Filter(FilterType.SQL, "1 = 0"));
		} else {
			response.addFilter(new Filter(AssocGruposPeriodos.FK().tablePeriodosValidade().CODEPERIODOVALIDADE(), FilterType.EQUALS, periodoValidadeID));
		}

		response.addCalculatedField("descricao", new ValueOf(AssocGruposPeriodos.FK().tableGrupoDocumentos().DESCRICAO()));

		return response;
	}

	/**
	 * Delivery modes already attached to the session's grupoID, with the mode description as
	 * descricao; the grid is empty when grupoID is null.
	 */
	@OnAJAX("selectedModoEntregaGrupos")
	public IJSONResponse getSelectedModoEntregaDoGrupos() throws DataSetException {
		String[] fields = { AssocGruposModoEntrega.FK().tableModoEntrega().CODEMODOENTREGA(), AssocGruposModoEntrega.FK().tableModoEntrega().DESCRICAO() };
		JSONResponseDataSetGrid<AssocGruposModoEntrega> response = new JSONResponseDataSetGrid<AssocGruposModoEntrega>(siges.getDocumentos()
			.getAssocGruposModoEntregaDataSet(), fields);

		if (grupoID == null) {
			response.addFilter(new Filter(FilterType.SQL, "1 = 0"));
		} else {
			response.addFilter(new Filter(AssocGruposModoEntrega.FK().tableGrupoDocumentos().CODEGRUPODOCUMENTO(), FilterType.EQUALS, grupoID));
		}

		response.addCalculatedField("descricao", new ValueOf(AssocGruposModoEntrega.FK().tableModoEntrega().DESCRICAO()));

		return response;
	}

	/**
	 * Validity periods already attached to the session's grupoID, with the period description as
	 * descricao; the grid is empty when grupoID is null.
	 */
	@OnAJAX("selectedPeriodoGrupos")
	public IJSONResponse getSelectedPeriodoDoGrupos() throws DataSetException {
		String[] fields = { AssocGruposPeriodos.FK().tablePeriodosValidade().CODEPERIODOVALIDADE(), AssocGruposPeriodos.FK().tablePeriodosValidade().DESCRICAO() };
		JSONResponseDataSetGrid<AssocGruposPeriodos> response = new JSONResponseDataSetGrid<AssocGruposPeriodos>(siges.getDocumentos().getAssocGruposPeriodosDataSet(),
			fields);

		if (grupoID == null) {
			response.addFilter(new Filter(FilterType.SQL, "1 = 0"));
		} else {
			response.addFilter(new Filter(AssocGruposPeriodos.FK().tableGrupoDocumentos().CODEGRUPODOCUMENTO(), FilterType.EQUALS, grupoID));
		}

		response.addCalculatedField("descricao", new ValueOf(AssocGruposPeriodos.FK().tablePeriodosValidade().DESCRICAO()));

		return response;
	}

	/**
	 * Options 1 through 15 (the loop stops before 16), with identical value and label.
	 */
	public List<Option<String>> getSignaturePositionsHorizontal() {
		List<Option<String>> result = new ArrayList<Option<String>>();

		for(Integer i=1;i<16;i++){
			result.add(new Option(i.toString(),i.toString()));
		}
	
		return result;
		
	}

	/**
	 * The same 1-to-15 list, for the vertical position.
	 */
	public List<Option<String>> getSignaturePositionsVertical() {

		List<Option<String>> result = new ArrayList<Option<String>>();
		

		for(Integer i=1;i<16;i++){
			result.add(new Option(i.toString(),i.toString()));
		}
	
		return result;
		
	}

	/**
	 * Request-situation grid with generic REST handling; emailCorpoCalc is derived from emailCorpo
	 * through Replace with the given pattern. On a PUT, the DocumentosFlow and DocumentosRules
	 * caches are both invalidated.
	 */
	@OnAJAX("situacoes")
	public IJSONResponse getSituacoes() {
		JSONResponseDataSetGrid<TableSituacaoRequisicao> response = new JSONResponseDataSetGrid<TableSituacaoRequisicao>(siges.getDocumentos().getTableSituacaoRequisicaoDataSet());

		response.setHandleRESTActions(true, true, true, true, null);

		response.addCalculatedField("emailCorpoCalc", new Replace("emailCorpo", "<br/>, ,<br />, "));
		if (RESTAction.PUT.equals(context.getRequest().getRestAction())) {
			DocumentosFlow.invalidateCache();
			DocumentosRules.invalidateCache();
		}
		return response;
	}

	/**
	 * Delivery-mode fee grid with generic REST handling.
	 */
	@OnAJAX("taxasModoEntrega")
	public IJSONResponse getTaxasModoEntrega() {
		JSONResponseDataSetGrid<TableTaxaModoEntrega> response = new JSONResponseDataSetGrid<TableTaxaModoEntrega>(siges.getDocumentos().getTableTaxaModoEntregaDataSet());

		response.setHandleRESTActions(true, true, true, true, null);

		if (RESTAction.POST.equals(context.getRequest().getRestAction())) {
		}

		return response;
	}

	/**
	 * Urgency fee grid with generic REST handling.
	 */
	@OnAJAX("taxasUrgencia")
	public IJSONResponse getTaxasUrgencia() {
		JSONResponseDataSetGrid<TableTaxaUrgencia> response = new JSONResponseDataSetGrid<TableTaxaUrgencia>(siges.getDocumentos().getTableTaxaUrgenciaDataSet());

		response.setHandleRESTActions(true, true, true, true, null);

		return response;
	}

	/**
	 * Charge types F, U and E: F is the default of doc_tipoCobranca, and U and E are the values
	 * its dependent rule tests.
	 */
	public List<Option<String>> getTipoCobranca() {
		List<Option<String>> values = new ArrayList<Option<String>>();

		values.add(new Option("F", stageMessages.get("tipoCobrancaF")));
		values.add(new Option("U", stageMessages.get("tipoCobrancaU")));
		values.add(new Option("E", stageMessages.get("tipoCobrancaE")));

		return values;
	}

	/**
	 * Every student type as a combo labelled by descTipAlu.
	 */
	@OnAJAX("tiposAluno")
	public IJSONResponse getTiposAluno() throws DataSetException {
        return new JSONResponseDataSetComboBox<TableTipalu>(siges.getCSE()
                .getTableTipaluDataSet(), "descTipAlu", true);
	}

	/**
	 * Handles the documentUpload submit. A validation error on docEntry is reported first; with
	 * both a file and a template id, the flow stores the upload. Any other case, including a
	 * submit with no file, reports success.
	 */
	@OnAJAXSubmit("documentUpload")
	public JSONResponse submit() throws Exception {
		ParameterErrorList errosUpload = this.parameterErrors.getErrorsForParameter("docEntry");

		// Only the first error is reported, and the list is cleared so the error is not left
		// attached to docEntry afterwards.
		if (errosUpload != null && !errosUpload.getErrorList().isEmpty()) {
			ParameterError uploadError = errosUpload.getErrorList().get(0);
			errosUpload.getErrorList().clear();			
			return new JSONResponse(false, uploadError.getMessage());
		} else if (this.docEntry != null && this.idToUploadTemplate != null) {
			FlowActionResult<Boolean> result = getDocumentosFlow().carregarTemplateGeracaoLote(this.idToUploadTemplate, this.repositoryManager, this.docEntry);

			// A non-success result reports the message of the exception the result carries.
			if (!FlowActionResults.SUCCESS.equals(result.getResult())) {
				return new JSONResponse(false, result.getException().getMessage());
			}
		}

		return new JSONResponse(true);
	}
}
