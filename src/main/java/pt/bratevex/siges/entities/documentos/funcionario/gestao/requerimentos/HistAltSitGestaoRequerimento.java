/*
 * Backs the stage that shows how the situation of a single request changed over time, using a
 * request id held in the session. On execute the stage sends the user to the GestaoRequerimentos
 * stage when no id is set. The AJAX handler registered as histAltSitReq builds a grid response
 * over the history dataset, filtered by that id and sorted by change date. The response adds a
 * calculated date column and, when the documents configuration allows it, a column naming who made
 * the change. The getters give the view the same configuration flag and the current request id.
 */
package pt.bratevex.siges.entities.documentos.funcionario.gestao.requerimentos;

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
import pt.bratevex.siges.entities.documentos.funcionario.gestao.requerimentos.calcfields.DataAltSitReqCalcField;
import pt.bratevex.siges.entities.documentos.aluno.consultarequerimentos.calcfields.NomeAltSitReqCalcField;
import pt.bratevex.siges.model.ISIGESInstance;
import pt.bratevex.siges.model.data.documentos.HistAltSitReq;
import pt.bratevex.siges.model.rules.documentos.config.DocumentosConfiguration;
import pt.bratevex.utils.config.ConfigurationException;

/**
 * Histórico de alteração da situação do requerimento
 */
@StageDefinition(
	name = "Histórico de alteração da situação do requerimento",
	service = "GestaoRequerimentosService"
)
@View(
	target = "documentosnet/bo/requerimentos/histAltSitGestaoRequerimento.jsp"
)
public class HistAltSitGestaoRequerimento {

	@Context
	protected IDIFContext	context;
	
	/**
	 * Session scope lets the id set by an earlier stage outlive the current request, so both
	 * execute and the AJAX handler can read it; null means no request has been chosen.
	 */
	@Parameter(
		scope = ParameterScope.SESSION
	)
	protected Long			idRequerimento;

	@InjectMessages
	Map<String, String>		messages;
	
	@InjectParameterErrors
	ParameterErrors			parameterErrors;
	
	@InjectSIGES
	ISIGESInstance siges;
	

	@Execute
	public void execute() throws TooManyContextParamsException, MissingContextException, FlowException, DataSetException {
		// With no request id there is nothing to list, so control goes back to the request
		// management stage.
		if (idRequerimento == null) {
			context.redirectTo(GestaoRequerimentos.class.getCanonicalName());
		}
	}


	@OnAJAX(
		"histAltSitReq"
	)
	public IJSONResponse getHistAltSitReq() throws DataSetException, ConfigurationException {

		// Without an id an empty grid is returned, rather than the unfiltered dataset, which would
		// mix the history of every request.
		if (idRequerimento != null) {
			// Besides id and date, the grid carries the code and description of both the previous
			// and the new situation, reached through the two foreign keys to the situation table.
			String[] fields = new String[] {
					"id",
					"dateAlteracao",
					HistAltSitReq.FK().tableRequerimentoSitByCdSitAnt().CODESITUACAO(),
					HistAltSitReq.FK().tableRequerimentoSitByCdSitAnt().DESCSITUACAO(),
					HistAltSitReq.FK().tableRequerimentoSitByCdSitNova().CODESITUACAO(),
					HistAltSitReq.FK().tableRequerimentoSitByCdSitNova().DESCSITUACAO()
				};
			
			JSONResponseDataSetGrid<HistAltSitReq>  response = new JSONResponseDataSetGrid<HistAltSitReq>(siges.getDocumentos().getHistAltSitReqDataSet(), fields);
			
			response.setHandleRESTActions(true, false, false, false, null);
			// The filter value is the id as text, so id 42 becomes the string "42" matched against
			// the request foreign key.
			response.addFilter(new Filter(HistAltSitReq.FK().requerimento().IDREQUERIMENTO(), FilterType.EQUALS, idRequerimento.toString()));
			response.addCalculatedField("dataCalc", new DataAltSitReqCalcField());
			
			// The nomeCalc column exists only when this flag is true, and
			// getMostraFuncionarioAlterou reads the same flag so the view can match its columns to
			// the response.
			if (DocumentosConfiguration.getInstance().getMostraFuncionarioAlterouHistoricoAlteracoes()) {
				response.addCalculatedField("nomeCalc", new NomeAltSitReqCalcField(siges, messages));
			}
			
			// Ascending order lists the oldest change first, giving the sequence of situations as
			// it happened.
			response.addDefaultSort(new Sort(SortMode.ASCENDING, "dateAlteracao"));
	
			return response;
			
		} else {
			return new JSONResponseGrid();
		}
	}
	
	
	/**
	 * Exposes the same configuration flag the AJAX handler checks, so the page and the grid data
	 * agree on whether the name column appears.
	 */
	public Boolean getMostraFuncionarioAlterou() throws ConfigurationException {
		return DocumentosConfiguration.getInstance().getMostraFuncionarioAlterouHistoricoAlteracoes();
	}
	

	/**
	 * @return idRequerimento
	 */
	public Long getRequerimentoId() {
		return idRequerimento;
	}
}
