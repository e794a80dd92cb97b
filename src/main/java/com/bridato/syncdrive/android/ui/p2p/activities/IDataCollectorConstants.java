package com.bridato.syncdrive.android.ui.p2p.activities;

/**
 * Names of the data collection values the transfer screens record.
 */
public interface IDataCollectorConstants {
}
