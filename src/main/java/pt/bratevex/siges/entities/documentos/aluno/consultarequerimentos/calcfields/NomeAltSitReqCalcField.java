/*
 * Names the person behind a request-status change by finding the employee, student or teacher
 * linked to the history record. It returns a label from the messages map followed by that person's
 * full name. The checks run in a fixed order (employee, then student, then teacher), so only the
 * first non-null link is used; if none is set, the result is null. The lookups run inside a
 * session transaction that this method opens and closes only when none was already active.
 */
package pt.bratevex.siges.entities.documentos.aluno.consultarequerimentos.calcfields;

import java.util.Map;

import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.siges.model.ISIGESInstance;
import pt.bratevex.siges.model.data.cse.Alunos;
import pt.bratevex.siges.model.data.csp.Funcionarios;
import pt.bratevex.siges.model.data.documentos.HistAltSitReq;

public class NomeAltSitReqCalcField extends AbstractCalcField {

	Map<String, String> messages;
	
	ISIGESInstance siges;
	
	public NomeAltSitReqCalcField(ISIGESInstance siges, Map<String, String> messages) {
		this.siges = siges;
		this.messages = messages;
	}
	
	@Override
	public String getOrderByField() {
		return null;
	}

	@Override
	public String getValue(Object record, String CalcFieldID) {
		
		String result = null;
		
		HistAltSitReq histAltSitReq = (HistAltSitReq) record;
		
		// Records whether a caller already owns the transaction, so the later commit or rollback
		// only touches a transaction this method began.
		boolean isActive = siges.getSession().getTransaction().isActive();
		
		try {		
						
			if (!isActive) {
				siges.getSession().beginTransaction();
			}
			
			// Se o histAltSitReq é feito pelo funcionario, adiciona o nome do funcionario
			if (histAltSitReq.getFuncionariosByCdFuncionario()!=null) {
				
				// The employee is fetched by its code, converted to a string key.
				Funcionarios funcionario = siges.getCSP().getFuncionariosDataSet().get(histAltSitReq.getFuncionariosByCdFuncionario().getCodeFuncionario().toString());
				result = messages.get("funcionario") + ": " + funcionario.getIndividuo().getNameCompleto();
				
			// Senao é do proprio aluno o histAltSitReq
			} else if (histAltSitReq.getAlunos()!=null) {
				
				// Students are matched on both course code and student code, the two parts of
				// their id.
				Query<Alunos> query = siges.getCSE().getAlunosDataSet().query();
				query.addFilter(new Filter(Alunos.FK().id().CODECURSO(), FilterType.EQUALS, histAltSitReq.getAlunos().getId().getCodeCurso().toString()));
				query.addFilter(new Filter(Alunos.FK().id().CODEALUNO(), FilterType.EQUALS, histAltSitReq.getAlunos().getId().getCodeAluno().toString()));
				Alunos alunos = query.singleValue();
				// TODO: Verificar a existencia do aluno
				result = messages.get("aluno") + ": " + alunos.getIndividuo().getNameCompleto();
				
			// Ou dum docente
			} else if (histAltSitReq.getFuncionariosByCdDocente()!=null) {
				
				// Teachers are also looked up in the employees data set, keyed by the teacher's
				// employee code.
				Funcionarios docentes = siges.getCSP().getFuncionariosDataSet().get(histAltSitReq.getFuncionariosByCdDocente().getCodeFuncionario().toString());
				// TODO: Verificar a existencia do docente
				result = messages.get("docente") + ": " + docentes.getIndividuo().getNameCompleto();
				
			}
			
			if (!isActive) {
				siges.getSession().getTransaction().commit();
			}
			
		} catch (DataSetException e) {
			// On a data error, a transaction opened here is rolled back and null is returned.
			if (!isActive) {
				siges.getSession().getTransaction().rollback();
			}
			e.printStackTrace();
		}
		
		return result;
	}

}
