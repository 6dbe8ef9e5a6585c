// Stand-in for the maker's report library: names of the reports.
package com.torbedor.report.report;

public class ReportField {
	public static final String OPEN_BOOK = "1";
}
