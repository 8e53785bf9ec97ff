/*
 * Batch processor that produces one automatic document per Histalun record, handed to it by a
 * list-processing dataset. The dataset fetches pages of 50 records as beans and passes them to
 * processAllRecords. Each record goes to DocumentosFlow with the document type and template entry
 * given at construction. After each record the processor counts it and reports progress to the
 * server worker against the expected total. A FAILED result throws the flow's exception and stops
 * the batch.
 */
package pt.bratevex.siges.entities.documentos.funcionario.gestao.documentos;

import java.util.List;

import pt.bratevex.dif.model.dataset.IListProcessor;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.GenericServerProcessWorker;
import pt.bratevex.dif.rules.objects.flow.FlowActionResult;
import pt.bratevex.dif.rules.objects.flow.FlowActionResults;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryEntry;
import pt.bratevex.siges.model.ISIGESInstance;
import pt.bratevex.siges.model.data.cse.Histalun;
import pt.bratevex.siges.model.data.documentos.TableDocumentos;
import pt.bratevex.siges.model.rules.documentos.DocumentosFlow;

public class GeracaoAutomaticaDocumentoProcessor implements IListProcessor<Histalun> {

	TableDocumentos documento = null;
	DocumentosFlow flow;
	DocumentRepositoryEntry templateEntry = null;
	private Integer contador=0;
	/**
	 * Expected record count for progress reporting; it must be non-null, because intValue is
	 * called on it after each record.
	 */
	private Long total;
	private GenericServerProcessWorker worker;
	/**
	 * Incremented in step with contador, so after a run it equals the number of records processed
	 * without failure.
	 */
	private Integer atualizadas = 0 ;


	public GeracaoAutomaticaDocumentoProcessor(ISIGESInstance siges, GenericServerProcessWorker worker, Long total, TableDocumentos documento, 
			DocumentosFlow flow, DocumentRepositoryEntry templateEntry) {
		this.total = total;
		this.worker = worker;
		this.documento = documento;
		this.flow = flow;
		this.templateEntry = templateEntry;
	}

	
	public Integer getAtualizadas() {
		return this.atualizadas;
	}
	
	
	@Override
	public Integer getFetchPageSize() {
		return 50;
	}

	@Override
	public boolean needsToConvertBeansToObjectArray() {
		return false;
	}


	@Override
	public void processAllRecords(List<?> records) throws Exception {		
		for(Object rec : records) {
			processRecord(rec);
		}	
	}


	@Override
	public void processRecord(Object record) throws Exception {
		FlowActionResult<Boolean> result;
		result = flow.processaPedidoDocumentoAutomatico((Histalun) record, this.documento, this.templateEntry);
		// Only FAILED aborts. Any other result is counted as updated. With total 120, the third
		// record reports "Executing..." with 3 of 120.
		if ( result.getResult().equals( FlowActionResults.FAILED) ){
			throw result.getException();
		}
		
		this.atualizadas++;
		this.contador++;
		worker.notify("Executing...", this.contador, this.total.intValue());
		
	}
}
