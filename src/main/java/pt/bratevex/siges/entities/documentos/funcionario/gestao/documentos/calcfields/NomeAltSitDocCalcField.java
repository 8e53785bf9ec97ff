/*
 * Renders who made a change in a document's history, as a message label followed by the person's
 * full name. A staff member is shown in preference to a student, and the value is null when
 * neither is set. A transaction is opened when none is active, and only that one is committed.
 */
package pt.bratevex.siges.entities.documentos.funcionario.gestao.documentos.calcfields;

import java.util.Map;

import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.siges.model.ISIGESInstance;
import pt.bratevex.siges.model.data.cse.Alunos;
import pt.bratevex.siges.model.data.csp.Funcionarios;
import pt.bratevex.siges.model.data.documentos.HistAltSitDoc;

public class NomeAltSitDocCalcField extends AbstractCalcField {

	Map<String, String> messages;
	ISIGESInstance siges;

	public NomeAltSitDocCalcField(ISIGESInstance siges, Map<String, String> messages) {
		this.siges = siges;
		this.messages = messages;
	}

	@Override
	public String getOrderByField() {
		return null;
	}

	@Override
	public String getValue(Object record, String calcFieldID) {
		String result = null;

		HistAltSitDoc histAltSitDoc = (HistAltSitDoc)record;
		try {
			
			// Remembers whether the caller already had a transaction, so only a transaction begun
			// here gets committed.
			boolean isActive = siges.getSession().getTransaction().isActive();
			
			if (!isActive) {
				siges.getSession().beginTransaction();
			}
			
			if(histAltSitDoc.getFuncionarios() != null) {
				// The staff member is fetched again by code to reach the related individual's full
				// name.
				Funcionarios funcionario = siges.getCSP().getFuncionariosDataSet().get(histAltSitDoc.getFuncionarios().getCodeFuncionario().toString());

				result = messages.get("funcionario") + ": " + funcionario.getIndividuo().getNameCompleto();
			
			} else if(histAltSitDoc.getAlunos() != null) {
				// Students are keyed by course and student code together, so both filters are
				// needed to match a single row.
				Query<Alunos> query = siges.getCSE().getAlunosDataSet().query();
				query.addFilter(new Filter(Alunos.FK().id().CODECURSO(), FilterType.EQUALS, histAltSitDoc.getAlunos().getId().getCodeCurso().toString()));
				query.addFilter(new Filter(Alunos.FK().id().CODEALUNO(), FilterType.EQUALS, histAltSitDoc.getAlunos().getId().getCodeAluno().toString()));
				Alunos alunos = query.singleValue();
				
				result = messages.get("aluno") + ": " + alunos.getIndividuo().getNameCompleto();
			}
			
			// A transaction that was already active is left for its owner to commit.
			if (!isActive) {
				siges.getSession().getTransaction().commit();
			}
			

		} catch(DataSetException e) {
			// A data-set error is printed, and whatever result was set before it is returned,
			// possibly null.
			e.printStackTrace();
		}

		return result;
	}

}
