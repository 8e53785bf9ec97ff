/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.dif.presentation.documents;

import java.io.OutputStream;

import pt.bratevex.utils.reporting.ReportExportFormat;

/**
 * A report (JasperReports) as the answer: the stage fills it through getReport().
 */
public class DocumentResponseReportImpl implements IDocumentResponse {

	private final String name;

	private final Report report = new Report();

	public DocumentResponseReportImpl(String name, ReportExportFormat format) {
		this.name = name;
	}

	@Override
	public String getFileName() {
		return name + ".pdf";
	}

	@Override
	public String getMimeType() {
		return "application/pdf";
	}

	public Report getReport() {
		return report;
	}

	@Override
	public void writeData(OutputStream out) throws Exception {
		report.exportToPDF(out);
	}
}
