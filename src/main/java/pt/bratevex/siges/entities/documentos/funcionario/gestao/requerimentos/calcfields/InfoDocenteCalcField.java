/*
 * Supplies the teacher identity shown in a request grid column, built from a Requerimento record
 * for the inherited teacher calculated field. getDocenteData fills in the individual's id and name
 * and, when present, the current account number. For requests whose profile is "D", it also looks
 * up the employee whose idFuncionario equals the request's profile code and records that
 * employee's code as the teacher code. The column sorts by the individual's name.
 */
package pt.bratevex.siges.entities.documentos.funcionario.gestao.requerimentos.calcfields;

import pt.bratevex.dif.controller.interfaces.IDIFSession;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.siges.entities.calcfields.AbstractInfoDocenteCalcField;
import pt.bratevex.siges.entities.calcfields.DocenteIdentifier;
import pt.bratevex.siges.model.ISIGESInstance;
import pt.bratevex.siges.model.data.csp.Funcionarios;
import pt.bratevex.siges.model.data.documentos.Requerimento;

/**
 * Calculated field to show information about the teacher who made a request
 */
public class InfoDocenteCalcField extends AbstractInfoDocenteCalcField {
	
	protected ISIGESInstance siges;

	
	/**
	 * Default constructor
	 */
	public InfoDocenteCalcField(IDIFSession session, ISIGESInstance siges) {
		super(session);
		this.siges = siges;
	}
	
	
	@Override
	public DocenteIdentifier getDocenteData(Object record) {
		Requerimento        requerimento = (Requerimento) record;
		// Only the individual's id is passed at construction; the teacher code is added afterwards
		// when the lookup succeeds.
		DocenteIdentifier   identifier = new DocenteIdentifier(requerimento.getIndividuo().getIdIndividuo());
		
		identifier.setNome(requerimento.getIndividuo().getNome());
		
		// A request may have no current account, in which case the account number stays unset.
		if (requerimento.getContascorrentes() != null) {
			identifier.setNumberContaCorrente(requerimento.getContascorrentes().getNumberConta());
		}
		
		// Only for profile "D" is the profile code treated as an idFuncionario, so other profiles
		// never query the employee dataset.
		if ("D".equals(requerimento.getPerfil())) {
			Query<Funcionarios>		query = this.siges.getCSP().getFuncionariosDataSet().query();
			
			try {
				query.addFilter(new Filter("idFuncionario", FilterType.EQUALS, requerimento.getCodePerfil().toString()));
				
				Funcionarios   funcionario = query.singleValue();
				
				identifier.setCodeDocente(funcionario.getCodeFuncionario());
			} catch (DataSetException e) {
				e.printStackTrace();
			}
		}
		
		return identifier;
	}
	

	/**
	 * Sorting on the individual's name keeps this column ordered the same way as the student
	 * column.
	 */
	@Override
	public String getOrderByField() {
		return Requerimento.FK().individuo().NOME();
	}

}
