/*
 * Renders the requester column of a request grid by handing each record to the student or the
 * teacher calculated field according to the request's profile. getValue builds a new delegate for
 * every record, passing on the session and SIGES instance it was given, and returns that
 * delegate's value unchanged.
 */
package pt.bratevex.siges.entities.documentos.funcionario.gestao.requerimentos.calcfields;

import pt.bratevex.dif.controller.interfaces.IDIFSession;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.siges.model.ISIGESInstance;
import pt.bratevex.siges.model.data.documentos.Requerimento;

/**
 * Calculated field with the requester's information, as student or as teacher
 * 
 */
public class InfoRequerenteCalcField extends AbstractCalcField
{
	protected IDIFSession session;
	
	protected ISIGESInstance siges;
	
	/**
	 * Default constructor
	 * 
	 * @param session the DIF session
	 * @param siges the SIGES instance
	 */
	public InfoRequerenteCalcField(IDIFSession session, ISIGESInstance siges) 
	{
		this.session = session;
		this.siges = siges;
	}

	
	/**
	 * Returns no field to order by.
	 */
	@Override
	public String getOrderByField() {
		return null;
	}

	@Override
	public String getValue(Object record, String calcFieldID) {
		
		String result = null;
		
		// Only profile "A" goes to the student field; any other value, "D" included, is rendered
		// by the teacher field.
		if (((Requerimento) record).getPerfil().equals("A")) {
	
			InfoAlunoCalcField info = new InfoAlunoCalcField(session, siges);
			result  = info.getValue(record, calcFieldID);
			
		} else {
			
			InfoDocenteCalcField info = new InfoDocenteCalcField(session, siges);
			result = info.getValue(record, calcFieldID);
			
		}
		return result;
	}	
	
}
