package app.ad.report.model;

/**
 * One ad report, handed to AdReportCallback.onReport; its receivers read no fields of it.
 */
public class AdReport {
}
