// Stand-in for the maker's report library: there is no report server, reports are dropped.
package com.torbedor.report;

import java.util.Map;

public class ReportManager {
	public static void report(String field, Map<String, String> data) {
	}
}
