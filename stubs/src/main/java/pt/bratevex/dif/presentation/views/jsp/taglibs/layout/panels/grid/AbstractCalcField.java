/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid;

import java.util.ArrayList;
import java.util.List;

import pt.bratevex.dif.presentation.views.jsp.interfaces.IDocumentContribution;
import pt.bratevex.dif.presentation.views.jsp.taglibs.interfaces.IDIF2TagExecutionContext;
import pt.bratevex.utils.common.IBeanAttributes;
import pt.bratevex.utils.config.ConfigurationException;

/**
 * A grid column computed per record.
 */
public abstract class AbstractCalcField {

	public List<IDocumentContribution> getContributions(IDIF2TagExecutionContext tag, String calcFieldID) throws ConfigurationException {
		return new ArrayList<IDocumentContribution>();
	}

	/** The attribute the column sorts by, or null when it cannot be sorted. */
	public abstract String getOrderByField();

	public abstract String getValue(Object record, String calcFieldID) throws ConfigurationException;

	/** Called once per page of records before their values are asked for. */
	public void prepareData(List<IBeanAttributes> results) throws ConfigurationException {
	}
}
