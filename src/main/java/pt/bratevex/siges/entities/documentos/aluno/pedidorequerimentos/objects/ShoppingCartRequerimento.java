/*
 * Holds one in-progress request (Requerimento) for the logged-in student or teacher and keeps it
 * in the HTTP session between steps. getInstance reads the cart from the session, using a key
 * built from a fixed prefix plus the user's session suffix. It throws the cart away when an
 * impersonated student does not match it; otherwise it builds a new cart with profile "A" or "D",
 * rule groups and financial conditions, which are cached under their own session key.
 * setCodeRequerimento then fills the request and its document list. getRequerimento refreshes the
 * request type and attaches the current account, and setPedidoConcluido blocks any later
 * setCodeRequerimento call.
 */
package pt.bratevex.siges.entities.documentos.aluno.pedidorequerimentos.objects;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.hibernate.HibernateException;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.exception.InternalFrameworkException;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.ListDataSet;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.presentation.documents.IDocumentResponse;
import pt.bratevex.dif.rules.IRulesManager;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.TooManyContextParamsException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;
import pt.bratevex.dif.rules.objects.rules.RuleResult;
import pt.bratevex.siges.SIGESException;
import pt.bratevex.siges.entities.documentos.aluno.ShoppingCartPedidoConcluidoException;
import pt.bratevex.siges.model.ISIGESInstance;
import pt.bratevex.siges.model.data.cse.Alunos;
import pt.bratevex.siges.model.data.csp.Funcionarios;
import pt.bratevex.siges.model.data.cxa.Contascorrentes;
import pt.bratevex.siges.model.data.documentos.Requerimento;
import pt.bratevex.siges.model.data.documentos.RequerimentoDocs;
import pt.bratevex.siges.model.data.documentos.TableRequerimento;
import pt.bratevex.siges.model.data.documentos.TableRequerimentoDocs;
import pt.bratevex.siges.model.rules.cxa.CXARules;
import pt.bratevex.siges.model.rules.cxa.CondicoesFinanceiras;
import pt.bratevex.siges.model.rules.documentos.DocumentosRules;
import pt.bratevex.siges.users.AlunoUser;
import pt.bratevex.siges.users.DocenteUser;
import pt.bratevex.siges.users.SIGESImpersonate;
import pt.bratevex.siges.users.preferences.NetpaPreferences;
import pt.bratevex.siges.users.preferences.NetpaUserPreferences;
import pt.bratevex.siges.users.preferences.NetpaUserPreferencesException;
import pt.bratevex.utils.config.ConfigurationException;

public class ShoppingCartRequerimento {

	/**
	 * Key prefix; every read and write appends NetpaUserPreferences.getSessionSuffix(context), so
	 * the cart is found again only under the same suffix.
	 */
	public final static String SHOPPING_CART_SESSION_ID = "PedidoRequerimentoShoppingCart";
	Long					   codeRequerimento;
	IDocumentResponse 		   comprovativo;
	CXARules				   cxaRules						= null;
	DocumentosRules 		   documentosRules				= null;
	/**
	 * "A" for a student cart, "D" for a teacher cart, set by getInstance; setCodeRequerimento
	 * treats any value other than "A" as a teacher.
	 */
	String					   perfilActivo;
	Requerimento			   requerimento;
	ListDataSet<RequerimentoDocs> requerimentoDocs;
	ISIGESInstance 			   siges;
	/**
	 * Holds the amount as passed in, rewritten to two decimals with a dot separator unless it was
	 * exactly "0".
	 */
	String					   valorRequerimento;

	private Alunos					 aluno;
	/**
	 * May stay null when the financial-conditions rule does not succeed; getRequerimento then
	 * skips the current account.
	 */
	private CondicoesFinanceiras 	 condicoesFinanceirasUser = null;
	private Funcionarios		      docente;
	/**
	 * Set to true only by setPedidoConcluido and never reset here, so a completed cart rejects new
	 * request codes until it is removed from the session.
	 */
	private boolean					 pedidoConcluido = false;

	/**
	 * Removes the cart by storing null under its key; does nothing when there is no session.
	 */
	public static void deleteFromSession(IDIFContext context){
		if(context.getSession() != null){
			context.getSession().addAttribute(SHOPPING_CART_SESSION_ID+NetpaUserPreferences.getSessionSuffix(context), null);
		}
	}

	/**
	 * Returns the session cart, or builds, stores and returns a new one; returns null when the
	 * user is neither a student nor a teacher, so nothing is cached and the next call tries again.
	 */
	public static ShoppingCartRequerimento getInstance(IDIFContext context,  ISIGESInstance siges) throws HibernateException, IdentityManagerException, InternalFrameworkException, MissingContextException, NetpaUserPreferencesException, DataSetException, RuleGroupException, SIGESException, TooManyContextParamsException, ConfigurationException {
		ShoppingCartRequerimento instance = null;

		if (context.getSession() != null)
			instance = (ShoppingCartRequerimento) context.getSession().getAttribute(SHOPPING_CART_SESSION_ID+NetpaUserPreferences.getSessionSuffix(context));

		// Resets when impersonating a student and either there is no cart, or the cart has no
		// student, or its student id differs from the impersonated one; e.g. a cart for id 10
		// while impersonating id 12 is dropped.
		if(((instance != null && SIGESImpersonate.isImpersonatedAluno(context.getSession())) &&
				(instance.getAluno() == null || !instance.getAluno().getIdAluno().equals(SIGESImpersonate.getImpersonatedAluno(context.getSession()).getIdAluno())))
				||
				(instance == null &&  SIGESImpersonate.isImpersonatedAluno(context.getSession()))
				){
			context.getSession().addAttribute(SHOPPING_CART_SESSION_ID+NetpaUserPreferences.getSessionSuffix(context), null);
			// The cached financial conditions are dropped too, so they are recomputed for the
			// impersonated student rather than reused from the previous identity.
			context.getSession().addAttribute(CondicoesFinanceiras.class.getSimpleName() + NetpaUserPreferences.getSessionSuffix(context), null);
			instance = null;
		}

		if (instance == null) {

			try {
				NetpaPreferences userPrefs = NetpaUserPreferences.getUserPreferences(context);
				CondicoesFinanceiras cfUser = (CondicoesFinanceiras) context.getSession().getAttribute(CondicoesFinanceiras.class.getSimpleName() + NetpaUserPreferences.getSessionSuffix(context));
				
				IRulesManager rulesManager = DIFIoCRegistry.getRegistry().getImplementation(IRulesManager.class);

				AlunoUser alunoUser = new AlunoUser(context);
			
				// The student identity wins; the teacher branch is reached only when AlunoUser
				// finds no student.
				if(alunoUser.getAluno() != null){
					Alunos aluno = alunoUser.getAluno();
					instance = new ShoppingCartRequerimento(siges, aluno);
					
					instance.setPerfilActivo("A");
					
					instance.setCxaRules(rulesManager.getRuleGroupInstance(CXARules.class, siges));
					
					if (cfUser == null) {
						RuleResult<CondicoesFinanceiras> ruleResult = instance.getCxaRules().getCondicoesFinanceiras(aluno);
		
						if (ruleResult.isSuccess()) {
							cfUser = ruleResult.getResult();
							context.getSession().addAttribute(CondicoesFinanceiras.class.getSimpleName() + NetpaUserPreferences.getSessionSuffix(context), cfUser);
						}
					}
				} else if(userPrefs.isDocente() != null){
					DocenteUser user = new DocenteUser(context);
					Funcionarios docente = user.getDocente();
					instance = new ShoppingCartRequerimento(siges, docente);
					
					instance.setPerfilActivo("D");
					
					instance.setCxaRules(rulesManager.getRuleGroupInstance(CXARules.class, siges));

					if (cfUser == null) {
						// Unlike the student branch, the teacher lookup runs inside an explicit
						// transaction that is committed here.
						siges.getSession().beginTransaction();
						RuleResult<CondicoesFinanceiras> ruleResult = instance.getCxaRules().getCondicoesFinanceiras(docente);
		
						if (ruleResult.isSuccess()) {
							cfUser = ruleResult.getResult();
							context.getSession().addAttribute(CondicoesFinanceiras.class.getSimpleName() + NetpaUserPreferences.getSessionSuffix(context), cfUser);
						}
						siges.getSession().getTransaction().commit();
					}
				}
				
				// The cart is stored only after financial conditions and document rules are
				// attached, so later calls in the session get a fully built cart.
				if(instance != null){
					instance.setCondicoesFinanceirasUser(cfUser);
					instance.setDocumentosRules(DocumentosRules.getInstance(siges, context, ""));

					context.getSession().addAttribute(SHOPPING_CART_SESSION_ID+NetpaUserPreferences.getSessionSuffix(context), instance);
				}
			} catch (NetpaUserPreferencesException e) {
				throw e;
			}
		}

		return instance;
    }

    /**
     *
     * @param siges
     * @param aluno
     */
    public ShoppingCartRequerimento(ISIGESInstance siges, Alunos aluno){
    	super();
    	this.siges = siges;
    	// Only the student is set, so docente stays null and the cart must run with profile "A".
    	this.aluno = aluno;
    }
    
    /**
     *
     * @param siges
     * @param docente
     */
    public ShoppingCartRequerimento(ISIGESInstance siges, Funcionarios docente){
    	super();
    	this.siges = siges;
    	// Only the teacher is set, so aluno stays null and the cart must run with a profile other
    	// than "A".
    	this.docente = docente;
    }

	/**
	 * @return the aluno
	 */
	public Alunos getAluno() {
		return aluno;
	}


	/**
	 * @param aluno the aluno to set
	 */
	public void setAluno(Alunos aluno) {
		this.aluno = aluno;
	}


	/**
	 * @return the codeRequerimento
	 */
	public Long getCodeRequerimento() {
		return codeRequerimento;
	}

	/**
	 *
	 * @return comprovativo
	 */
	public IDocumentResponse getComprovativo() {
		return comprovativo;
	}

	/**
	 *
	 * @param comprovativo
	 */
	public void setComprovativo(IDocumentResponse comprovativo) {
		this.comprovativo = comprovativo;
	}

	/**
	 * @return the condicoesFinanceirasUser
	 */
	public CondicoesFinanceiras getCondicoesFinanceirasUser() {
		return condicoesFinanceirasUser;
	}

	/**
	 *
	 * @param condicoesFinanceirasUser
	 */
	public void setCondicoesFinanceirasUser(CondicoesFinanceiras condicoesFinanceirasUser) {
		this.condicoesFinanceirasUser = condicoesFinanceirasUser;
	}

	/**
	 * @return the cxaRules
	 */
	public CXARules getCxaRules() {
		return cxaRules;
	}

	/**
	 * @param cxaRules the cxaRules to set
	 */
	void setCxaRules(CXARules cxaRules) {
		this.cxaRules = cxaRules;
	}

	/**
	 * Funcionario
	 */
	public Funcionarios getDocente() {
		return docente;
	}

	/**
	 * Funcionario
	 */
	public void setDocente(Funcionarios docente) {
		this.docente = docente;
	}

	/**
	 * @return the documentosRules
	 */
	public DocumentosRules getDocumentosRules() {
		return documentosRules;
	}

	/**
	 * @param documentosRules the documentosRules to set
	 */
	void setDocumentosRules(DocumentosRules documentosRules) {
		this.documentosRules = documentosRules;
	}
	/**
	 * @return the perfilActivo
	 */
	public String getPerfilActivo() {
		return perfilActivo;
	}

	/**
	 *
	 * @param perfilActivo 
	 */
	void setPerfilActivo(String perfilActivo) {
		this.perfilActivo = perfilActivo;
	}


	/**
	 * @return the requerimento
	 */
	public Requerimento getRequerimento() throws DataSetException {
		// Needs setCodeRequerimento to have run first, because both requerimento and
		// codeRequerimento are dereferenced; the request type is re-read on every call.
		this.requerimento.setTableRequerimento(siges.getDocumentos().getTableRequerimentoDataSet().get(codeRequerimento.toString()));

		// The current account is filled only once, from the user's financial conditions, and only
		// when there are such conditions and they hold an account id.
		if (requerimento.getContascorrentes() == null && getCondicoesFinanceirasUser() != null) {
			Long contaCorrenteID = getCondicoesFinanceirasUser().getContaCorrenteID(); // Adicionar a conta
			if (contaCorrenteID != null) {
				requerimento.setContascorrentes(siges.getCXA().getContascorrentesDataSet().get(contaCorrenteID.toString()));
			}
		}

		return requerimento;
	}


	/**
	 * @param requerimento the requerimento to set
	 */
	public void setRequerimento(Requerimento requerimento) {
		this.requerimento = requerimento;
	}

	/**
	 * @return the requerimentoDocs
	 */
	public ListDataSet<RequerimentoDocs> getRequerimentoDocs() {
		return requerimentoDocs;
	}

	/**
	 * @return the siges
	 */
	public ISIGESInstance getSiges() {
		return siges;
	}

	/**
	 * @return the valorRequerimento
	 */
	public String getValorRequerimento() {
		return this.valorRequerimento;
	}

	/**
	 * @return the pedidoConcluido
	 */
	public boolean isPedidoConcluido() {
		return pedidoConcluido;
	}

	/**
	 *
	 * @param requerimento
	 */
	public void setPedidoConcluido(Requerimento requerimento) {
		// Marks the cart completed and keeps the saved request as the cart's request.
		this.pedidoConcluido = true;
		this.requerimento = requerimento;
	}

	/**
	 *
	 * @param context
	 */
	public void saveCartInSession(IDIFContext context){
		// Stores this object under the cart key again, overwriting whatever cart was there.
		context.getSession().addAttribute(SHOPPING_CART_SESSION_ID+NetpaUserPreferences.getSessionSuffix(context), this);
	}

	/**
	 * Preenche requerimento e documentos do requerimento
	 * @param codeRequerimento Código do tipo de requerimento
	 * @param valorRequerimento Valor a pagar pelo requerimento
	 * @return this
	 * @throws ShoppingCartPedidoConcluidoException
	 * @throws DataSetException
	 */
	public ShoppingCartRequerimento setCodeRequerimento(Long codeRequerimento , String valorRequerimento) throws ShoppingCartPedidoConcluidoException, DataSetException{
	  // Guard: once the request has been completed, the cart cannot be reused for another request
	  // type.
	  if (isPedidoConcluido())
			  throw new ShoppingCartPedidoConcluidoException();

	  this.codeRequerimento   = codeRequerimento;
	  this.valorRequerimento = valorRequerimento;

	  // valorRequerimento must not be null. For example, "12.5" is parsed and formatted as
	  // "12.50"; in a locale using a comma it comes out as "12,50", and the replace turns it back
	  // into "12.50". "0" is kept as is.
	  if (!valorRequerimento.equals("0")) {
		  //formata o valor do requerimento para que seja do tipo x.xx
		  DecimalFormat df = new DecimalFormat("0.00");
		  Double valor = Double.parseDouble(valorRequerimento);
		  this.valorRequerimento = df.format(valor).replace(',', '.');
	  }


	  // The request is created only on the first call. Later calls keep its date, profile,
	  // identity and value, and only refresh the request type and the document list, so a new
	  // amount does not reach the existing request.
	  if (requerimento == null) {
		  requerimento = new Requerimento();
		  requerimento.setDateRequerimento(new Date());
		  requerimento.setPerfil(getPerfilActivo());

		  // For example, "12.50" becomes BigDecimal 12.50 and "0" becomes BigDecimal 0.
		  if (this.valorRequerimento != null)
			  requerimento.setValor(new BigDecimal(this.valorRequerimento.replace(',', '.')));

		  // The constant comes first, so a null profile falls to the teacher branch, which needs
		  // docente to be set.
		  if(("A").equals(this.getPerfilActivo())){
			  requerimento.setIndividuo(getAluno().getIndividuo());
			  requerimento.setCodePerfil(getAluno().getIdAluno()); // Número do aluno

		  }else {
			  requerimento.setIndividuo(getDocente().getIndividuo());
			  requerimento.setCodePerfil(getDocente().getIdFuncionario());// IdFuncionario do docente
		  }
	  }
	//Preencher o requerimento
	  requerimento.setTableRequerimento( getSiges().getDocumentos().getTableRequerimentoDataSet().get(codeRequerimento.toString()));

	//Preencher os documentos envolvidos no requerimento
	  @SuppressWarnings("boxing")
	Query<TableRequerimentoDocs> query = getSiges().getDocumentos().getTableRequerimentoDocsDataSet().query();
	  // Selects only the document types linked to this request type's code.
	  query.equals(TableRequerimentoDocs.FK().tableRequerimento().CODEREQUERIMENTO(), codeRequerimento.toString());

	  List<RequerimentoDocs> dataDocs = new ArrayList<RequerimentoDocs>();

	  // Each document type is wrapped in a new, empty RequerimentoDocs; an empty query result
	  // gives an empty list.
	  for (TableRequerimentoDocs docs : query.asList()){
		  RequerimentoDocs reqDoc = new RequerimentoDocs();
		  reqDoc.setTableRequerimentoDocs(docs);
		  dataDocs.add(reqDoc);
	  }
	  // Replaces any previous document list entirely, with entries keyed by IDREQTODOCS.
	  this.requerimentoDocs = new ListDataSet<RequerimentoDocs>(RequerimentoDocs.class, RequerimentoDocs.FK().tableRequerimentoDocs().IDREQTODOCS(), dataDocs);

	  return this;
	}

}
