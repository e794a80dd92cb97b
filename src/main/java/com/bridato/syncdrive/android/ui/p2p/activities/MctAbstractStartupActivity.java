package com.bridato.syncdrive.android.ui.p2p.activities;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.bridato.syncdrive.android.model.permission.PermissionRequest$Builder;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.ContentTransferBaseActivity;
import com.bridato.syncdrive.android.ui.nab.util.ActivityLauncher;
import com.bridato.syncdrive.android.ui.p2p.MobileContentTransferIntro;
import com.bridato.syncdrive.android.ui.permission.MarshmallowPermissionHelper;

import javax.inject.Inject;

/**
 * Base of the transfer landing screens (MobileContentTransferIntro, ATTOverviewTransferActivity):
 * it starts the two roles. The old phone (source) goes to ServerContentTransferActivity, which
 * extracts the content and serves it; the new phone (target) goes to the QR code scanner. It also
 * warns about a low battery and, when the screen allows it, asks for the transfer permissions.
 */
public abstract class MctAbstractStartupActivity extends ContentTransferBaseActivity {

    private static final int PERMISSION_REQUEST_CODE = 13;

    @Inject
    protected MarshmallowPermissionHelper mPermissionHelper;

    @Inject
    protected ActivityLauncher mActivityLauncher;

    @Override
    protected void onResume() {
        super.onResume();
        // Screens that allow it ask at once for the permissions every transfer needs.
        if (hasAllowPermissionCheck() && mApiConfigManager.isPermissionCheckEnabled()
                && !mPermissionManager.hasAllPermissions(this, mPermissionConstants.getPrimaryPermissions())) {
            mPermissionManager.handlePermissionRequest(this, new PermissionRequest$Builder(PERMISSION_REQUEST_CODE)
                    .addPermissions(mPermissionConstants.getPrimaryPermissions()).build());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        mPermissionManager.onRequestPermissionsResult(requestCode, grantResults);
    }

    /**
     * Whether this screen asks for the transfer permissions when it is shown.
     */
    protected boolean hasAllowPermissionCheck() {
        return true;
    }

    /**
     * Starts the old phone's role: the score of this side starts anew and the server screen opens.
     */
    protected final void startSourceFlow() {
        mFeedbackManager.resetSourceScore();
        mFeedbackManager.handleScoringEvent(10);
        setAdditionalValue("transfer_role", "source");
        launchActivity(ServerContentTransferActivity.class);
    }

    /**
     * Starts the new phone's role: the QR code of the old phone is scanned, over NSD discovery when
     * the mct_nsd_scanning resource is set.
     */
    protected void initDebugMode() {
        setAdditionalValue("transfer_role", "target");
        launchActivity(getResources().getBoolean(R.bool.mct_nsd_scanning)
                ? MCTNsdQRCodeScanning.class : MCTQRCodeScanning.class);
    }

    /**
     * Leaves the overview and opens the transfer landing screen with the two roles.
     */
    protected final void onSkip() {
        Intent intent = createIntent(MobileContentTransferIntro.class);
        intent.putExtra("is_app_entry_activity", true);
        startActivity(intent);
        finish();
    }

    /**
     * Warns when the battery is below the configured minimum level (a fraction, e.g. 0.2).
     */
    protected final void showBatteryLevelWarning() {
        Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery != null) {
            int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            int status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
            boolean charging = status == BatteryManager.BATTERY_STATUS_CHARGING
                    || status == BatteryManager.BATTERY_STATUS_FULL;
            if (level >= 0 && scale > 0 && !charging
                    && (float) level / scale < mApiConfigManager.getMinBatteryLevel()) {
                showWarning(getString(R.string.mct_battery_level_warning));
            }
        }
    }
}
