/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.dif.model.dataset;

import java.util.List;

/**
 * Processes the records of a query page by page.
 */
public interface IListProcessor<T> {

	Integer getFetchPageSize();

	boolean needsToConvertBeansToObjectArray();

	void processAllRecords(List<?> records) throws Exception;

	void processRecord(Object record) throws Exception;
}
