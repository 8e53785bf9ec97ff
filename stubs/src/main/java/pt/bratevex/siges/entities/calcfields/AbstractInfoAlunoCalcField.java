/*
 * Stand-in for outside code (the SIGES student-records platform, not available): the grid column that shows a row's student.
 */
package pt.bratevex.siges.entities.calcfields;

import org.apache.commons.lang.StringEscapeUtils;

import pt.bratevex.dif.controller.interfaces.IDIFSession;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;

/**
 * Shows the student of a row: name, course and student code, current account and school year.
 */
public abstract class AbstractInfoAlunoCalcField extends AbstractCalcField {

	protected final IDIFSession session;

	public AbstractInfoAlunoCalcField(IDIFSession session) {
		this.session = session;
	}

	public abstract AlunoIdentifier getAlunoData(Object record);

	@Override
	public String getValue(Object record, String calcFieldID) {
		AlunoIdentifier aluno = getAlunoData(record);
		if (aluno == null)
			return "";
		StringBuilder value = new StringBuilder(StringEscapeUtils.escapeHtml(String.valueOf(aluno.getNome())));
		if (aluno.getAlunoID() != null)
			value.append(" (").append(aluno.getAlunoID().getCodeCurso()).append('/').append(aluno.getAlunoID().getCodeAluno()).append(')');
		if (aluno.getNumberContaCorrente() != null)
			value.append(" c/c ").append(aluno.getNumberContaCorrente());
		if (aluno.getCodeLetivo() != null)
			value.append(' ').append(aluno.getCodeLetivo());
		return value.toString();
	}
}
