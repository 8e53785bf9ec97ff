/*
 * Stand-in for the DIF framework's reporting (host program, not available): hands on to
 * JasperReports.
 */
package pt.bratevex.dif.presentation.documents;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.JREmptyDataSource;
import pt.bratevex.utils.reporting.exception.ReportingException;

/**
 * A JasperReports report: a .jrxml template (a class-path resource or a file), compiled, filled
 * with parameters over a connection (its query) and exported to PDF.
 */
public class Report {

	private String templatePath;

	private Map<String, Object> parameters = new HashMap<String, Object>();

	private JasperReport compiled;

	private JasperPrint filled;

	private byte[] generated;

	public void compileReport() throws ReportingException {
		try (InputStream template = open(templatePath)) {
			compiled = JasperCompileManager.compileReport(template);
		} catch (Exception e) {
			throw new ReportingException(e);
		}
	}

	public void exportToPDF(OutputStream out) throws ReportingException, IOException {
		if (generated == null) {
			if (filled == null)
				fill(null);
			try {
				generated = JasperExportManager.exportReportToPdf(filled);
			} catch (Exception e) {
				throw new ReportingException(e);
			}
		}
		out.write(generated);
	}

	private void fill(Connection connection) throws ReportingException {
		try {
			if (compiled == null)
				compileReport();
			filled = connection == null ? JasperFillManager.fillReport(compiled, parameters, new JREmptyDataSource())
					: JasperFillManager.fillReport(compiled, parameters, oracleDates(connection));
			generated = null;
		} catch (Exception e) {
			throw new ReportingException(e);
		}
	}

	/**
	 * The connection, with the statements it prepares bridged for H2: Oracle turns the date of
	 * "to_date(sysdate, 'dd/mm/yyyy')" into text by the site's date format (dd/mm/yyyy) and back, so
	 * it is the day; H2's TO_DATE parses text only, so that is written trunc(sysdate).
	 */
	private static Connection oracleDates(Connection connection) {
		return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[] { Connection.class }, (proxy, method, args) -> {
			if (method.getName().startsWith("prepare") && args != null && args[0] instanceof String)
				args[0] = ((String) args[0]).replaceAll("(?i)to_date\\(\\s*sysdate\\s*,\\s*'[^']*'\\s*\\)", "trunc(sysdate)");
			try {
				return method.invoke(connection, args);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		});
	}

	public void fillReportFromConnection(Connection connection) throws ReportingException {
		fill(connection);
	}

	public void generateReport(Connection connection, OutputStream out) throws ReportingException, IOException {
		fill(connection);
		exportToPDF(out);
	}

	private static InputStream open(String path) throws IOException {
		String resource = path.startsWith("/") ? path.substring(1) : path;
		InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(resource);
		if (in != null)
			return in;
		if (new File(path).exists())
			return new FileInputStream(path);
		throw new IOException("No report template " + path);
	}

	public void setParameters(Map<String, Object> parameters) {
		this.parameters = parameters == null ? new HashMap<String, Object>() : new HashMap<String, Object>(parameters);
	}

	public void setTemplatePath(String templatePath) {
		this.templatePath = templatePath;
	}
}
