/*
 * Stand-in for outside code (the SIGES student-records model, not available):
 * ISIGESServiceDirectory, with only the data sets the module calls.
 */
package pt.bratevex.siges.model;

import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.siges.model.data.siges.Individuo;
import pt.bratevex.siges.model.data.siges.TableInstituic;

/**
 * The data sets of the common (SIGES) area.
 */
public interface ISIGESServiceDirectory {

	IDataSet<TableInstituic> getTableInstituicDataSet();

	IDataSet<Individuo> getIndividuoDataSet();
}
