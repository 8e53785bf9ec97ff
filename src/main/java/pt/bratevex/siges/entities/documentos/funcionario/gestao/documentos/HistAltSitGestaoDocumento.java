/*
 * Stage showing the history of situation changes for one document request. The request number
 * lives in session scope. If it is missing, execute sends the user back to GestaoDocumentos.
 * Otherwise the view asks over AJAX for a grid of HistAltSitDoc rows belonging to that request.
 * Each row carries the previous and new situation codes and descriptions, sorted oldest first. A
 * formatted date column is always added, and a column naming who made the change is added only
 * when DocumentosConfiguration enables it. The same setting is exposed to the view through a
 * getter.
 */
package pt.bratevex.siges.entities.documentos.funcionario.gestao.documentos;

import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.InjectParameterErrors;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.siges.InjectSIGES;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.objects.parameters.ParameterScope;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrors;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.Sort;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseGrid;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.TooManyContextParamsException;
import pt.bratevex.dif.rules.exceptions.flow.FlowException;
import pt.bratevex.siges.entities.documentos.funcionario.gestao.documentos.calcfields.DataAltSitDocCalcField;
import pt.bratevex.siges.entities.documentos.funcionario.gestao.documentos.calcfields.NomeAltSitDocCalcField;
import pt.bratevex.siges.model.ISIGESInstance;
import pt.bratevex.siges.model.data.documentos.HistAltSitDoc;
import pt.bratevex.siges.model.rules.documentos.config.DocumentosConfiguration;
import pt.bratevex.utils.config.ConfigurationException;

@StageDefinition(
		name 		= "Histórico de alteração da situação da requisição do documento",
		service		= "GestaoDocumentosService"
)
@View(target = "documentosnet/bo/documentos/histAltSitGestaoDocumento.jsp")
public class HistAltSitGestaoDocumento {

	@Context
	protected IDIFContext context;

	/**
	 * Session scope lets the value survive between requests, so the AJAX grid call sees the number
	 * chosen earlier.
	 */
	@Parameter(scope = ParameterScope.SESSION)
	protected Long numberRequisicao;

	@InjectMessages
	Map<String, String> messages;

	@InjectParameterErrors
	ParameterErrors parameterErrors;

	@InjectSIGES
	ISIGESInstance siges;

	@Execute
	public void execute() throws TooManyContextParamsException, MissingContextException, FlowException, DataSetException {
		// With no request selected there is nothing to show, so the user is sent back to the
		// staff's search.
		if (this.numberRequisicao == null) {
			context.redirectTo(GestaoDocumentos.class.getCanonicalName());
		}
	}

	@OnAJAX("histAltSitDoc")
	public IJSONResponse getHistAltSitDoc() throws DataSetException, ConfigurationException {
		// The check is repeated here because AJAX calls can arrive without execute having set a
		// request number.
		if (this.numberRequisicao != null) {
			// The first two names are direct columns. The other four follow the previous-situation
			// and new-situation foreign keys to each situation's code and description.
			String[] fields = new String[] { "id", "dateAlteracao", HistAltSitDoc.FK().tableSituacaoRequisicaoByCdSitAnt().CODESITUACAOREQUISICAO(),
					HistAltSitDoc.FK().tableSituacaoRequisicaoByCdSitAnt().DESCRICAO(), HistAltSitDoc.FK().tableSituacaoRequisicaoByCdSitNova().CODESITUACAOREQUISICAO(),
					HistAltSitDoc.FK().tableSituacaoRequisicaoByCdSitNova().DESCRICAO() };

			JSONResponseDataSetGrid<HistAltSitDoc> response = new JSONResponseDataSetGrid<HistAltSitDoc>(siges.getDocumentos().getHistAltSitDocDataSet(), fields);
			// The filter value must be text, so the number is converted. For request 42, only rows
			// whose linked request number equals "42" are returned.
			response.addFilter(new Filter(HistAltSitDoc.FK().requisicaoDocumentos().NUMBERREQUISICAO(), FilterType.EQUALS, this.numberRequisicao.toString()));

			response.addCalculatedField("dataCalc", new DataAltSitDocCalcField());
			// The configuration is read on each call, so a change to the flag takes effect on the
			// next grid request.
			if (DocumentosConfiguration.getInstance().getMostraFuncionarioAlterouHistoricoAlteracoes()) {
				response.addCalculatedField("nomeCalc", new NomeAltSitDocCalcField(siges, this.messages));
			}
			// Applies only as the default, when the grid request names no other sort.
			response.addDefaultSort(new Sort(SortMode.ASCENDING, "dateAlteracao"));
			return response;
		}
		// An empty grid is returned rather than an error when no request is selected.
		return new JSONResponseGrid();
	}

	/**
	 * Reads the same configuration flag that decides, in getHistAltSitDoc, whether nomeCalc is
	 * added. The flag is read anew on every call.
	 */
	public Boolean getMostraFuncionarioAlterou() throws ConfigurationException {
		return DocumentosConfiguration.getInstance().getMostraFuncionarioAlterouHistoricoAlteracoes();
	}

	public Long getNumberRequisicao() {
		return numberRequisicao;
	}
}
