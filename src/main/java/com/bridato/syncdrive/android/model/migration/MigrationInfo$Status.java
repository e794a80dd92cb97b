package com.bridato.syncdrive.android.model.migration;

/**
 * Where the user's move from the legacy backup stands, as the sign-in server reports it in the
 * access info's "status" value; none when nothing was reported.
 */
public enum MigrationInfo$Status {
    none,
    scheduled,
    inProgress,
    completed
}
