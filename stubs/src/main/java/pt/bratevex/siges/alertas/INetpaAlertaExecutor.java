/*
 * Stand-in for outside code (the SIGES student-records platform, not available).
 */
package pt.bratevex.siges.alertas;

import pt.bratevex.siges.model.ISIGESDirectory;
import pt.bratevex.siges.model.data.siges.Sigesalerts;

/**
 * Runs for the rows of the alerts table (a changed row of a table).
 */
public interface INetpaAlertaExecutor {

	void execute(ISIGESDirectory siges, Sigesalerts alert) throws Exception;

	Long getID();
}
