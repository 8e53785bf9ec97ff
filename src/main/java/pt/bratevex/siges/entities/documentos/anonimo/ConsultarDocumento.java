/*
 * Anonymous stage that checks a PIN and token pair against the document rules and reports the
 * outcome to the consultarDocumento view. The initial execute publishes a stage result. A form
 * submit re-publishes the token, asks DocumentosRules whether the pair is valid and, on success,
 * adds the expiry date and the matching document request as stage results. On failure it adds an
 * error message instead. The rules object is created lazily from the injected SIGES instance and
 * context and reused for the rest of the stage instance.
 */
package pt.bratevex.siges.entities.documentos.anonimo;

import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnSubmit;
import pt.bratevex.dif.dem.annotations.siges.InjectSIGES;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.TooManyContextParamsException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;
import pt.bratevex.dif.rules.objects.rules.RuleResult;
import pt.bratevex.siges.model.ISIGESInstance;
import pt.bratevex.siges.model.rules.documentos.DocumentosRules;

@StageDefinition(
		name = "Consultar Documento",
		service = "ConsultaDocumentosService"
)

@View(target = "documentosnet/anonimo/consultarDocumento.jsp")
public class ConsultarDocumento {

	@Context
	protected IDIFContext context;

	@Parameter
	protected String pin;
	
	@Parameter
	protected String token;
	
	@Parameter
	protected String vp;
	
	@InjectSIGES
	ISIGESInstance siges;	
	
	@InjectMessages
	Map<String, String> stageMessages;
	
	/**
	 * Stays null until getDocumentosRules first runs; it is not meant to be read directly.
	 */
	private DocumentosRules documentosRules = null;
	
	@Execute
	public void execute(){
		context.addStageResult("token", this.vp );
	}

	/**
	 * Creates the rules object on first use and returns the same one afterwards, so onSubmit's two
	 * calls share one instance. If getInstance throws, the field stays null and the next call
	 * tries again.
	 */
	protected DocumentosRules getDocumentosRules() throws TooManyContextParamsException, MissingContextException, RuleGroupException {

		if (documentosRules == null) {
			documentosRules = DocumentosRules.getInstance(this.siges, this.context, "");
		}
		return documentosRules;
	}
	
	public String getToken(){
		return this.token;
	}
	
	@OnSubmit("submitForm")
	public void onSubmit() throws TooManyContextParamsException, MissingContextException, DataSetException, RuleGroupException {

		
		// Added before validation, so the view receives the submitted token whether or not the
		// check passes.
		this.context.addStageResult("token", this.token);
		
		RuleResult<Map<String, String>> result = getDocumentosRules().isConsultarDocumentoTokenValid(this.pin, this.token);
		
		context.addStageResult("consultarDocumentoTokenValid", result.isSuccess());		
		
		if( result.isSuccess() ) {			
			context.addStageResult("dataExpiracao", result.getResult().get("dataExpiracao"));
			// The rules result carries the request code as a string; Long.valueOf throws
			// NumberFormatException if it is absent or not numeric.
			context.addStageResult("requisicaoDocumento", getDocumentosRules().getRequisicao(Long.valueOf(result.getResult().get("codeRequisicao"))));
		}
		else{
			context.addResultMessage("error", stageMessages.get("codigoinvalidoTitle"), stageMessages.get("codigoinvalidoDesc") );
		}
		
	}
	
}
