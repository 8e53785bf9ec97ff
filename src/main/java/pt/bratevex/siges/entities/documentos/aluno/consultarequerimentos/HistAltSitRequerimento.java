/*
 * Shows the history of situation changes for the request selected in session by idRequerimento.
 * execute only sends the user back to the ConsultaRequerimentos stage when no request is selected.
 * The view then loads the histAltSitReq AJAX grid, which lists each recorded change with a
 * formatted date and the codes and descriptions of two situations, ordered by change date. A
 * DocumentosConfiguration flag decides whether the grid also carries a name column.
 * getMostraFuncionarioAlterou exposes the same flag, so the view's columns can match the grid.
 */
package pt.bratevex.siges.entities.documentos.aluno.consultarequerimentos;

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
import pt.bratevex.siges.entities.documentos.aluno.consultarequerimentos.calcfields.DataAltSitReqCalcField;
import pt.bratevex.siges.entities.documentos.aluno.consultarequerimentos.calcfields.NomeAltSitReqCalcField;
import pt.bratevex.siges.model.ISIGESInstance;
import pt.bratevex.siges.model.data.documentos.HistAltSitReq;
import pt.bratevex.siges.model.rules.documentos.config.DocumentosConfiguration;
import pt.bratevex.utils.config.ConfigurationException;

@StageDefinition(name = "Histórico de alteração da situação do requerimento", service = "ConsultaRequerimentosService")
@View(target = "documentosnet/aluno/requerimentos/HistAltSitRequerimento.jsp")
public class HistAltSitRequerimento {

	@Context
	protected IDIFContext				context;

	/**
	 * Session scoped; the history query filters on it.
	 */
	@Parameter(scope = ParameterScope.SESSION)
	protected Long						idRequerimento;

	@InjectMessages
	Map<String, String>					messages;

	@InjectParameterErrors
	ParameterErrors						parameterErrors;

	@InjectSIGES
	ISIGESInstance						siges;

	@Execute
	public void execute() throws TooManyContextParamsException, MissingContextException, FlowException, DataSetException {
		// Without a selected request there is no history to show.
		if (idRequerimento == null) {
			context.redirectTo(ConsultaRequerimentos.class.getCanonicalName());
		}
	}

	@OnAJAX("histAltSitReq")
	public IJSONResponse getHistAltSitReq() throws DataSetException, ConfigurationException {
		// With nothing selected, an empty grid is returned instead of the unfiltered history of
		// every request.
		if (idRequerimento != null) {
			// Each row carries the code and description of two situations, read through the
			// tableRequerimentoSitByCdSitAnt and tableRequerimentoSitByCdSitNova joins.
			String[] fields = new String[] {
					"id",
					"dateAlteracao",
					HistAltSitReq.FK().tableRequerimentoSitByCdSitAnt().CODESITUACAO(),
					HistAltSitReq.FK().tableRequerimentoSitByCdSitAnt().DESCSITUACAO(),
					HistAltSitReq.FK().tableRequerimentoSitByCdSitNova().CODESITUACAO(),
					HistAltSitReq.FK().tableRequerimentoSitByCdSitNova().DESCSITUACAO() };

			JSONResponseDataSetGrid<HistAltSitReq> response =
					new JSONResponseDataSetGrid<HistAltSitReq>(siges.getDocumentos().getHistAltSitReqDataSet(),
							fields);
			response.setHandleRESTActions(true, false, false, false, null);

			response.addFilter(new Filter(HistAltSitReq.FK().requerimento().IDREQUERIMENTO(), FilterType.EQUALS,
					idRequerimento.toString()));

			response.addCalculatedField("dataCalc", new DataAltSitReqCalcField());
			// The name column is added only when the configuration flag is on. Building it needs
			// the SIGES instance and the messages.
			if (DocumentosConfiguration.getInstance().getMostraFuncionarioAlterouHistoricoAlteracoes()) {
				response.addCalculatedField("nomeCalc", new NomeAltSitReqCalcField(siges, this.messages));

			}

			// Oldest change first, by dateAlteracao.
			response.addDefaultSort(new Sort(SortMode.ASCENDING, "dateAlteracao"));

			return response;
		}

		return new JSONResponseGrid();
	}

	/**
	 * Reads the same flag as getHistAltSitReq, so the view can hide the name column exactly when
	 * the grid has no nomeCalc field.
	 */
	public Boolean getMostraFuncionarioAlterou() throws ConfigurationException {
		return DocumentosConfiguration.getInstance().getMostraFuncionarioAlterouHistoricoAlteracoes();
	}

	public Long getRequerimentoId() {
		return this.idRequerimento;
	}
}
