/*
 * Stand-in for outside code (pt.bratevex.utils, not available).
 */
package pt.bratevex.utils.config;

/**
 * Reads and writes configuration beans.
 */
public interface IConfigurations {

	/** Fills the bean's properties with the stored values. */
	void readConfiguration(Object configuration) throws ConfigurationException;

	/** Stores the bean's properties. */
	void writeConfiguration(Object configuration) throws ConfigurationException;
}
