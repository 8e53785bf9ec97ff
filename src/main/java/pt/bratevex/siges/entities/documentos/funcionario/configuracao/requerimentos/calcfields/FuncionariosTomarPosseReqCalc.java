/*
 * Shows, for each requirement row, the codes of its linked employees as a JSON-style array of
 * quoted strings. The constructor loads every requirement-employee link at once, joining employees
 * and requirements, and maps each requirement code to a comma-terminated list of employee codes.
 * getValue only reads that map, so a query failure surfaces when the column is built, not when a
 * cell is drawn.
 */
package pt.bratevex.siges.entities.documentos.funcionario.configuracao.requerimentos.calcfields;

import java.util.HashMap;
import java.util.List;

import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.JoinType;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.siges.model.ISIGESInstance;
import pt.bratevex.siges.model.data.documentos.TableRequerimento;
import pt.bratevex.siges.model.data.documentos.TableRequerimentoFunc;
import pt.bratevex.utils.common.StringUtils;

public class FuncionariosTomarPosseReqCalc extends AbstractCalcField {
				
	HashMap<String, String> requerimentoFuncionariosMap = new HashMap<String,String>();
		
	public FuncionariosTomarPosseReqCalc(ISIGESInstance sigesInstance) throws DataSetException {
		
		List<TableRequerimentoFunc> listaRequerimentosFuncionarios = sigesInstance.getDocumentos().getTableRequerimentoFuncDataSet().query()
			.addJoin(TableRequerimentoFunc.FK().funcionarios(), JoinType.NORMAL)
			.addJoin(TableRequerimentoFunc.FK().tableRequerimento(), JoinType.NORMAL)
			.asList();

		// A requirement linked to employees 10 and 12 ends up as "10,12,". The empty-string seed
		// keeps the first append from producing "null10,".
		for (TableRequerimentoFunc tbReqFunc : listaRequerimentosFuncionarios) {
			if(requerimentoFuncionariosMap.get(tbReqFunc.getTableRequerimento().getCodeRequerimento().toString()) == null){
				requerimentoFuncionariosMap.put(tbReqFunc.getTableRequerimento().getCodeRequerimento().toString(), "");
			} 
			
			requerimentoFuncionariosMap.put(tbReqFunc.getTableRequerimento().getCodeRequerimento().toString(), 
					requerimentoFuncionariosMap.get(tbReqFunc.getTableRequerimento().getCodeRequerimento().toString()) 
					+ tbReqFunc.getFuncionarios().getCodeFuncionario() +",");
		}		
		
	}

	@Override
	public String getOrderByField() {
		return null;
	}

	@Override
	public String getValue(Object record, String calcFieldID) {
		
		String result = "";
		TableRequerimento instance = (TableRequerimento) record;
		
		result = requerimentoFuncionariosMap.get(instance.getCodeRequerimento().toString());
		
		if(StringUtils.isNotEmpty(result)){
			// "10,12," becomes "10,12" and then ["10","12"]. Requirements with no linked employee
			// have no map entry and return null.
			result = result.substring(0,result.length() - 1);
			result = "[\""+result.replace(",", "\",\"")+"\"]";
		}
		
		return result;
	}


}
