/*
 * Renders, for each student-history grid row, a preview link to the GerarDocumentosTemplateLote
 * stage. The link carries the row's course, lectivo, student and individual codes plus the
 * document code given at construction. Its label and title come from the messages map's "preview"
 * entry, and no script contributions are added beyond the parent's.
 */
package pt.bratevex.siges.entities.documentos.funcionario.gestao.documentos.calcfields;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.presentation.views.jsp.interfaces.IDocumentContribution;
import pt.bratevex.dif.presentation.views.jsp.taglibs.TagLibUtils;
import pt.bratevex.dif.presentation.views.jsp.taglibs.interfaces.IDIF2TagExecutionContext;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.siges.entities.documentos.funcionario.gestao.documentos.GerarDocumentosTemplateLote;
import pt.bratevex.siges.model.data.cse.Histalun;
import pt.bratevex.utils.config.ConfigurationException;

public class ActionsGerarDocumentoLoteCalc extends AbstractCalcField {

	private final String SEPARADOR_ACCOES = " | ";

	String codeDocumento;

	Map<String, String> messages;

	public ActionsGerarDocumentoLoteCalc (Map<String, String> messages, String codeDocumento) {
		this.messages = messages;
		this.codeDocumento = codeDocumento;
	}

	@Override
	public List<IDocumentContribution> getContributions(IDIF2TagExecutionContext tag, String calcFieldID) throws ConfigurationException {

		return super.getContributions(tag, calcFieldID);

	}

	@Override
	public String getOrderByField() {
		return null;
	}

	@Override
	public String getValue(Object record, String calcFieldID) {

		List<String> listaAccoesToShow = new ArrayList<String>();


		// Rows must be Histalun, and getId() and getAlunos().getIndividuo() must be non-null or a
		// NullPointerException follows.
		Histalun histAlun = (Histalun)record;



		// Values are concatenated without URL encoding, so for course 9 the query gains
		// "&codeCurso=9".
		String parameters = "&_event=preview&codeCurso="+ histAlun.getId().getCodeCurso() +
				"&codeLectivo="+ histAlun.getId().getCodeLectivo() +
				"&codeAluno=" + histAlun.getId().getCodeAluno() +
				"&codeDocumento=" + codeDocumento +
				"&codeIndividuo=" + histAlun.getAlunos().getIndividuo().getIdIndividuo();

		// The stage name comes from the class's simple name, giving
		// "doc?stage=GerarDocumentosTemplateLote&_event=preview&...".
		listaAccoesToShow.add(TagLibUtils.getLink ("doc?stage="+ GerarDocumentosTemplateLote.class.getSimpleName() + parameters, null, messages.get("preview"), messages.get("preview"), null, null));


		StringBuffer result = new StringBuffer();

		if (listaAccoesToShow.size() > 0) {
			for (String accao : listaAccoesToShow) {
				if (result.length() > 0)
					result.append(SEPARADOR_ACCOES);
				result.append(accao);
			}
		} else {
			result.append("-");
		}

		return result.toString();
	}

}
