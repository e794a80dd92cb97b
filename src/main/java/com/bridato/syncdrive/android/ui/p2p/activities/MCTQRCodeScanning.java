/*
 * Scans QR codes from the camera and uses each one that parses as a QRCodeP2P to reach a peer. If
 * the code names no network, or names the one the device is on, it connects to the peer directly.
 * Otherwise a background task first joins the Wi-Fi network the code names, saving the previous
 * SSID in a static field. Camera permission is requested in onCreate, and setupCameraView only
 * builds the surface once permission is granted. Each resume starts a scan timeout, each pause
 * cancels it, and the warning it shows resumes scanning when closed.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridato.syncdrive.android.model.p2p.contenttransfer.util.MobileContentTransferUtils;
import com.bridato.syncdrive.android.model.permission.PermissionRequest$Builder;
import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.bridato.syncdrive.android.model.util.SpanTokensHelper;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.cloudfallback.activities.CloudEmailEntryActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningResultActivity;
import com.bridato.syncdrive.android.ui.p2p.utils.WifiHotSpotManager;
import com.minonia.mct.sdk.controls.QRSurfaceView;
import com.minonia.mct.sdk.net.wifi.AccessPoint;
import com.minonia.p2p.utilities.QRCode;
import com.minonia.p2p.utilities.QRCodeP2P;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

public class MCTQRCodeScanning extends MctContentRetrievingAbstractActivity implements View.OnClickListener {

  @Inject
  protected WifiHotSpotManager mWifiHotSpotManager;
  @Inject
  protected SpanTokensHelper mSpanTokensHelper;
  @Inject
  MobileContentTransferUtils mobileContentTransferUtils;

  private final int retryRequestCode = 11;
  /**
   * Request code for the camera permission prompt; onRequestPermissionsResult matches on it.
   */
  private final int permissionRequestCode = 12;
  private boolean connecting = false;
  /**
   * Replaced by startTimeout on every start; cancelTimer cancels it but keeps the reference, so
   * cancelling again is harmless because Timer.cancel ignores repeat calls.
   */
  private Timer timer = null;
  private TextView statusView = null;
  /**
   * Layout text captured before the info icon is appended; its length locates the icon span.
   */
  private CharSequence statusText = null;

  private AsyncTask<Void, Void, Boolean> connectTask;
  private static String savedSsid = null;  // SSID that was current before connecting to the scanned network
  /**
   * When true, onLinkDone clears it and skips proceedWithTransfer for that one call.
   */
  private boolean skipNextResume = false;


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.mct_qr_code_scanning);
    setActionBarTitleFromResource(R.string.mct_qr_code_scanning_title);

    // The request is asynchronous, so on grant the camera is set up from
    // onRequestPermissionsResult.
    if (!mPermissionManager.hasPermission(
            this, Manifest.permission.CAMERA)) {
      mPermissionManager.handlePermissionRequest(
              this, new PermissionRequest$Builder(permissionRequestCode)
                      .addPermissions(new String[]{Manifest.permission.CAMERA}).build());
    }

    // Does nothing until permission is granted; it is also called again on resume and on grant.
    setupCameraView();

    findViewById(R.id.enter_ip_button).setOnClickListener(this);
    findViewById(R.id.wifi_options_button).setOnClickListener(this);

    TextView connectTv = (TextView) findViewById(R.id.connect_text);
    // The timer is cancelled before leaving so the timeout warning does not pop up over the next
    // screen.
    SingleLinkClickMovementMethod connectMethod = new SingleLinkClickMovementMethod() {
      @Override
      protected final void onLinkClicked() {
        cancelTimer();
        launchActivity(MctWiFiOptionsActivity.class);
      }
    };
    connectTv.setMovementMethod(connectMethod);

    statusView = (TextView) findViewById(R.id.status_text);
    statusText = statusView.getText();
    TextView ccView = (TextView) findViewById(R.id.cloud_transfer_text);
    // The link is set up only when cloud transfer is enabled; a separate flag decides visibility,
    // so the view can be laid out but invisible.
    if (ccView != null && getResources().getBoolean(R.bool.cloud_transfer_enabled)) {
      ccView.setText(SpanTokensHelper.applySpans(
              getString(R.string.cloud_transfer_link),
              "##",
              new ForegroundColorSpan(getResources().getColor(R.color.link_text)),
              new UnderlineSpan(),
              new ClickableSpan() {
                @Override
                public void onClick(View view) {
                  // Records the transfer type as "cloud" and opens email entry in cloud-transfer
                  // mode.
                  startAutoConnect();
                  setAdditionalValue("transfer_type", "cloud");
                  Intent intent = new Intent(MCTQRCodeScanning.this, CloudEmailEntryActivity.class);
                  intent.putExtra(CloudEmailEntryActivity.EXTRA_MODE, CloudEmailEntryActivity.MODE_CLOUD_TRANSFER);
                  startActivity(intent);
                }
              })
      );
      ccView.setMovementMethod(LinkMovementMethod.getInstance());
      ccView.setVisibility(getResources().getBoolean(R.bool.cloud_transfer_visible) ? View.VISIBLE : View.INVISIBLE);
    }

    // Append a clickable info icon to the status text
    SpannableString text = new SpannableString(statusText + " i");
    Drawable drawable = getResources().getDrawable(R.drawable.info_icon);
    drawable.setBounds(0, 0, statusView.getLineHeight(), statusView.getLineHeight());
    ImageSpan span = new ImageSpan(drawable);
    // The span covers only the trailing "i": for a 10-character status, the text is 12 characters
    // and the span is [11, 12). The drawable is a square one line high.
    text.setSpan(span, statusText.length() + 1, statusText.length() + 2, 0);
    statusView.setText(text);
    SingleLinkClickMovementMethod statusMethod = new SingleLinkClickMovementMethod() {
      @Override
      protected final void onLinkClicked() {
        // The info SSID string is filled into both placeholders of the body.
        String ssid = getString(R.string.qr_info_ssid);
        startWarningActivity(
                getString(R.string.qr_info_title),
                getString(R.string.qr_info_body, ssid, ssid));
      }
    };
    statusView.setMovementMethod(statusMethod);

  }
  @Override
  public void onClick(android.view.View view) {
    if (view.getId() == R.id.enter_ip_button) {
      cancelTimer();
      launchActivity(ClientIpAndPortEntryActivity.class);
    } else if (view.getId() == R.id.wifi_options_button) {
      cancelTimer();
      launchActivity(MctWiFiOptionsActivity.class);
    }
  }

  QRSurfaceView surfaceView;
  /**
   * One-time setup guarded by the null check, and only with camera permission. The surface becomes
   * a centred square half the screen height: a 1920 px tall display gives 960 x 960.
   */
  private void setupCameraView() {
    if (mPermissionManager.hasPermission(
            this, Manifest.permission.CAMERA)) {
      if (surfaceView == null) {
        surfaceView = (QRSurfaceView) findViewById(R.id.qr_surface_view);
        int h = getResources().getDisplayMetrics().heightPixels / 2;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(h, h);
        // -1 is the value of RelativeLayout.TRUE, so the rule is switched on.
        params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        surfaceView.setLayoutParams(params);
        surfaceView.setCallback(new QRSurfaceView.Callback() {
          @Override
          public final void onQrCodeRecognized(String text) {
            // scannedCode is assigned only if parsing succeeds, so a non-transfer code leaves the
            // previous code in place.
            try {
              scannedCode = new QRCodeP2P(text);
            } catch (Exception e) {
              // Not a transfer QR code: it is ignored
              return;
            }
            connectToScannedCode();
          }
        });
      }
    }

  }

  @Override
  protected void onResume() {
    super.onResume();
    // When the connected SSID is in the routers list, the Wi-Fi options screen is opened with an
    // intent to return here. The rest of onResume still runs.
    if (!TextUtils.isEmpty(mobileContentTransferUtils.getConnectedSsid())
            && mRoutersList.contains(mobileContentTransferUtils.getConnectedSsid())) {
      Intent intent = new Intent(getApplicationContext(), MctWiFiOptionsActivity.class);
      intent.putExtra("next_button_intent", createIntent(MCTQRCodeScanning.class));
      startActivity(intent);
    }
    setLinkType("qr");
    setupCameraView();
    // Restarts the timeout on every resume; onPause cancels it.
    startTimeout();
  }

  @Override
  protected void onPause() {
    super.onPause();
    cancelTimer();
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  @Override
  protected final void onRestoreState(Bundle state, boolean first) {
    super.onRestoreState(state, first);
  }

  QRCode scannedCode = null;
  private boolean isCodeForCurrentNetwork(QRCode code) {
    // An empty secret counts as matching any network; otherwise the SSID is compared ignoring
    // case, so "Home" matches "home".
    return (code.getSecret().length() <= 0 || code.getSecret().compareToIgnoreCase(getCurrentSsid()) == 0);
  }
  @Override
  protected final void connectToScannedCode() {
    // No QR code could be read yet
    if (scannedCode == null) {
      return;
    }
    if (!isCodeForCurrentNetwork(scannedCode)) {
      // A new connection starts only from IDLE, but the scoring events below fire either way.
      if (getConnectionState() == ConnectionState.IDLE) {
        // Keeps a fixed copy so a later scan replacing scannedCode cannot change this task's
        // target.
        final QRCode code = scannedCode;
        cancelConnectTask();
        connectTask = new AsyncTask<Void, Void, Boolean>(mLog) {
          @Override
          protected void onPreExecute() {
            // Stops the timeout and further scans while the connection attempt runs.
            cancelTimer();
            surfaceView.pauseScanning();
            showProgressFromResource(R.string.connecting_progress);
          }

          @Override
          protected Boolean doInBackground(Void... nothing) {
            // Set only when empty, so repeated attempts, even from a new instance, keep the SSID
            // from before the first switch.
            if (getSavedSsid() == null) {
              setSavedSsid(getCurrentSsid());
            }

            // Prefers a network already configured on the device; otherwise builds an access point
            // from the quoted SSID alone.
            AccessPoint accessPoint = findConfiguredAccessPoint(code.getSecret());
            if (accessPoint == null) {
              boolean autoConnect = getResources().getBoolean(R.bool.wifi_auto_connect);
              // A network not configured yet is the one the code names
              WifiConfiguration scanned = new WifiConfiguration();
              scanned.SSID = AccessPoint.quote(code.getSecret());
              accessPoint = new AccessPoint(getApplicationContext(), mLog, mPreferencesEndPoint.getSharedPreferences(), autoConnect, scanned);
            }

            // A connection is tried only in these three cases; otherwise the result below is false
            // unless the device already switched to the code's network.
            if (accessPoint.getSecurity() == 0
                    || mRoutersList.isAutoConnectRouter(accessPoint.getSsid())
                    || !TextUtils.isEmpty(code.getPairingCode())) {

              // The auto-connect router path takes precedence over the pairing code and hands the
              // connection to the auto-connection handler.
              if (mRoutersList.isAutoConnectRouter(accessPoint.getSsid())) {
                mAutoConnectionHandler.buildConfig(accessPoint);
                handleAutoConnection(mAutoConnectionHandler, false, true);

              } else if (!TextUtils.isEmpty(code.getPairingCode())) {
                WifiConfiguration wifiConfiguration = new WifiConfiguration();
                wifiConfiguration.SSID = AccessPoint.quote(accessPoint.getSsid());
                wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                String passphrase = code.getPairingCode();
                // 64 hex digits are a raw key, anything else is a passphrase that must be quoted
                if (passphrase.matches("[0-9A-Fa-f]{64}")) {
                  wifiConfiguration.preSharedKey = passphrase;
                } else {
                  wifiConfiguration.preSharedKey = "\"" + passphrase + "\"";
                }
                boolean autoConnect = getResources().getBoolean(R.bool.wifi_auto_connect);
                accessPoint = new AccessPoint(getApplicationContext(), mLog, mPreferencesEndPoint.getSharedPreferences(), autoConnect, wifiConfiguration);
              }

              // A false result makes onPostExecute show the connect error.
              if (accessPoint.getConfig() == null) {
                return false;
              }

              // Rejects security type 1 without WEP keys, and security type 2 whose key is empty
              // or the quoted text "null", which is what quoting a null string produces.
              if (((accessPoint.getSecurity() == 1)
                      && ((accessPoint.getConfig().wepKeys == null)))
                      || ((accessPoint.getSecurity() == 2)
                      && (TextUtils.isEmpty(accessPoint.getConfig().preSharedKey)
                      || ("\"null\"".equals(accessPoint.getConfig().preSharedKey))))) {
                return false;
              }

              setConnectionState(ConnectionState.IDLE);
              // Disable other configs and connect to this one.
              mAutoConnectionHandler.disableOthers(accessPoint.getSsid());
              setConnectionState(ConnectionState.CONNECTING);
              mAutoConnectionHandler.connectToPoint(accessPoint);
              // Add a 60 sec timeout for connecting.
              for (int i = 0; i < 12; i++) {
                try {
                  Thread.sleep(5000L);
                } catch (InterruptedException ignored) {}

                if (isFinishing() || isCancelled() || getConnectionState() == ConnectionState.CONNECTED) break;
              }
            }
            // Success needs both the code's network to be current and the state to be CONNECTED.
            return isCodeForCurrentNetwork(code) && getConnectionState() == ConnectionState.CONNECTED;
          }

          @Override
          protected void onPostExecute(Boolean connected) {
            // The progress dialog is dismissed and the error shown only on failure while still
            // active; success leaves the dialog up.
            if (!isFinishing() && !isCancelled() && !connected) {
              dismissProgressDialog();
              showConnectError(code.getSecret());
            }
          }
        };
        connectTask.execute();
      }
      mFeedbackManager.handleScoringEvent(12);
      mFeedbackManager.handleScoringEvent(4);
    } else {
      mFeedbackManager.handleScoringEvent(5);
      // The device is already on the code's network, so the peer is contacted directly with its
      // name, port and endpoints.
      connectToTarget(scannedCode.getPeerName(), scannedCode.getPort(), scannedCode.getEndpoints(), scannedCode.getPrimaryEndpoint());
    }
  }
  @Override
  protected final String getScannedSsid() {
    // An empty string when nothing has been scanned yet.
    return (scannedCode == null) ? "" : scannedCode.getSecret();
  }

  @Override
  protected final Object getScreenTag() {
    return "MCT_QRCodeTarget";
  }


  /**
   * Wraps each configured network in an AccessPoint until one matches the SSID, ignoring case. It
   * returns null when Wi-Fi returns no list or nothing matches.
   */
  protected final AccessPoint findConfiguredAccessPoint(String ssid) {
    WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
    List<WifiConfiguration> networks = wifiManager.getConfiguredNetworks();
    if (networks != null) {
      boolean autoConnect = getResources().getBoolean(R.bool.wifi_auto_connect);
      for (WifiConfiguration config : networks) {
        AccessPoint accessPoint = new AccessPoint(
                getApplicationContext(), mLog, mPreferencesEndPoint.getSharedPreferences(), autoConnect, config);
        if (accessPoint.getSsid().equalsIgnoreCase(ssid)) {
          return accessPoint;
        }
      }
    }
    return null;
  }
  @Override
  protected final void showMessage(String message) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    Intent intent = new Intent(getApplicationContext(), WarningResultActivity.class);
    intent.putExtra("TITLE_FULL", getString(R.string.qr_timeout_title));
    intent.putExtra("BODY_FULL", getString(R.string.qr_timeout_body));
    intent.putExtra("BUTTON", R.string.qr_timeout_button);
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_HISTORY);
    startActivityForResult(intent, 202);

  }
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      case 202:
        // OK and cancel are treated alike; any other result leaves scanning paused.
        if (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED) {
          startTimeout();
          surfaceView.resumeScanning();
        }
        break;
      case 203:
        // Clears the connecting flag on OK or cancel.
        if (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED) {
          resetConnecting(false);
        }
        break;
      default:
        super.onActivityResult(requestCode, resultCode, data);
    }
  }

  private void startTimeout() {
    // Zero or a negative value disables the timeout; 30 schedules the task after 30000 ms.
    final int timeout = getResources().getInteger(R.integer.qr_scan_timeout_seconds);
    if (timeout > 0) {
      cancelTimer();
      timer = new Timer("Timer_" + "MCT_QRCodeTarget".toString());
      timer.schedule(new TimerTask() {
        @Override
        public void run() {
          // TimerTask runs on the timer's thread, so the UI work is posted to the main thread.
          runOnUiThread(new Runnable() {
            public void run() {
              cancelTimer();
              showMessage(getString(R.string.qr_timeout_message));
            }
          });
        }
      }, TimeUnit.SECONDS.toMillis(timeout));
    }
  }
  final void cancelTimer() {
    if (timer != null) {
      timer.cancel();
    }
  }

  @Override
  public final void onLinkDone() {
    if (skipNextResume) {
      skipNextResume = false;
    } else {
      proceedWithTransfer();
    }
  }

  @Override
  public final void onProgress(int percent) { }

  /**
   * Synchronized so the flag can be written from different threads.
   */
  private synchronized void resetConnecting(boolean set) {
    connecting = set;
  }
  public static void setSavedSsid(String ssid) {
    savedSsid = ssid;
  }
  public static String getSavedSsid() {
    return savedSsid;
  }
  @Override
  protected final void stopScanning() {
    // Pauses the camera and the timeout together, as onPreExecute does.
    cancelTimer();
    surfaceView.pauseScanning();
  }
  @Override
  protected final String getCurrentSsid() {
    // While the device hosts a hotspot, the hotspot's configured SSID counts as the current
    // network.
    return (mWifiHotSpotManager.isWifiApEnabled()) ? mWifiHotSpotManager.getWifiApConfiguration().SSID : super.getCurrentSsid();
  }
  @Override
  protected final boolean isScannedSsidCurrent() {
    return (scannedCode.getSecret().length() > 0 && scannedCode.getSecret().compareToIgnoreCase(getCurrentSsid()) == 0);
  }
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // The result goes to the permission manager first. On grant the camera is set up; on denial
    // the user is sent to manual IP entry.
    mPermissionManager.onRequestPermissionsResult(requestCode, grantResults);
    if (requestCode == permissionRequestCode) {
      if (mPermissionManager.hasPermission(
              this, Manifest.permission.CAMERA)) {
        setupCameraView();
      } else {
        launchActivity(ClientIpAndPortEntryActivity.class);
      }
    }
  }
  @Override
  public void onDestroy() {
    // Cancelling ends the background wait loop at its next check, at most about 5 s later.
    cancelConnectTask();
    super.onDestroy();
  }
  private void cancelConnectTask() {
    if (connectTask != null) {
      connectTask.cancel(true);
      connectTask = null;
    }
  }
}
