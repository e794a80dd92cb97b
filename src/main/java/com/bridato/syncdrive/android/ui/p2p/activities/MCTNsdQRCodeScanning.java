/*
 * Scans a target device's QR code with the camera and connects to that device, with an NSD
 * connection and service discovery running alongside. onCreate builds the views and the message
 * handler. onStart creates the NsdConnection and NsdHelper, onResume starts the scan countdown,
 * discovery and an NSD connect, and onPause and onStop stop and release them again. A recognized
 * code is parsed into qrCode, and connectToScannedCode then picks a Wi-Fi Direct path, a slow-link
 * dialog path or a plain connectToTarget. NSD messages reach the handler, which shows them as
 * toasts and reconnects when they carry a new address.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.nsd.NsdServiceInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pGroup;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridato.syncdrive.android.model.p2p.contenttransfer.util.MobileContentTransferUtils;
import com.bridato.syncdrive.android.model.util.SpanTokensHelper;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.cloudfallback.activities.CloudEmailEntryActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.bridato.syncdrive.android.ui.p2p.nsd.NsdConnection;
import com.bridato.syncdrive.android.ui.p2p.nsd.NsdHelper;
import com.bridato.syncdrive.android.ui.p2p.utils.WifiDirectUtils;
import com.bridato.syncdrive.android.ui.p2p.utils.WifiHotSpotManager;
import com.minonia.mct.sdk.controls.QRSurfaceView;
import com.minonia.p2p.utilities.QRCode.Os;
import com.minonia.p2p.utilities.QRCodeP2P;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

/**
 * This activity scans the QR Code for target device and starts MCT.
 * 
 */
public class MCTNsdQRCodeScanning extends MctContentRetrievingAbstractActivity implements View.OnClickListener, AutomaticWifiDirect$WifiDirectStatus {
	
	/**
	 * Log tag taken from the simple class name, shared with NsdReconnectTask's outer activity
	 * through logging calls.
	 */
	static final String logTag = MCTNsdQRCodeScanning.class.getSimpleName();
	

    @Inject
    protected WifiHotSpotManager mHotSpotManager;

    @Inject
    protected SpanTokensHelper mSpanTokensHelper;

    @Inject
    MobileContentTransferUtils mobileContentTransferUtils;
    
    /**
     * Opens camera to scan a QRCode.
     */
    private QRSurfaceView qrSurfaceView;
    /**
     * Timer used to cancel the action of a user if he/she has not provided any input for a while.
     */
    private Timer countdownTimer = null;

    /**
     * Information text at the bottom of screen.
     */
    private TextView infoText = null;

    /**
     * The default text that is displayed in the info text field.
     */
    private CharSequence defaultInfoText = null;

    /**
     * When true, the next onLinkDone call only clears the flag instead of proceeding with the
     * transfer.
     */
    private boolean skipNextAction = false;

    /**
     * QR code data.
     */
    QRCodeP2P qrCode = null;

    /* #############################################################################################################
     *
     * Activity's lifecycle methods
     *
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.ap);
        setActionBarTitleFromResource(R.string.md);
        setupQrScanner();
        findViewById(R.id.gB).setOnClickListener(this);
        findViewById(R.id.mv).setOnClickListener(this);
        TextView infoTextHint = (TextView) findViewById(R.id.jk);
        // Stopping the countdown before leaving keeps the timeout toast from firing while the user
        // is on the Wi-Fi options screen.
        infoTextHint.setMovementMethod(new SingleLinkClickMovementMethod() {
            @Override
            protected final void onLinkClicked() {
                stopCountdown();
                launchActivity(MctWiFiOptionsActivity.class);
            }
        });
        infoText = (TextView) findViewById(R.id.kP);
        defaultInfoText = infoText.getText();
        TextView mctCloudFallback = (TextView) findViewById(R.id.kr);
        // The cloud fallback link is set up only when the view exists in this layout and the
        // boolean resource enables it.
        if (mctCloudFallback != null && getResources().getBoolean(R.bool.ak)) {
            // SpanTokensHelper applies the colour, underline and click spans to the string
            // resource using "##" as its token marker.
            mctCloudFallback.setText(SpanTokensHelper.applySpans(getString(R.string.mj), "##",
                    new ForegroundColorSpan(getResources().getColor(R.color.i)),
                    new UnderlineSpan(),
                    new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            // The transfer is tagged as a cloud transfer before the email entry
                            // screen opens in MCT mode.
                            startAutoConnect();
                            setAdditionalValue("transfer_type", "cloud");
                            Intent emailIntent = new Intent(MCTNsdQRCodeScanning.this, CloudEmailEntryActivity.class);
                            emailIntent.putExtra(CloudEmailEntryActivity.EXTRA_MODE, CloudEmailEntryActivity.MODE_MCT);
                            startActivity(emailIntent);
                        }
                    }));
            mctCloudFallback.setMovementMethod(LinkMovementMethod.getInstance());
            // A second boolean resource chooses VISIBLE or INVISIBLE; INVISIBLE keeps the view's
            // layout space.
            mctCloudFallback.setVisibility(getResources().getBoolean(R.bool.S) ? View.VISIBLE : View.INVISIBLE);
        }
        // A space and a placeholder "i" are appended so the icon has a character to replace. For a
        // default text of length 9 the string is 11 characters long, and the span covers index 10
        // to 11, the "i".
        SpannableString text = new SpannableString(defaultInfoText + " i");
        Drawable infoIcon = getResources().getDrawable(R.drawable.bM);
        // The icon is sized to a square of one text line height so it sits inline with the text.
        infoIcon.setBounds(0, 0, infoText.getLineHeight(), infoText.getLineHeight());
        text.setSpan(new ImageSpan(infoIcon), defaultInfoText.length() + 1, defaultInfoText.length() + 2, 0);
        infoText.setText(text);
        infoText.setMovementMethod(new SingleLinkClickMovementMethod() {
            @Override
            protected final void onLinkClicked() {
                String product = getString(R.string.aB);
                startWarningActivity(getString(R.string.lz), getString(R.string.ly, product, product));
            }
        });
        // Built in onCreate, before onStart hands it to the NsdConnection, so NSD messages always
        // have a handler to reach.
        messageHandler = new Handler() {

            @Override
            public void handleMessage(Message message) {
                // Each message must carry its text under the "msg" key in its data bundle.
                String text = message.getData().getString("msg");

                if(text.contains("NEWIP")) {
                    try {
                        mLog.d(logTag, "ssid: " + transferService.getSsid());
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    connectToTarget(text.replace("Target: NEWIP", ""), qrCode.getPort(), "", qrCode.getPrimaryEndpoint());
                }

                // Every message, whether or not it triggered a reconnect, is shown as a toast.
                Toast.makeText(MCTNsdQRCodeScanning.this, text, Toast.LENGTH_LONG).show();
            }
        };
        retryButton = (Button)findViewById(R.id.bf);
        retryButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v){
                // Retry repeats the same register, discover and connect sequence that onResume
                // runs.
                connectToNsdHost();
            }
        });

        hotspotButton = (Button)findViewById(R.id.bj);
        hotspotButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v){
                // Uses nsdConnection, which exists only between onStart and onStop.
                nsdConnection.sendMessage("Hotspot");
            }
        });

        // Both buttons start hidden.
        retryButton.setVisibility(View.GONE);
        hotspotButton.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.gB) {
            stopCountdown();
            launchActivity(ClientIpAndPortEntryActivity.class);
        } else if(v.getId() == R.id.mv){
            stopCountdown();
            launchActivity(MctWiFiOptionsActivity.class);
        }
    }


    private void setupQrScanner(){
        // The null check makes this safe to call from both onCreate and onResume; the view is
        // looked up and configured only once.
        if(qrSurfaceView == null){
            qrSurfaceView = (QRSurfaceView) findViewById(R.id.iG);
            // The scanner is a square of half the screen height, so a 1920 px tall screen gives a
            // 960 by 960 view centred in its parent.
            int scannerSize = getResources().getDisplayMetrics().heightPixels/2;
            RelativeLayout.LayoutParams scanParams = new RelativeLayout.LayoutParams(scannerSize, scannerSize);
            scanParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            qrSurfaceView.setLayoutParams(scanParams);
            qrSurfaceView.setCallback(new QRSurfaceView.Callback() {
                @Override
                public final void onQrCodeRecognized(String qrData) {
                    try {
                        mLog.d(logTag,"SUCCESS in QRCode recognition: " + qrData);
                        // The callback can fire for every recognized frame. The volatile flag lets
                        // only the first one start a transfer until scanning is resumed.
                        if (!qrRecognized) {
                            qrRecognized = true;
                            updateProgressDialog(getString(R.string.kk));
                            // Parsing the data may throw, which lands in the catch below.
                            qrCode = new QRCodeP2P(qrData);
                            // This Handler binds to the callback thread's Looper, so the callback
                            // must arrive on a thread that has one. connectToScannedCode runs one second
                            // later.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    connectToScannedCode();
                                }
                            }, 1000);
                        }
                    } catch (Exception e) {
                        mLog.i(logTag, "failed to recognize qr code data (%s)", qrData);
                        // Clearing the flag after a parse failure lets a later frame start the
                        // connection instead.
                        qrRecognized = false;
                    }
                }

            });
        }
    }


    /** Message handler object. */
    private Handler messageHandler;

    /**
     * Created in onStart and set to null in onStop, so code that uses these fields must run
     * between those two calls.
     */
    NsdConnection nsdConnection;
	NsdHelper nsdHelper;
	
	
	
    private Button retryButton, hotspotButton;

    /**
     * Written only through the synchronized resetConnecting.
     */
    private boolean connecting;
 

    @Override
    protected void onStart() {
        super.onStart();
        nsdConnection = new NsdConnection(messageHandler);
		nsdHelper = new NsdHelper(this);
		// The helper must be initialized here before onResume starts discovery on it.
		nsdHelper.initializeNsd();
    }


    @Override
    protected void onResume() {
        super.onResume();
        setLinkType("qr");
        // Scanner setup is repeated on resume; the null check inside skips the work when the view
        // is already configured.
        setupQrScanner();
        startCountdown();

        if(nsdHelper != null){
	        nsdHelper.discoverServices();
        }

        // Relies on onStart having created nsdHelper and nsdConnection.
        connectToNsdHost();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The countdown and discovery are stopped while the screen is not in the foreground;
        // onResume starts both again.
        stopCountdown();
        if(nsdHelper != null){
        	nsdHelper.stopDiscovery();
        }
    }

    @Override
    protected void onStop() {
    	// Both NSD objects are torn down and cleared so the next onStart builds fresh ones.
    	if(nsdHelper != null){
	        nsdHelper.tearDown();
    	}

        if(nsdConnection != null){
	        nsdConnection.tearDown();
    	}

        nsdHelper = null;
        nsdConnection = null;
        super.onStop();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    /* #############################################################################################################
     *
     * Other methods
     *
     */
    
    volatile boolean qrRecognized;
    @Override
    protected final void connectToScannedCode() {
        // Scanning is paused so no further codes arrive while this connection is under way.
        qrSurfaceView.pauseScanning();
        // A secret containing "DIRECT" takes the Wi-Fi Direct path. The current Wi-Fi is
        // disconnected, the calling thread sleeps 500 ms, and the connection to the code's
        // endpoints starts 20 seconds later.
        if (qrCode.getSecret().contains("DIRECT")) {
        	WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
            wifiManager.disconnect();
            try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    prepareConnection();
                    connectToTarget(qrCode.getPeerName(), qrCode.getPort(), qrCode.getEndpoints(), qrCode.getPrimaryEndpoint());
                }
            }, 20 * 1000);
        } else {
            // For any other secret the current Wi-Fi link speed is compared against an integer
            // resource cutoff before connecting.
            prepareConnection();
            WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
            WifiInfo info = wifiManager.getConnectionInfo();
            Integer linkSpeedCutoff = getResources().getInteger(R.integer.m);
            mLog.d(logTag, "Link Speed : " + info.getLinkSpeed() + " Cutoff : " + linkSpeedCutoff);
            // Android targets on a slow link are offered a Wi-Fi Direct connection instead
            if (Os.android.equals(qrCode.getOs()) && !WifiDirectUtils.isGoodConnection(info, linkSpeedCutoff)) {

                DialogFactory.createDialog(this, R.string.wn, R.string.ws, R.string.nB,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                // With Wi-Fi Direct support, an AutomaticWifiDirect is started
                                // with this activity as its status listener. Without it, a second
                                // dialog falls back to NSD.
                                if (WifiDirectUtils.hasWifiDirectFeature(getApplicationContext())) {
                                    wifiDirect = new AutomaticWifiDirect(MCTNsdQRCodeScanning.this, mHotSpotManager, mLog);
                                    wifiDirect.startWifiDirect();
                                    wifiDirect.restart();
                                } else {
                                    DialogFactory.createDialog(MCTNsdQRCodeScanning.this, R.string.wn, R.string.wq, R.string.nB,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(final DialogInterface dialog, final int which) {
                                                    try {
                                                        // A negative local port means the server socket is
                                                        // not bound, so no service is registered.
                                                        if (nsdConnection.getLocalPort() >= 0) {
                                                            nsdHelper.registerService(nsdConnection.getLocalPort());
                                                        } else {
                                                            Log.d(logTag, "ServerSocket isn't bound.");
                                                        }
                                                        // The one-second pause on the dialog's thread comes
                                                        // before discovery starts, and the connect follows
                                                        // two seconds after that.
                                                        Thread.sleep(1000);
                                                    } catch (InterruptedException ie) {

                                                    }

                                                    nsdHelper.discoverServices();
                                                    new Handler().postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            connectToTarget(qrCode.getPeerName(), qrCode.getPort(), qrCode.getExtra(), qrCode.getPrimaryEndpoint());
                                                        }
                                                    }, 2000);
                                                }
                                            }).show();
                                }
                            }
                        }).show();
            }
            else {
                // A good link, or a target whose OS is not Os.android, connects at once using the
                // code's extra field.
                connectToTarget(qrCode.getPeerName(), qrCode.getPort(), qrCode.getExtra(), qrCode.getPrimaryEndpoint());
            }
        }
    }

    @Override
    protected final String getScannedSsid() {

        // The scanned SSID is the QR code's secret, or an empty string before any code has been
        // parsed.
        return qrCode == null ? "" : qrCode.getSecret();
    }

    @Override
    protected final Object getScreenTag() {
        return "MCT_QRCodeTarget";
    }

    private void startCountdown () {
        // The timeout is in seconds; zero or a negative value disables it. For example, 60
        // schedules the task after 60000 ms.
        int countdown = getResources().getInteger(R.integer.i);
        if (countdown > 0) {
            mLog.d(logTag, "starting countdown " + countdown);
            // Cancelling any earlier timer first means at most one countdown is pending at a time.
            stopCountdown();
            countdownTimer = new Timer("Timer_" + "MCT_QRCodeTarget".toString());
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the timer's own thread, so the toast is posted to the UI
                    // thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mLog.d(logTag, "user did not scan qr code in time ");
                            stopCountdown();
                            showMessage(getString(R.string.lF));
                        }
                    });
                }
            };
            countdownTimer.schedule(task, TimeUnit.SECONDS.toMillis(countdown));
        }

    }

    /**
     * Displays text message in a Toast.
     *
     * @param message
     *         message text to display
     */
    @Override
    protected final void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        switch (requestCode) {
            // Request 202 restarts the countdown, re-arms recognition and resumes scanning, so the
            // user can scan again after OK or cancel.
            case 202:
                if (resultCode == RESULT_OK || resultCode == RESULT_CANCELED) {
                    startCountdown();
                    qrRecognized = false;
                    qrSurfaceView.resumeScanning();
                }
                break;
            case 203:
                // Request 203 clears the connecting state on OK or cancel; other result codes
                // leave it unchanged.
                if (resultCode == RESULT_OK || resultCode == RESULT_CANCELED) {
                    resetConnecting(false);
                }
                break;
            default:
                // Other request codes go to the superclass.
                super.onActivityResult(requestCode, resultCode, resultIntent);
                break;
        }
    }
    /**
     * Stops the countdown timer for the current transfer.
     */
    final void stopCountdown() {
        // A cancelled Timer cannot be reused, which is why startCountdown creates a new one.
        // Calling cancel again on the same timer has no further effect.
        if(countdownTimer != null) {
            countdownTimer.cancel();
        }
    }
    @Override
    public final void onLinkDone() {
        // The flag suppresses only one onLinkDone call and then resets itself.
        if (skipNextAction) {
            skipNextAction = false;
        } else {
            proceedWithTransfer();
        }
    }
    
    /**
     * Only logs the connection type.
     */
    public final void onNsdConnected(int connectionType){
    	Log.d(MCTNsdQRCodeScanning.logTag, "NSD connected: " + connectionType);
    }
    private synchronized void resetConnecting(boolean isConnecting) {
        connecting = isConnecting;
    }

    AutomaticWifiDirect wifiDirect;

    @Override
    protected final void stopScanning() {
        stopCountdown();
        qrSurfaceView.pauseScanning();
    }

    @Override
    public final void onEnabledChanged(boolean isEnabled) {
        mLog.d(logTag, "NSD: setIsWifiP2pEnabled: " + isEnabled);
    }

    @Override
    public final void onGroupAvailable(WifiP2pGroup wifiP2pGroup) {
        mLog.d(logTag, "NSD: group: " + wifiP2pGroup);
    }

    @Override
    public final void onDeviceChanged(WifiP2pDevice device) {
        mLog.d(logTag, "NSD: me: " + device);
    }

    @Override
    public void onPeersAvailable(WifiP2pDeviceList wifiP2pDeviceList) {
        mLog.d(logTag, "NSD: onPeersAvailable: " + wifiP2pDeviceList);
    }

    @Override
    public final void bindToTransferService() {

    }
    /**
     * Registers this device's own service when the server socket is bound, then starts discovery.
     * It connects only if the helper already has a chosen service, and it sends "Test" over the
     * connection in every case.
     */
    @TargetApi(16)
    final void connectToNsdHost(){
        if(nsdConnection.getLocalPort() >= 0){
            nsdHelper.registerService(nsdConnection.getLocalPort());
        }

        nsdHelper.discoverServices();
        NsdServiceInfo service = nsdHelper.getChosenServiceInfo();
        if(service != null){
            nsdConnection.connectToServer(service.getHost(), service.getPort());
        }
        nsdConnection.sendMessage("Test");
    }

}
