/*
 * Base class for staff document-management stages, holding the injected context, parameter errors,
 * rules manager and SIGES instance they share. Subclasses reach the document workflow through
 * getDocumentosFlow, which builds one DocumentosFlow per stage instance on first use, keyed on the
 * cd_funcionario context value. An AJAX handler feeds an employee combo box, and two getters
 * expose whether the current user certifies or supervises documents. Both getters go through the
 * flow's rules object.
 */
package pt.bratevex.siges.entities.documentos.funcionario.gestao;

import com.google.inject.Inject;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.parameter.InjectParameterErrors;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.siges.InjectSIGES;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrors;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetComboBox;
import pt.bratevex.dif.rules.RulesManager;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.TooManyContextParamsException;
import pt.bratevex.dif.rules.exceptions.flow.FlowException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;
import pt.bratevex.siges.model.ISIGESInstance;
import pt.bratevex.siges.model.data.csp.Funcionarios;
import pt.bratevex.siges.model.rules.documentos.DocumentosFlow;
import pt.bratevex.utils.common.StringUtils;

public abstract class AbstractGestaoDocumentos {
	
	@Context
	protected IDIFContext context;

	@InjectParameterErrors
	protected ParameterErrors errors;
	
	/**
	 * When non-empty, this value is passed unchanged as the IN filter value that narrows the
	 * employee combo box.
	 */
	@Parameter
	protected String funcionariosPodemTomarPosse;	
	
	@Inject
	protected RulesManager rulesManager;

	@InjectSIGES
	protected ISIGESInstance siges;
	
	private DocumentosFlow documentosFlow;
	
	/**
	 * Lazily creates the flow and caches it for the stage instance. A failed creation leaves the
	 * field null, so a later call retries.
	 */
	protected DocumentosFlow getDocumentosFlow() throws TooManyContextParamsException, MissingContextException, FlowException {

		if (documentosFlow == null) {
			documentosFlow = DocumentosFlow.getInstance(this.siges, this.context, "cd_funcionario");
		}

		return documentosFlow;
	}
	
	/**
	 * Lists employees for a combo box, labelled by the linked individual's full name. Only active,
	 * non-teaching staff appear.
	 */
	@OnAJAX ("funcionarios")
	public IJSONResponse getFuncionarios() throws DataSetException
	{

		JSONResponseDataSetComboBox<Funcionarios> response = new JSONResponseDataSetComboBox<Funcionarios> (
				siges.getCSP().getFuncionariosDataSet(), 
				Funcionarios.FK().individuo().NAMECOMPLETO());
		response.addFilter(new Filter("activo", FilterType.EQUALS, "S"));
		response.addFilter(new Filter("docente", FilterType.EQUALS, "N"));
		// An empty or missing list adds no restriction; any other value limits the result to those
		// employee codes.
		if (StringUtils.isNotEmpty(funcionariosPodemTomarPosse))
		{
			response.addFilter(new Filter("codeFuncionario", FilterType.IN, funcionariosPodemTomarPosse));
		}
		return response;
	}
	
	/**
	 * Asks the rules object held by the shared flow whether the current user is a document
	 * certifier.
	 */
	public boolean getIsCertificadorDocumentos() throws IdentityManagerException, TooManyContextParamsException, MissingContextException, RuleGroupException, FlowException{
		return getDocumentosFlow().getDocumentosRules().isCertificadorDocumentos();
	}
	
	public boolean getIsSupervisorDocumentos() throws IdentityManagerException, TooManyContextParamsException, MissingContextException, RuleGroupException, FlowException{
		return getDocumentosFlow().getDocumentosRules().isSupervisorDocumentos();
	}
}
