package com.bridato.syncdrive.android.model.util.sync.mm;

/**
 * Converts the message and call log sync values that older versions stored (last sync dates as
 * text) to the form the message sync reads now (epoch milliseconds).
 */
public interface MmSyncValueMigrationListener {
    void migratePreferences();
}
