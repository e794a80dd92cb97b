package com.minonia.cloudsdk.impl.pdstorage.media.dv.sync;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.bridato.rest.LoopbackServer;
import com.minonia.android.cloudsdk.R;
import com.minonia.cloudsdk.CloudTestSetup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helper (not a test) for the sync tests: the signed-in CloudSDK of {@link CloudTestSetup},
 * whose configuration gives the service addresses with the trailing "/" the DV sync strips and the
 * carrier's contacts/calendar sync address (/nab); DV answers for one repository "Default"; and
 * the hand-over of a requested vault sync to the SyncService's adapter, which under Robolectric
 * nobody else runs.
 */
public class SyncTestSetup {

    public static final String NS = "http://dv.bridato.com/ns/1.0";
    public static final String DV_SYNC = "application/vnd.bridato.dv-1.14+xml";
    public static final String REPO = "/dv/user/" + CloudTestSetup.LCID + "/repository";

    public final CloudTestSetup cloud;
    public final LoopbackServer server;
    public final Context app = RuntimeEnvironment.getApplication();
    public final String authority = app.getPackageName() + VaultSyncManager.VAULT_SYNC_SUFFIX;
    public final Account account = new Account(app.getString(R.string.c), app.getString(R.string.d));
    private SyncService mService;

    public SyncTestSetup() throws Exception {
        cloud = new CloudTestSetup();
        server = cloud.server;
        server.route("GET /config/carriers", 200, "application/xml", "<carriers><carrier opco=\"acme\"><name>acme</name>"
                + "<atpUrl>" + server.url("/atp") + "</atpUrl><selfRegistration>WEB</selfRegistration><nabUrl>"
                + server.url("/nab") + "</nabUrl></carrier></carriers>");
        StringBuilder services = new StringBuilder("<service name=\"atp\">" + server.url("/latp") + "</service>");
        for (String name : new String[]{"dv", "dvext", "osg", "cs", "mm", "media", "msg"}) {
            services.append("<service name=\"").append(name).append("\">").append(server.url("/" + name + "/")).append("</service>");
        }
        server.route("GET /config/acme", 200, "application/xml", "<sncConfig version=\"1\"><handsetConfig>"
                + server.url("/config/client") + "</handsetConfig><services>" + services + "</services></sncConfig>");
        cloud.signIn();
        server.route("GET " + REPO, 200, "application/vnd.bridato.dv-1.11+xml", "<repositories xmlns=\"" + NS
                + "\"><repository><name>Default</name><type>DFN</type><maxSize>1000</maxSize><totalUsage>8</totalUsage>"
                + "<lastModified>2020-01-02T03:04:05.000Z</lastModified></repository></repositories>");
    }

    /** A storeFile command of a 3-byte file. */
    public static String storeFile(String path, String mimeType) {
        return "<storeFile><path>" + path + "</path><size>3</size><contentToken>t" + path.hashCode()
                + "</contentToken><systemAttribute name=\"Mime-Type\">" + mimeType + "</systemAttribute></storeFile>";
    }

    /** Answers the full sync of "Default" with these commands and repository version. */
    public void fullSync(String etag, String commands) {
        server.route("GET " + REPO + "/Default/fullsync", 200, DV_SYNC, "<commands xmlns=\"" + NS + "\">" + commands
                + "</commands>").header("x-vault-repository-etag", etag);
    }

    /** Answers the changes of "Default" with this status, version and commands (none: no body). */
    public void changes(int status, String etag, String commands) {
        server.route("GET " + REPO + "/Default/changes", status, DV_SYNC, commands == null ? ""
                : "<commands xmlns=\"" + NS + "\">" + commands + "</commands>").header("x-vault-repository-etag", etag);
    }

    /**
     * Hands a sync over to the adapter of the app's SyncService, as the system does once a sync
     * was requested, then delivers the broadcasts it sent.
     */
    public SyncResult performSync(Bundle extras) {
        if (mService == null) {
            mService = Robolectric.buildService(SyncService.class).create().get();
        }
        SyncResult result = new SyncResult();
        mService.mSyncAdapter.onPerformSync(account, extras, authority, null, result);
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    /** The rows of a VaultProvider table, "col col|col col", ordered by the first two columns. */
    public String rows(String table, String... columns) {
        Cursor c = app.getContentResolver().query(Uri.parse("content://" + authority + "/" + table), columns, null,
                null, columns[0] + "," + columns[1]);
        StringBuilder sb = new StringBuilder();
        while (c.moveToNext()) {
            sb.append(sb.length() > 0 ? "|" : "");
            for (int i = 0; i < columns.length; i++) {
                sb.append(i > 0 ? " " : "").append(c.getString(i));
            }
        }
        c.close();
        return sb.toString();
    }

    public void close() throws Exception {
        cloud.close();
    }
}
