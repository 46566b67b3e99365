/*
 * Single-method callback that hands each AdReport to its implementer.
 */
package app.ad.listener;

import app.ad.report.model.AdReport;

public interface AdReportCallback {

    void onReport(AdReport report);
}
