/*
 * A grid column for requirement-availability records. When the record's profile is "A", it renders
 * a link that calls the page's JavaScript function tiposRequerimentosDisp with the record's id.
 * The link's text and title both come from the "assocTiposAluno" stage message. Any other profile,
 * including null, gets an empty string.
 */
package pt.bratevex.siges.entities.documentos.funcionario.configuracao.requerimentos.calcfields;

import java.util.Map;

import pt.bratevex.dif.presentation.views.jsp.taglibs.TagLibUtils;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.siges.model.data.documentos.TableRequerimentoDisp;

public class AssociacaoTiposAlunoCalc extends AbstractCalcField {
	
	Map<String, String> stageMessages;

	public AssociacaoTiposAlunoCalc(Map<String, String> stageMessages) {		
		this.stageMessages = stageMessages;
	}

	@Override
	public String getOrderByField() {
		return null;
	}

	@Override
	public String getValue(Object record, String calcFieldID) {
		
		TableRequerimentoDisp tableRequerimentoDisp = (TableRequerimentoDisp) record;
		
		String result = "";
		
		if("A".equals(tableRequerimentoDisp.getPerfil())){
			result = TagLibUtils.getLink("javascript:tiposRequerimentosDisp("+tableRequerimentoDisp.getIdReqtoDisp()+")", null, stageMessages.get("assocTiposAluno"), stageMessages.get("assocTiposAluno"), null, null);
		}
		
		return result;
		
	}

}
