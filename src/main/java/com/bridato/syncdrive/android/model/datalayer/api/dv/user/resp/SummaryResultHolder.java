package com.bridato.syncdrive.android.model.datalayer.api.dv.user.resp;

/**
 * Result of a search summary (SearchManager.summarize).
 */
public class SummaryResultHolder {
}
