package com.bridato.syncdrive.android.ui.p2p.activities;

/**
 * Marks the screens that record data collection values (ContentTransferBaseActivity implements
 * it); the values' names are written where they are recorded.
 */
public interface IDataCollectorConstants {
}
