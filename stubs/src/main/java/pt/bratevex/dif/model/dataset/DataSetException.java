/*
 * Stand-in for the DIF framework (host program, not available): data set failure.
 */
package pt.bratevex.dif.model.dataset;

/**
 * A data set could not read or write its records.
 */
public class DataSetException extends Exception {

	private static final long serialVersionUID = 1L;

	public DataSetException(String message) {
		super(message);
	}

	public DataSetException(String message, Throwable cause) {
		super(message, cause);
	}
}
