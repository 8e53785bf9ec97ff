/*
 * Lets a student pick documents for a request cart kept in the session, as one wizard stage. On
 * entering the stage, the student's history records are read, most recent academic year first, to
 * set the cart's cycle and student types. If the end-of-course flag is set and end-of-course
 * documents are configured, the cart is cleared, refilled with those documents and the user is
 * sent to the confirmation stage. AJAX handlers then list priced documents and public groups, add
 * documents after every processor has validated them, and remove documents. Each handler that
 * changes the cart saves it back to the session and commits any active transaction.
 */
package pt.bratevex.siges.entities.documentos.aluno.pedidodocumentos;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.HibernateException;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.objects.ViewObject;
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
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetComboBox;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.JSONResponse;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.definitions.panels.WizardDefinition;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.TooManyContextParamsException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;
import pt.bratevex.siges.SIGESException;
import pt.bratevex.siges.entities.documentos.aluno.ShoppingCartException;
import pt.bratevex.siges.entities.documentos.aluno.ShoppingCartPedidoConcluidoException;
import pt.bratevex.siges.entities.documentos.aluno.pedidodocumentos.objects.SeleccaoDocumentoCalc;
import pt.bratevex.siges.entities.documentos.aluno.pedidodocumentos.objects.ShoppingCartPedidos;
import pt.bratevex.siges.model.data.cse.HistPeriodos;
import pt.bratevex.siges.model.data.cse.Histalun;
import pt.bratevex.siges.model.data.cse.Tipaluno;
import pt.bratevex.siges.model.data.documentos.TableGrupoDocumentos;
import pt.bratevex.siges.model.rules.documentos.config.DocumentosConfiguration;
import pt.bratevex.siges.model.rules.documentos.integrador.IPedidoDocumentoProcessor;
import pt.bratevex.siges.users.AlunoUser;
import pt.bratevex.siges.users.SIGESImpersonate;
import pt.bratevex.siges.users.preferences.NetpaUserPreferencesException;
import pt.bratevex.utils.common.CollectionUtils;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;

@StageDefinition(name="Selecção", service="PedidoDocumentosService")
@View(target="documentosnet/aluno/documentos/pedidoSeleccaoDocs.jsp")
public class PedidoDocumentosSeleccaoDocs extends AbstractPedidoDocumentos {
	
	//Ciclo de estudo para o qual seleccionou o documento
	@Parameter
	protected Long ciclo;
	/**
	 * Document code read by both the add and the remove handler.
	 */
	@Parameter
	protected Long codeDocumento;
	/**
	 * When present, limits the document list to titles matching this text with LIKE.
	 */
	@Parameter
	protected String descricao;
	/**
	 * Defaults to false, so the end-of-course path in wizardStepEnter runs only when the request
	 * asks for it.
	 */
	@Parameter(defaultValue="false")
	protected Boolean fimCurso;
	/**
	 * When present, limits the document list to one CD_GRUPO.
	 */
	@Parameter
	protected String grupo;

	public PedidoDocumentosSeleccaoDocs() {
		super();
	}

	/**
	 * Only ShoppingCartException and DataSetException become a false JSON response carrying their
	 * message; every other declared exception goes on to the framework.
	 */
	@OnAJAX("addDocument")
	public JSONResponse adcionarDocumento(IDIFContext context)	throws HibernateException, IdentityManagerException,
			InternalFrameworkException, MissingContextException,
			NetpaUserPreferencesException, TooManyContextParamsException,
			RuleGroupException, SIGESException, ConfigurationException {
		
		try {
			boolean result = adicionarDocumento(context, codeDocumento);
	
			return new JSONResponse(result);
		} catch (ShoppingCartException e) {
			return new JSONResponse(false, e.getMessage());
		} catch (DataSetException e) {
			e.printStackTrace();
			return new JSONResponse(false, e.getMessage());
		}
		
	}
	
	/**
	 * Every registered processor validates the document against the student's course and the
	 * cart's cycle before anything is added, and the first failure stops the loop. Returns true
	 * whenever no exception is thrown.
	 */
	private boolean adicionarDocumento(IDIFContext context, Long codeDoc)
			throws HibernateException, IdentityManagerException,
			InternalFrameworkException, MissingContextException,
			NetpaUserPreferencesException, TooManyContextParamsException,
			DataSetException, RuleGroupException, SIGESException,
			ConfigurationException, ShoppingCartException {
		AlunoUser alunoUser = new AlunoUser(context);
		
		for (IPedidoDocumentoProcessor pedidoDocumentoProcessor : this.getPedidoDocumentoProcessors()) {
			try {
				pedidoDocumentoProcessor.validarPedidoDocumento(this.context, codeDoc, 
						alunoUser.getAluno().getCursos().getCodeCurso(), 
						this.getShoppingCart().getCiclo());
			} catch (Exception e1) {
				// A cart exception is rethrown as it is, so its message reaches the client
				// unchanged; any other failure is wrapped so callers need to catch only
				// ShoppingCartException.
				if (e1 instanceof ShoppingCartException) {
					throw (ShoppingCartException) e1;
				}
				throw new ShoppingCartException(e1);
			}
		}
		// addDocumento returns the cart, so the updated cart is saved to the session in the same
		// chain.
		this.getShoppingCart().addDocumento(codeDoc, 
				alunoUser.getAluno().getCursos().getCodeCurso(), 
				this.getShoppingCart().getCiclo()).
				saveCartInSession(context);
		
		// Commits only when a transaction is active, so calling this when no transaction was
		// opened does nothing here.
		if (siges.getSession().getTransaction().isActive()) {
			siges.getSession().getTransaction().commit();
		}
		return true;
	}

	@OnAJAX("docList")
	public IJSONResponse listaDocumentos(IDIFContext context)
			throws HibernateException, TooManyContextParamsException,
			MissingContextException, IdentityManagerException,
			NetpaUserPreferencesException, InternalFrameworkException,
			RuleGroupException, SIGESException, DataSetException,
			ConfigurationException {
		AlunoUser alunoUser = new AlunoUser(context);
		
		// TITULO and TITULODESC are replaced below by calculated fields; the other columns are
		// sent as the price query returns them.
		String fields[] = {"CD_DOCUMENTO", "TITULO", "TITULODESC", "DESCRICAO", "VALOR_TOTAL","VALOR_TOTAL_DESC"};
		
		// Prices come from the user's price table and exemption percentage and amount, narrowed by
		// course, cart cycle, the cart's student types joined with commas, and the cart's
		// institution.
		JSONResponseDataSetGrid<GenericBeanAttributes> response = new JSONResponseDataSetGrid<GenericBeanAttributes>(
					this.getDocumentosRules().getDocumentosComPreco(
							this.getCondicoesFinanceirasUser().getTabelaPreco(), 
							this.getCondicoesFinanceirasUser().getPercentagemIsencao(), 
							this.getCondicoesFinanceirasUser().getValorIsencao(), 
							alunoUser.getAluno().getCursos().getCodeCurso(), 
							this.getShoppingCart().getCiclo(), 
							CollectionUtils.listToCommaSeparatedString(this.getShoppingCart().getTiposAluno()), 
							this.getShoppingCart().getCodeInstituic()).getResult(), fields);
		
		
		// TITULO is rendered from the cart's current documents, so the grid can show which rows
		// are already selected.
		response.addCalculatedField("TITULO", new SeleccaoDocumentoCalc(context, this.getSiges(), this.getShoppingCart().getDocumentos(), messages));
		
		// Sends the raw title under TITULODESC and sorts on the TITULO column, so sorting this
		// column orders by the stored title rather than the rendered one.
		response.addCalculatedField("TITULODESC", new AbstractCalcField() {	
			@Override
			public String getOrderByField() {				
				return "TITULO";
			}
			
			@Override
			public String getValue(Object record, String calcFieldID) throws ConfigurationException {
				GenericBeanAttributes documento = ((GenericBeanAttributes) record);	
				return documento.getAttributeAsString("TITULO");
			}
		});

		if (this.descricao != null) {
			response.addFilter(new Filter("titulo", FilterType.LIKE, this.descricao));
		}
		
		if (this.grupo != null) {
			response.addFilter(new Filter("CD_GRUPO", FilterType.EQUALS, this.grupo));
		}
		// An impersonated student session sees only documents flagged IMPERSONATE_ALUNO = S.
		if(SIGESImpersonate.isImpersonatedAluno(this.context.getSession())){
			response.addFilter(new Filter("IMPERSONATE_ALUNO", FilterType.EQUALS, "S"));
		}	
		// Rows are always ordered by DESCRICAO and then by TITULO.
		response.addMandatorySort(new Sort(SortMode.ASCENDING, "DESCRICAO"));
		response.addMandatorySort(new Sort(SortMode.ASCENDING, "TITULO"));
	
		if (siges.getSession().getTransaction().isActive()) {
			siges.getSession().getTransaction().commit();
		}
		
		return response;
	}
	
	@OnAJAX("grupoList")
	public IJSONResponse listaGrupos(IDIFContext context) {
		JSONResponseDataSetComboBox<TableGrupoDocumentos> response = new JSONResponseDataSetComboBox<TableGrupoDocumentos>(siges.getDocumentos().getTableGrupoDocumentosDataSet(), 
																		"descricao");

		// Only groups marked publico = S are offered in the combo.
		response.addFilter(new Filter("publico", FilterType.EQUALS, "S"));
		return response;
	}

	@OnAJAX("removeDocument")
	public Boolean removerDocumento(IDIFContext context) throws HibernateException, IdentityManagerException, InternalFrameworkException, MissingContextException, NetpaUserPreferencesException, TooManyContextParamsException, DataSetException, RuleGroupException, SIGESException, ShoppingCartPedidoConcluidoException, ConfigurationException {
		// Unlike addDocument, failures here, including ShoppingCartPedidoConcluidoException, are
		// not turned into a JSON response and go on to the framework.
		this.getShoppingCart().removeDocumento(codeDocumento).saveCartInSession(context);
		
		if (siges.getSession().getTransaction().isActive()) {
			siges.getSession().getTransaction().commit();
		}
		
		return true;
	}
	

	@Override
	protected ViewObject wizardStepEnter(IDIFContext context, int currentStep) throws Exception {
		Query<Histalun> histAlunQuery;
		histAlunQuery = siges.getCSE().getHistalunDataSet().query();
		// A left outer join keeps history records that have no periods or student types.
		histAlunQuery.addJoin(Histalun.FK().histPeriodoses().tipalunos(), JoinType.LEFT_OUTER_JOIN);
		// Both the student code and the course code are compared as strings, so only history for
		// the student's current course is read.
		histAlunQuery.addFilter(new Filter(Histalun.FK().id().CODEALUNO(), FilterType.EQUALS, aluno.getAluno().getId()
				.getCodeAluno()
				+ ""));
		histAlunQuery.addFilter(new Filter(Histalun.FK().id().CODECURSO(), FilterType.EQUALS, aluno.getAluno().getId()
				.getCodeCurso()
				+ ""));
		// Descending academic year puts the most recent record at index 0.
		histAlunQuery.sortBy(Histalun.FK().id().CODELECTIVO(), SortMode.DESCENDING);

		List<Histalun> listaHistoricos = histAlunQuery.asList();
		List<String> tiposAluno = new ArrayList<String>();
		//Se veio com um ciclo à partida já é especificado no URL
		Long cicloToAdd = ciclo == null? getShoppingCart().getCiclo() : ciclo;
		if (!listaHistoricos.isEmpty()) {
			Histalun historico = listaHistoricos.get(0);
			//Sem ciclo indicado, usa o ciclo do histórico mais recente
			if (cicloToAdd == null) {
				// The history cycle is turned into a Long through its string form; a null cycle
				// leaves cicloToAdd null.
				cicloToAdd = historico.getCiclo() == null? null : new Long(historico.getCiclo()+"");
			}
			//Tipos de aluno obtidos dos períodos do histórico mais recente
			for (HistPeriodos histPeriodo: historico.getHistPeriodoses()) {
				for (Tipaluno tipaluno: histPeriodo.getTipalunos()) {
					tiposAluno.add(tipaluno.getId().getCodeTipAlu() + "");
				}
			}
		}
		
		//No fim do curso, em vez de ir para a página de seleccção de documentos, vai para a confirmação se houver documentos pré-definidos no parametro
		if (fimCurso != null && fimCurso && StringUtils.isNotBlank(DocumentosConfiguration.getInstance().getDocumentosFimCurso())) {
			//Limpa o pedido actual
			ShoppingCartPedidos.deleteFromSession(context);
			
			//Adiciona a informação de ciclo e e tipos de aluno ao novo
			getShoppingCart().setCiclo(cicloToAdd);
			getShoppingCart().setTiposAluno(tiposAluno);
			
			//Adiciona os documentos
			List<String> items = DocumentosConfiguration.getInstance().getDocumentosFimCursoList();
			// Each configured item is read with Long.valueOf, so a non-numeric entry throws and is
			// skipped by the catch, like a rejected document.
			for (String item: items) {
				try {
					// Each successful add goes through the processor validation, saves the cart
					// and commits, so documents added earlier stay in place if a later one fails.
					adicionarDocumento(context, Long.valueOf(item));
				} catch (Exception e) {
					//Se houver qualquer problema a ir buscar os documentos - como por exemplo o CD_DOCUMENTO não existe ele prossegue
					e.printStackTrace();
				}
			}
			
			//Se adicionou pelo menos um documento, avança para a confirmação
			if (getShoppingCart().getDocumentos().query().count() > 0) {
				Map<String, Object> redirectParameters = new HashMap<String, Object>();
				// Sends the user straight to the confirmation stage, the step before the receipt (the last one).
				redirectParameters.put(WizardDefinition.NAV_TO_STEP, String.valueOf(getWizardDefinition().getItems().size() - 1));
				context.redirectTo(PedidoDocumentosConfirmacao.class.getSimpleName(), redirectParameters);
			}
		}
		else {			
			// Outside the end-of-course path, the current cart contents are kept and only the
			// cycle and student types are refreshed.
			getShoppingCart().setCiclo(cicloToAdd);
			getShoppingCart().setTiposAluno(tiposAluno);
		}
		
		// Runs on both paths, including after a redirect has been requested.
		return super.wizardStepEnter(context, currentStep);
	}
}
