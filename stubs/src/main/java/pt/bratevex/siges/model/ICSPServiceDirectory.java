/*
 * Stand-in for outside code (the SIGES student-records model, not available):
 * ICSPServiceDirectory, with only the data sets the module calls.
 */
package pt.bratevex.siges.model;

import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.siges.model.data.csp.Funcionarios;

/**
 * The data sets of the staff (CSP) area.
 */
public interface ICSPServiceDirectory {

	IDataSet<Funcionarios> getFuncionariosDataSet();
}
