/*
 * Manual alternative to QR scanning on the new phone. The user types the old phone's IP address
 * and a port, which is prefilled from a resource. Pressing connect validates both fields, then
 * calls prepareConnection and connectToTarget. Once the link is done, the base class is told to
 * proceed with the transfer.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.bridato.syncdrive.android.ui.R;

/**
 * The new phone connects to the address the old phone shows (IP address and port), typed in by
 * hand instead of scanning its QR code.
 */
public class ClientIpAndPortEntryActivity extends MctContentRetrievingAbstractActivity {

    private EditText ipText;
    private EditText portText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.client_ip_port_entry);
        setActionBarTitleFromResource(R.string.client_ip_port_entry_title);
        ipText = (EditText) findViewById(R.id.client_ip_address);
        portText = (EditText) findViewById(R.id.client_port);
        // The port field starts at the configured server port, so usually only the address needs
        // typing.
        portText.setText(String.valueOf(getResources().getInteger(R.integer.mct_server_port)));
        findViewById(R.id.client_connect_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The connect button goes through connectToScannedCode, which on this screen reads
                // the typed fields.
                connectToScannedCode();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on every resume, so the link type reads "manual" whenever this screen is in front.
        setLinkType("manual");
    }

    /**
     * Connects to the typed address.
     */
    @Override
    protected final void connectToScannedCode() {
        String ip = ipText.getText().toString().trim();
        int port;
        try {
            port = Integer.parseInt(portText.getText().toString().trim());
        } catch (NumberFormatException e) {
            // An unparsable port, such as an empty field or "abc", becomes -1 so the range check
            // below rejects it.
            port = -1;
        }
        // Only ports 1 to 65535 with a non-empty address pass; for example, "70000" or a blank
        // address shows the invalid-input message and stops here.
        if (TextUtils.isEmpty(ip) || port <= 0 || port > 65535) {
            showMessage(getString(R.string.client_ip_port_invalid));
            return;
        }
        prepareConnection();
        connectToTarget(ip, port, "", "");
    }

    /**
     * A typed address names no network to join.
     */
    @Override
    protected final String getScannedSsid() {
        // Empty because no network name comes with a typed address.
        return "";
    }

    /**
     * Left empty: this screen has no scanner to stop.
     */
    @Override
    protected final void stopScanning() {
    }

    @Override
    protected final void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void onLinkDone() {
        proceedWithTransfer();
    }

    @Override
    protected final Object getScreenTag() {
        return "MCT_IpAndPortEntry";
    }
}
