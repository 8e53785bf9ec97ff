/*
 * Stand-in for outside code (the SIGES database's alert triggers, not available): an H2 trigger
 * that writes a Sigesalerts row (the table's Oracle name and the row's ROWID) when a request's or a
 * petition's situation changes.
 */
package pt.bratevex.siges.alertas;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Objects;

import org.h2.api.Trigger;

/**
 * After an update of requisicao_documentos or requerimento whose situation column changed, adds
 * an alert row for the changed row.
 */
public class SigesAlertsTrigger implements Trigger {

	private String alertTable;

	private int situationColumn = -1;

	private int rowidColumn = -1;

	@Override
	public void init(Connection connection, String schemaName, String triggerName, String tableName, boolean before, int type) throws SQLException {
		String situation = "REQUERIMENTO".equalsIgnoreCase(tableName) ? "CD_SITUACAO" : "CD_SITUACAO_REQUISICAO";
		alertTable = "REQUERIMENTO".equalsIgnoreCase(tableName) ? "DOCUMENTOS.T_REQUERIMENTO" : "DOCUMENTOS.T_REQUISICAO_DOCUMENTOS";
		try (ResultSet columns = connection.getMetaData().getColumns(null, schemaName, tableName, null)) {
			while (columns.next()) {
				if (situation.equalsIgnoreCase(columns.getString("COLUMN_NAME")))
					situationColumn = columns.getInt("ORDINAL_POSITION") - 1;
				if ("ROWID".equalsIgnoreCase(columns.getString("COLUMN_NAME")))
					rowidColumn = columns.getInt("ORDINAL_POSITION") - 1;
			}
		}
	}

	@Override
	public void fire(Connection connection, Object[] oldRow, Object[] newRow) throws SQLException {
		if (oldRow == null || newRow == null || Objects.equals(oldRow[situationColumn], newRow[situationColumn]))
			return;
		try (PreparedStatement insert = connection.prepareStatement(
				"insert into sigesalerts (id, tablename, tablerowid, dt_alert) values (nextval('sigesalerts_seq'), ?, ?, current_timestamp)")) {
			insert.setString(1, alertTable);
			insert.setString(2, String.valueOf(newRow[rowidColumn]));
			insert.executeUpdate();
		}
	}

	@Override
	public void close() {
	}

	@Override
	public void remove() {
	}
}
