/*
 * Builds, for each document in a grid, a list of its student-type codes. prepareData runs one
 * query over the document codes of the page's results, joining each document to its student types.
 * It accumulates the codes into a comma-terminated string per document. getValue turns that string
 * into a JSON-style array of quoted codes. prepareData must run before getValue; otherwise the map
 * is empty and getValue returns null.
 */
package pt.bratevex.siges.entities.documentos.funcionario.configuracao.documentos.calcfields;

import java.util.HashMap;
import java.util.List;

import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.JoinType;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.siges.model.data.documentos.TableDocumentos;
import pt.bratevex.siges.model.data.documentos.TableDocumentosTipalu;
import pt.bratevex.utils.common.CollectionUtils;
import pt.bratevex.utils.common.IBeanAttributes;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;

public class TiposAlunoDocCalc extends AbstractCalcField {
	
	/**
	 * Keyed by document code as a string; each value ends with a trailing comma, e.g. "1,3,".
	 */
	HashMap<String, String> documentosTiposAlunoMap = new HashMap<String,String>();
	
	@Override
	public String getOrderByField() {
		return null;
	}

	@Override
	public String getValue(Object record, String calcFieldID) {
		String result = "";
		TableDocumentos instance = (TableDocumentos) record;
		
		result = documentosTiposAlunoMap.get(instance.getCodeDocumento().toString());
		
		if(StringUtils.isNotEmpty(result)){
			// Drops the trailing comma, then quotes each code: "1,3," becomes "1,3" and then
			// ["1","3"]. A document with no student types has no map entry and yields null.
			result = result.substring(0,result.length() - 1);
			result = "[\""+result.replace(",", "\",\"")+"\"]";
		}
		
		return result;
	}
	
	@Override
	public void prepareData(List<IBeanAttributes> results) throws ConfigurationException {
		
		super.prepareData(results);
		List<TableDocumentosTipalu> listaDocumentosTipoAluno = null;
		try {
			// The document codes of the current results are joined into a comma-separated list for
			// the IN filter, so only the shown documents are loaded.
			listaDocumentosTipoAluno = TableDocumentosTipalu
					.getDataSetInstance()
					.query()
					.addJoin(TableDocumentosTipalu.FK().tableTipalu(), JoinType.NORMAL)
					.addJoin(TableDocumentosTipalu.FK().tableDocumentos(), JoinType.NORMAL)
					.in(TableDocumentosTipalu.FK().tableDocumentos().CODEDOCUMENTO(), 
							CollectionUtils.listToCommaSeparatedString(results, "codeDocumento"))
								.asList();
		} catch (DataSetException e) {
			// A query failure surfaces as ConfigurationException, the only checked exception
			// prepareData declares.
			throw new ConfigurationException(e);
		}

		for (TableDocumentosTipalu tbDocTipAlu : listaDocumentosTipoAluno) {
			// The first link of a document seeds an empty string, so the concatenation below does
			// not start with "null".
			if(documentosTiposAlunoMap.get(tbDocTipAlu.getTableDocumentos().getCodeDocumento().toString()) == null)
				documentosTiposAlunoMap.put(tbDocTipAlu.getTableDocumentos().getCodeDocumento().toString(), "");
			
			documentosTiposAlunoMap.put(tbDocTipAlu.getTableDocumentos().getCodeDocumento().toString(), 
					documentosTiposAlunoMap.get(tbDocTipAlu.getTableDocumentos().getCodeDocumento().toString()) 
					+ tbDocTipAlu.getTableTipalu().getCodeTipAlu().toString() +",");
		}
	}

}
