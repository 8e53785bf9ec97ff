/*
 * Stand-in for outside code (the SIGES student-records platform, not available): the grid column that shows a row's teacher.
 */
package pt.bratevex.siges.entities.calcfields;

import org.apache.commons.lang.StringEscapeUtils;

import pt.bratevex.dif.controller.interfaces.IDIFSession;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;

/**
 * Shows the teacher of a row: name, teacher code and current account.
 */
public abstract class AbstractInfoDocenteCalcField extends AbstractCalcField {

	protected final IDIFSession session;

	public AbstractInfoDocenteCalcField(IDIFSession session) {
		this.session = session;
	}

	public abstract DocenteIdentifier getDocenteData(Object record);

	@Override
	public String getValue(Object record, String calcFieldID) {
		DocenteIdentifier docente = getDocenteData(record);
		if (docente == null)
			return "";
		StringBuilder value = new StringBuilder(StringEscapeUtils.escapeHtml(String.valueOf(docente.getNome())));
		if (docente.getCodeDocente() != null)
			value.append(" (").append(docente.getCodeDocente()).append(')');
		if (docente.getNumberContaCorrente() != null)
			value.append(" c/c ").append(docente.getNumberContaCorrente());
		return value.toString();
	}
}
