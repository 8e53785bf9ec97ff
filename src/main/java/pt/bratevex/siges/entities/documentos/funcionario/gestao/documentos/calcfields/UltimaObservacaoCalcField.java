/*
 * Shows the text of the most recent observation on a document request. Observations are queried by
 * request number and sorted by idReqdocObs in descending order, so the highest id counts as the
 * latest. The value is null when there are no observations or the query fails.
 */
package pt.bratevex.siges.entities.documentos.funcionario.gestao.documentos.calcfields;

import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.siges.model.ISIGESInstance;
import pt.bratevex.siges.model.data.documentos.RequisicaoDocumentos;
import pt.bratevex.siges.model.data.documentos.RequisicaoDocumentosObs;

public class UltimaObservacaoCalcField extends AbstractCalcField {

	ISIGESInstance sigesInstance;

	public UltimaObservacaoCalcField( ISIGESInstance sigesInstance) {
		this.sigesInstance = sigesInstance;
	}

	@Override
	public String getOrderByField() {
		return null;
	}

	@Override
	public String getValue(Object record, String calcFieldID) {
		String result = null;
		
		RequisicaoDocumentos reqDocumento = (RequisicaoDocumentos)record;
		try {
			// The descending sort on idReqdocObs puts the newest observation first, and that row
			// is the one taken as the single value.
			RequisicaoDocumentosObs ultimaObservacao = sigesInstance.getDocumentos().getRequisicaoDocumentosObsDataSet().
			query().
			equals(RequisicaoDocumentosObs.FK().requisicaoDocumentos().NUMBERREQUISICAO(), reqDocumento.getNumberRequisicao().toString()).
			sortBy("idReqdocObs", SortMode.DESCENDING).
			singleValue();
			
			// With no observation for the request, the result stays null.
			if (ultimaObservacao != null) {
				result = ultimaObservacao.getObservacao();
			}
		
		} catch(DataSetException e) {
			// A data-set error is printed and the cell falls back to null.
			e.printStackTrace();
		}
		
		return result;
	}

}
