/*
 * Shows the history of situation changes for one document request, whose number is held in a
 * session-scoped parameter. When the stage is entered, execute sends the user back to the search
 * stage if there is no request number. For a user whose preferences mark them as a student, it
 * also redirects unless the request's order belongs to that student's individual. The AJAX handler
 * getHistAltSitDoc then fills the grid, filtered by the request number and, when a student record
 * is injected, by that student's individual id. The two getters expose the request number and the
 * employee-name configuration flag.
 */
package pt.bratevex.siges.entities.documentos.aluno.listadocumentos;

import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.InjectParameterErrors;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.siges.InjectAluno;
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
import pt.bratevex.siges.SIGESException;
import pt.bratevex.siges.entities.documentos.aluno.listadocumentos.calcfields.DataAltSitDocCalcField;
import pt.bratevex.siges.entities.documentos.aluno.listadocumentos.calcfields.NomeAltSitDocCalcField;
import pt.bratevex.siges.model.ISIGESInstance;
import pt.bratevex.siges.model.data.documentos.HistAltSitDoc;
import pt.bratevex.siges.model.data.documentos.PedidoRequisicoes;
import pt.bratevex.siges.model.rules.documentos.config.DocumentosConfiguration;
import pt.bratevex.siges.users.AlunoUser;
import pt.bratevex.siges.users.preferences.NetpaPreferences;
import pt.bratevex.siges.users.preferences.NetpaUserPreferences;
import pt.bratevex.siges.users.preferences.NetpaUserPreferencesException;
import pt.bratevex.utils.config.ConfigurationException;

/**
 * Belongs to the same PesquisaDocumentosService as the search stage it redirects back to.
 */
@StageDefinition(name = "Histórico de alteração da situação da requisição do documento", service = "PesquisaDocumentosService")
@View(target = "documentosnet/aluno/documentos/histAltSitDocumento.jsp")
public class HistAltSitDocumento {

	@Context
	protected IDIFContext context;

	/**
	 * Session scope keeps the request number across requests, so both execute and the later AJAX
	 * grid call see the same value; null means no request was chosen.
	 */
	@Parameter(scope = ParameterScope.SESSION)
	protected Long numberRequisicao;

	/**
	 * May be null or hold no student record, so each use checks both before reading the individual
	 * id.
	 */
	@InjectAluno
	protected AlunoUser aluno;

	/**
	 * Passed to NomeAltSitDocCalcField when the employee-name column is enabled.
	 */
	@InjectMessages
	Map<String, String> messages;

	@InjectParameterErrors
	ParameterErrors parameterErrors;

	@InjectSIGES
	ISIGESInstance siges;

	@Execute
	public void execute() throws TooManyContextParamsException,
			MissingContextException, FlowException, DataSetException,
			NetpaUserPreferencesException, SIGESException, ConfigurationException {

		// Without a request number there is nothing to show, so the user returns to the search
		// stage.
		if (numberRequisicao == null) {
			context.redirectTo(PesquisaDocumentos.class.getSimpleName());
		} else {			
			// The ownership check below runs only when these preferences report a student; for
			// other users execute does nothing more.
			NetpaPreferences netpaPreferences = NetpaUserPreferences
					.getUserPreferences(context);
			// A student may only see the history of his own requests
			if (netpaPreferences.isAluno() && aluno != null
					&& aluno.getAluno() != null) {
				// Finds the order that owns the request by going through its
				// requisicaoDocumentoses link and comparing NUMBERREQUISICAO with the number as a
				// string.
				PedidoRequisicoes pedidoRequisicoes = siges.getDocumentos()
						.getPedidoRequisicoesDataSet()
						.query()
						.equals(
								PedidoRequisicoes.FK().requisicaoDocumentoses()
										.NUMBERREQUISICAO(),
								numberRequisicao.toString()).singleValue();
				// Redirects when no order is found, when the order has no individual, or when it
				// belongs to someone else; e.g. a student with individual 10 opening a request
				// whose order has individual 12 is sent back to the search.
				if (pedidoRequisicoes == null ||
						pedidoRequisicoes.getIndividuoId() == null ||
						!aluno.getAluno().getIndividuoId().equals(pedidoRequisicoes.getIndividuoId())) {
					context.redirectTo(PesquisaDocumentos.class.getSimpleName());
				}
			}
		}
	}

	@OnAJAX("histAltSitDoc")
	public IJSONResponse getHistAltSitDoc() throws DataSetException,
			ConfigurationException {

		// With no request number, an empty JSONResponseGrid is returned instead of building a grid
		// over the history dataset.
		if (numberRequisicao != null) {
			// Columns are the id, the change date, and the code and description of both the
			// previous situation (CdSitAnt) and the new one (CdSitNova), each reached through its
			// foreign key.
			String[] valuesArray = new String[]{"id", "dateAlteracao",
					HistAltSitDoc.FK().tableSituacaoRequisicaoByCdSitAnt()
							.CODESITUACAOREQUISICAO(),
					HistAltSitDoc.FK().tableSituacaoRequisicaoByCdSitAnt()
							.DESCRICAO(),
					HistAltSitDoc.FK().tableSituacaoRequisicaoByCdSitNova()
							.CODESITUACAOREQUISICAO(),
					HistAltSitDoc.FK().tableSituacaoRequisicaoByCdSitNova()
							.DESCRICAO()
							};

			JSONResponseDataSetGrid<HistAltSitDoc> response = new JSONResponseDataSetGrid<HistAltSitDoc>(
					siges.getDocumentos().getHistAltSitDocDataSet(),
					valuesArray);

			// All four REST action flags are false and no handler is given; the history is only
			// read here.
			response.setHandleRESTActions(false, false, false, false, null);
			// Limits rows to the changes of the chosen request; the filter value is the number as
			// a string.
			response.addFilter(new Filter(HistAltSitDoc.FK().requisicaoDocumentos()
					.NUMBERREQUISICAO(), FilterType.EQUALS, numberRequisicao
					.toString()));
			// A student may only see the history of his own requests
			if (aluno != null && aluno.getAluno() != null) {
				// Unlike execute, this filter depends only on an injected student record and not
				// on the preferences' isAluno flag. It goes through request, order and individual,
				// so a known request number still yields no rows for another person's request.
				response.addFilter(new Filter(HistAltSitDoc.FK().requisicaoDocumentos()
						.pedidoRequisicoes().individuo().IDINDIVIDUO(), FilterType.EQUALS,
						aluno.getAluno().getIndividuoId().toString()));
			}
			response.addCalculatedField("dataCalc",
					new DataAltSitDocCalcField());
			// The employee-name column is added only when configuration enables it;
			// getMostraFuncionarioAlterou exposes the same flag.
			if (DocumentosConfiguration.getInstance()
					.getMostraFuncionarioAlterouHistoricoAlteracoes()) {
				response.addCalculatedField("nomeCalc",
						new NomeAltSitDocCalcField(siges, messages));
			}
			// Oldest change first by dateAlteracao when no other sort applies.
			response.addDefaultSort(new Sort(SortMode.ASCENDING, "dateAlteracao"));
			return response;
		}
		return new JSONResponseGrid();
	}

	/**
	 * Returns the same configuration flag that decides whether the nomeCalc column is added.
	 */
	public Boolean getMostraFuncionarioAlterou() throws ConfigurationException {
		return DocumentosConfiguration.getInstance()
				.getMostraFuncionarioAlterouHistoricoAlteracoes();
	}

	public Long getNumberRequisicao() {
		return numberRequisicao;
	}
}
