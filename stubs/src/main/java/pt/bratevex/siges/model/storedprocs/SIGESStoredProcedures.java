/*
 * Stand-in for outside code (the SIGES student-records model, not available):
 * SIGESStoredProcedures, with only the member the module calls, plus the functions the schema binds
 * as H2 aliases for the Oracle package functions of the given SQL.
 */
package pt.bratevex.siges.model.storedprocs;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Functions of the SIGES database: school-year descriptions, the latest school year of a student,
 * amounts with their currency. The schema binds the static ones with a database meaning as H2
 * aliases: calc.lect_formatado, manu_cse.last_lectivo and manu_cxa.desc_moeda.
 */
public final class SIGESStoredProcedures {

	private SIGESStoredProcedures() {
	}

	/**
	 * The description of a school year from its code: "201920" gives "2019/2020". A code of another
	 * form is returned as it is.
	 */
	public static String getAnoLectivoDescription(String codeLectivo) {
		return lectFormatado(codeLectivo);
	}

	/**
	 * calc.lect_formatado(cd_lectivo): the school year "201920" as "2019/2020" (the first year and the
	 * next one). A code of another form is returned as it is.
	 */
	public static String lectFormatado(String codeLectivo) {
		if (codeLectivo == null)
			return null;
		String code = codeLectivo.trim();
		if (code.length() != 6 || !code.matches("\\d{6}"))
			return codeLectivo;
		int first = Integer.parseInt(code.substring(0, 4));
		return first + "/" + (first + 1);
	}

	/**
	 * manu_cse.last_lectivo(cd_curso, cd_aluno): the latest school year of the student's records
	 * (histalun), or null when there is none.
	 */
	public static String lastLectivo(Connection connection, Long codeCurso, Long codeAluno) throws SQLException {
		if (codeCurso == null || codeAluno == null)
			return null;
		PreparedStatement statement = connection.prepareStatement("select max(cd_lectivo) from histalun where cd_curso = ? and cd_aluno = ?");
		try {
			statement.setLong(1, codeCurso);
			statement.setLong(2, codeAluno);
			ResultSet result = statement.executeQuery();
			try {
				return result.next() ? result.getString(1) : null;
			} finally {
				result.close();
			}
		} finally {
			statement.close();
		}
	}

	/**
	 * manu_cxa.desc_moeda(valor, cd_moeda): the amount with two decimals (a decimal comma) and the
	 * currency: "12,50 €" for euros (cd_moeda "EUR" or none), "12,50 USD" for another code.
	 */
	public static String descMoeda(BigDecimal valor, String codeMoeda) {
		if (valor == null)
			return null;
		String amount = valor.setScale(2, RoundingMode.HALF_UP).toPlainString().replace('.', ',');
		String moeda = codeMoeda == null || codeMoeda.trim().length() == 0 || "EUR".equalsIgnoreCase(codeMoeda.trim()) ? "\u20ac" : codeMoeda.trim();
		return amount + " " + moeda;
	}
}
