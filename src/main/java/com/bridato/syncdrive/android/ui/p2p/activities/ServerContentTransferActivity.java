/*
 * onCreate only builds the views and shows a starting status; the work waits for onServiceReady.
 * onServiceReady runs startServer and then extractContent one after the other on a single
 * background thread, so extraction begins only once startServer has returned, whether or not it
 * started the server. Every view change from that thread is posted with runOnUiThread. stopServer
 * is reached from back, the stop button and the cloud link, and pauses the transfer service only
 * when it is bound.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.wifi.WifiConfiguration;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.cloudfallback.activities.CloudEmailEntryActivity;
import com.bridato.syncdrive.android.ui.gui.activities.ContentTransferBaseActivity;
import com.bridato.syncdrive.android.ui.p2p.utils.WifiHotSpotManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.minonia.mct.sdk.interfaces.ContentProgress;
import com.minonia.mct.sdk.transfer.ProgressInfo;
import com.minonia.p2p.utilities.QRCode;
import com.minonia.p2p.utilities.QRCodeP2P;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

/**
 * The old phone's screen (source role). Once the transfer service is bound it starts the
 * phone-to-phone server and extracts this phone's content (contacts, messages, call logs, media,
 * settings) in the background, and shows the QR code the new phone scans: this phone's name, the
 * server port, the Wi-Fi network (or this phone's hotspot and its passphrase) and the address. The
 * transfer service then opens the PIN, transferring, end and cancelled screens by their actions.
 * Back or the stop button stops the server; the cloud link backs the content up to the cloud
 * instead.
 */
public class ServerContentTransferActivity extends ContentTransferBaseActivity {

    /**
     * Injected; buildCode reads from it whether this phone's hotspot is on and, if so, the
     * hotspot's configuration.
     */
    @Inject
    WifiHotSpotManager mHotSpotManager;

    private ImageView qrCodeView;
    private TextView addressText;
    private TextView statusText;
    private ProgressBar extractionProgress;
    /**
     * Set on the first onServiceReady so that later calls start no second server thread; it is
     * only read and written there.
     */
    private boolean serverStarted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.server_content_transfer);
        setActionBarTitleFromResource(R.string.server_content_transfer_title);
        qrCodeView = (ImageView) findViewById(R.id.server_qr_code);
        addressText = (TextView) findViewById(R.id.server_address_text);
        statusText = (TextView) findViewById(R.id.server_status_text);
        extractionProgress = (ProgressBar) findViewById(R.id.server_extraction_progress);
        extractionProgress.setMax(100);
        findViewById(R.id.server_stop_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopServer();
                finish();
            }
        });
        View cloudLink = findViewById(R.id.server_cloud_link);
        // The link is shown only when the cloud_transfer_enabled boolean resource is true; GONE
        // also removes its space from the layout.
        cloudLink.setVisibility(getResources().getBoolean(R.bool.cloud_transfer_enabled) ? View.VISIBLE : View.GONE);
        cloudLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone-to-phone server is paused first; the cloud screen then opens in upload
                // mode with the transfer type recorded as cloud, and this screen is not finished.
                stopServer();
                setAdditionalValue("transfer_type", "cloud");
                Intent intent = new Intent(ServerContentTransferActivity.this, CloudEmailEntryActivity.class);
                intent.putExtra(CloudEmailEntryActivity.EXTRA_MODE, CloudEmailEntryActivity.MODE_CLOUD_TRANSFER);
                intent.putExtra(CloudEmailEntryActivity.EXTRA_UPLOAD, true);
                startActivity(intent);
            }
        });
        statusText.setText(R.string.server_status_starting);
    }

    @Override
    protected void onServiceReady() {
        super.onServiceReady();
        // Guards against a second call, which would otherwise start another server thread and
        // another extraction.
        if (serverStarted) {
            return;
        }
        serverStarted = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                startServer();
                extractContent();
            }
        }, "MCT_Server").start();
    }

    @Override
    public void onBackPressed() {
        stopServer();
        super.onBackPressed();
    }

    private void startServer() {
        // One port value from the mct_server_port resource starts the server and goes into both
        // the QR code and the address text, so all three agree.
        final int port = getResources().getInteger(R.integer.mct_server_port);
        boolean started = false;
        try {
            // Only toggleOption's result decides whether the server counts as started; if it
            // throws, started stays false and setDeadline is skipped.
            started = transferService.toggleOption(port, false);
            transferService.setDeadline(getResources().getInteger(R.integer.mct_client_inactivity_timeout_ms));
        } catch (RemoteException e) {
            mLog.e(getClass().getSimpleName(), "starting the server failed: ", e);
        }
        // On failure only the status text changes; no QR code or address is shown, and the thread
        // still goes on to extractContent.
        if (!started) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    statusText.setText(R.string.server_status_failed);
                }
            });
            return;
        }
        final String code = buildCode(port);
        // The bitmap is built off the UI thread; it is null when encoding fails, and then only the
        // address is shown.
        final Bitmap bitmap = encode(code, getResources().getDimensionPixelSize(R.dimen.server_qr_code_size));
        final String address = mMobileContentTransferUtils.getLocalIpAddress() + ":" + port;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bitmap != null) {
                    qrCodeView.setImageBitmap(bitmap);
                }
                addressText.setText(getString(R.string.server_address_format, address));
            }
        });
    }

    /**
     * The QR code text: "a,name,port,network,passphrase,address:port". Over this phone's hotspot the
     * network is the hotspot's and the passphrase its key, so the new phone can join it.
     */
    final String buildCode(int port) {
        // The network the phone is on is the default; when the hotspot is on and has a
        // configuration, its SSID and key, with their quotes removed, replace it.
        String ssid = getCurrentWifiSsid();
        String passphrase = "";
        if (mHotSpotManager.isWifiApEnabled()) {
            WifiConfiguration config = mHotSpotManager.getWifiApConfiguration();
            if (config != null) {
                ssid = unquote(config.SSID);
                passphrase = unquote(config.preSharedKey);
            }
        }
        // The placeholder Android reports when the SSID cannot be read is sent as an empty
        // network.
        if ("<unknown ssid>".equals(ssid)) {
            ssid = "";
        }
        // Commas in the model name become spaces rather than being dropped, so its words stay
        // apart without adding fields to the code.
        String name = Build.MODEL == null ? "" : Build.MODEL.replace(",", " ");
        String endpoint = mMobileContentTransferUtils.getLocalIpAddress() + ":" + port;
        return new QRCodeP2P(QRCode.Os.android, name, port, clean(ssid), clean(passphrase), endpoint, "", null).toString();
    }

    private static String unquote(String value) {
        if (value == null) {
            return "";
        }
        // Quotes are removed only from a value at least two characters long that is wrapped in
        // them: the SSID "\"Home\"" gives "Home", while a lone quote character is kept as it is.
        return value.length() > 1 && value.startsWith("\"") && value.endsWith("\"")
                ? value.substring(1, value.length() - 1) : value;
    }

    /** The code's fields are separated by commas. */
    private static String clean(String value) {
        // For example a passphrase "ab,cd" goes into the code as "abcd".
        return value.replace(",", "");
    }

    static Bitmap encode(String text, int size) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            // The writer's matrix is at least size by size; each module becomes one black or white
            // pixel, stored row by row at y * width + x, so in a 300-wide matrix module (2, 1)
            // lands at index 302.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            // Encoding failure comes back as null rather than as an exception; startServer then
            // leaves the image view unchanged.
            return null;
        }
    }

    /**
     * Extracts the content into the transfer database, which the server serves. A scan within the
     * threshold scores for this side; the score is handed to the transfer for the new phone.
     */
    private void extractContent() {
        long start = SystemClock.elapsedRealtime();
        // The score check and the ready status below run after loadInventory returns; the
        // callbacks only update progress and log.
        mMobileContentTransfer.loadInventory("p2p", new ContentProgress() {
            @Override
            public void onProgress(ProgressInfo progressInfo) {
                showProgress(progressInfo);
            }

            @Override
            public void onError(Exception e) {
                mLog.e("ServerContentTransferActivity", "extraction failed: ", e);
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onProgress(String label, ProgressInfo progressInfo) {
                showProgress(progressInfo);
            }

            @Override
            public void onError(String label, Exception e) {
                mLog.e("ServerContentTransferActivity", "extraction of ", label, " failed: ", e);
            }

            @Override
            public void onComplete(String label, long count) {
                mLog.d("ServerContentTransferActivity", "extracted ", label, ": ", count);
            }

            @Override
            public void onStep() {
            }
        });
        // Seconds are truncated, so 9,999 ms counts as 9 and passes a threshold of 9.
        long seconds = TimeUnit.MILLISECONDS.toSeconds(SystemClock.elapsedRealtime() - start);
        if (seconds <= getResources().getInteger(R.integer.mct_scan_threshold_seconds)) {
            mFeedbackManager.handleScoringEvent(13);
        }
        // The source score is written whether or not event 13 was raised.
        mFeedbackManager.writeSourceScore();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The bar is set to full whatever the last reported percentage was, which
                // truncation can leave below 100.
                extractionProgress.setProgress(extractionProgress.getMax());
                statusText.setText(R.string.server_status_ready);
            }
        });
    }

    private void showProgress(ProgressInfo progressInfo) {
        // A null report or a zero total is skipped, which also keeps the division below from
        // dividing by zero.
        if (progressInfo != null && progressInfo.getTotalBytes() > 0) {
            // The 100L makes the arithmetic long, and integer division truncates: 2,999 of 12,000
            // bytes gives 24.
            final int percent = (int) (100L * progressInfo.getTransferredBytes() / progressInfo.getTotalBytes());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    extractionProgress.setProgress(percent);
                    statusText.setText(getString(R.string.server_status_preparing, percent));
                }
            });
        }
    }

    private void stopServer() {
        // transferService is null until the service is bound, so a stop or back press before that
        // point does nothing here.
        if (transferService != null) {
            try {
                transferService.pause();
            } catch (RemoteException e) {
                mLog.e(getClass().getSimpleName(), "stopping the server failed: ", e);
            }
        }
    }

    @Override
    protected final Object getScreenTag() {
        return "MCT_QRCodeSource";
    }
}
