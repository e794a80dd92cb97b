package com.bridato.syncdrive.android.ui.report.abuse;

/**
 * Told how an abuse report went: the text shown to the user on success or on failure.
 */
public interface ReportAbuseListener {

    void onReportSent(String message);

    void onReportFailed(String message);
}
