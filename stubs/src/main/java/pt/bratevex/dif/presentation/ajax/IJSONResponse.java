/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.dif.presentation.ajax;

import pt.bratevex.dif.controller.interfaces.IDIFContext;

/**
 * An AJAX answer.
 */
public interface IJSONResponse {

	/** The number of records the answer covers (before paging). */
	Long getRawDataCount(IDIFContext context);

	/** The answer for this request, as maps, lists and values. */
	Object getResponse(IDIFContext context) throws Exception;
}
