/*
 * Grid column naming who made a request status change. It uses the employee when one is set,
 * otherwise the student, prefixed with the localized "funcionario" or "aluno" label. The lookups
 * run in a transaction on the SIGES session. This method opens that transaction only when none is
 * active, and in that case it also commits it or rolls it back, so a caller's transaction is left
 * alone. Data errors are printed and leave the result null.
 */
package pt.bratevex.siges.entities.documentos.aluno.listadocumentos.calcfields;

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

	/**
	 * Source of the session and of the CSP and CSE datasets used for the lookups.
	 */
	ISIGESInstance 	siges;
	Map<String, String> messages;
	
	public NomeAltSitDocCalcField(ISIGESInstance siges, Map<String, String> messages) {
		this.siges 		= siges;
		this.messages 	= messages;
	}

	public String getOrderByField() {
		return null;
	}

	public String getValue(Object record, String calcFieldID) {

		String result = null;
		final HistAltSitDoc histAltSitDoc = (HistAltSitDoc) record;
		// Only open (and later commit) a transaction if none is already active
		final boolean isActive = siges.getSession().getTransaction().isActive();

		try {
			
			if (!isActive)
				siges.getSession().beginTransaction();
			
			if (histAltSitDoc.getFuncionarios() != null) {
				// The employee is fetched by code, as a string, and shown by the full name of the
				// linked individual.
				final Funcionarios funcionario = siges.getCSP().getFuncionariosDataSet().get(histAltSitDoc.getFuncionarios().getCodeFuncionario().toString());
				result = messages.get("funcionario") + ": " + funcionario.getIndividuo().getNameCompleto();
			}
			else if (histAltSitDoc.getAlunos() != null) {
				
				// A student is identified by the pair course code plus student code, so both
				// filters are needed to reach one row.
				final Query<Alunos>		query	= siges.getCSE().getAlunosDataSet().query();
															query.addFilter(new Filter(Alunos.FK().id().CODECURSO(), 
																					   FilterType.EQUALS,
																					   histAltSitDoc.getAlunos().getId().getCodeCurso().toString()));
															query.addFilter(new Filter(Alunos.FK().id().CODEALUNO(), 
																					   FilterType.EQUALS,
																					   histAltSitDoc.getAlunos().getId().getCodeAluno().toString()));
				// Expects exactly one student for that key.
				final Alunos aluno = query.singleValue();
				
				result = messages.get("aluno") + ": "+ aluno.getIndividuo().getNameCompleto();
			}

			// Not reached if a DataSetException is thrown; a transaction opened here is then rolled
			// back below.
			if (!isActive)
				siges.getSession().getTransaction().commit();
		}
		catch (DataSetException e) {
			// Rolls back only a transaction this call opened.
			if (!isActive)
				siges.getSession().getTransaction().rollback();
			e.printStackTrace();
		}

		// Null when the entry has neither employee nor student, or when a lookup failed before a
		// name was set.
		return result;
	}
}
