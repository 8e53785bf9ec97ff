/*
 * Supplies the student identity shown in a request grid column, built from a Requerimento record
 * for the inherited student calculated field. getAlunoData fills in the individual's id and name
 * and, when present, the current account number. For requests whose profile is "A", it also looks
 * up the student whose idAluno equals the request's profile code and adds that student's id. The
 * column sorts by the individual's name.
 */
package pt.bratevex.siges.entities.documentos.funcionario.gestao.requerimentos.calcfields;

import pt.bratevex.dif.controller.interfaces.IDIFSession;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.siges.entities.calcfields.AbstractInfoAlunoCalcField;
import pt.bratevex.siges.entities.calcfields.AlunoIdentifier;
import pt.bratevex.siges.model.ISIGESInstance;
import pt.bratevex.siges.model.data.cse.Alunos;
import pt.bratevex.siges.model.data.documentos.Requerimento;

public class InfoAlunoCalcField extends AbstractInfoAlunoCalcField {
	
	protected ISIGESInstance siges;

	
	/**
	 * Default constructor
	 * 
	 * @param session the DIF session
	 * @param siges	the SIGES instance
	 */
	public InfoAlunoCalcField(IDIFSession session, ISIGESInstance siges) {
		super(session);
		this.siges = siges;
	}
	
	
	@Override
	public AlunoIdentifier getAlunoData(Object record) {
		Requerimento      requerimento = (Requerimento) record;
		// The first two constructor values start as null; only the individual's id is known up
		// front, and the student id may be set further down.
		AlunoIdentifier   identifier = new AlunoIdentifier(null, null, requerimento.getIndividuo().getIdIndividuo());
		
		identifier.setNome(requerimento.getIndividuo().getNome());
		
		// A request may have no current account, in which case the account number stays unset.
		if (requerimento.getContascorrentes() != null) {
			identifier.setNumberContaCorrente(requerimento.getContascorrentes().getNumberConta());
		}
		
		// Only for profile "A" is the profile code treated as an idAluno, so other profiles never
		// query the student dataset.
		if ("A".equals(requerimento.getPerfil())) {
			Query<Alunos>   query = this.siges.getCSE().getAlunosDataSet().query();
			
			try {
				query.addFilter(new Filter("idAluno", FilterType.EQUALS, requerimento.getCodePerfil().toString()));
				
				Alunos   aluno = query.singleValue();
				
				identifier.setAlunoID(aluno.getId());
			} catch (DataSetException e) {
				e.printStackTrace();
			}
		}
		
		return identifier;
	}

	
	/**
	 * Sorting on the individual's name makes the column order by requester name rather than by a
	 * computed value.
	 */
	@Override
	public String getOrderByField() {
		return Requerimento.FK().individuo().NOME();
	}

}
