/*
 * Stand-in for outside code (pt.bratevex.utils, not available).
 */
package pt.bratevex.utils.reporting;

/**
 * The formats a report is exported to.
 */
public enum ReportExportFormat {
	PDF
}
