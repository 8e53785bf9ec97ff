/*
 * Stand-in for outside code (the SIGES student-records model, not available):
 * ICXAServiceDirectory, with only the data sets the module calls.
 */
package pt.bratevex.siges.model;

import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.siges.model.data.cxa.Contascorrentes;
import pt.bratevex.siges.model.data.cxa.Itemsprops;
import pt.bratevex.siges.model.data.cxa.TableEmolume;

/**
 * The data sets of the current accounts (CXA) area.
 */
public interface ICXAServiceDirectory {

	IDataSet<Contascorrentes> getContascorrentesDataSet();

	IDataSet<TableEmolume> getTableEmolumeDataSet();

	IDataSet<Itemsprops> getItemspropsDataSet();
}
