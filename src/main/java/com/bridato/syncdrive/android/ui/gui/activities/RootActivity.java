package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.gui.nativeintegration.OfflineModeManager$OnAppNetworkChangedListener;
import com.bridato.syncdrive.android.model.util.PackageSignatureHelper;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.fragments.SlidingMenuFragment;
import com.slidingmenu.lib.SlidingMenu;

import java.util.Arrays;

import javax.inject.Inject;

/**
 * Base of the screens that can stand at the root of the app's navigation: they may carry the
 * sliding menu, follow the count of new shares (the SHARE_INFO_UPDATED broadcast) and warn when the
 * connection to the cloud is lost.
 */
public abstract class RootActivity extends BaseActivity implements OfflineModeManager$OnAppNetworkChangedListener {

    @Inject
    protected PackageSignatureHelper mPackageSignatureHelper;

    protected SlidingMenu mSlidingMenu;

    protected SlidingMenuFragment mSlidingMenuFragment;

    private BroadcastReceiver shareInfoReceiver;

    private boolean networkListenerAdded;

    /**
     * Adds the sliding menu (the navigation drawer) to this screen; the home button of the action
     * bar opens and closes it.
     */
    protected void enableSlidingMenu(int titleResId) {
        if (mSlidingMenu != null) {
            return;
        }
        FrameLayout menuFrame = new FrameLayout(this);
        menuFrame.setId(R.id.sliding_menu_frame);
        mSlidingMenu = new SlidingMenu(this);
        mSlidingMenu.setMenu(menuFrame);
        mSlidingMenu.attachToActivity(this);
        mSlidingMenuFragment = (SlidingMenuFragment) getSupportFragmentManager().findFragmentById(R.id.sliding_menu_frame);
        if (mSlidingMenuFragment == null) {
            mSlidingMenuFragment = new SlidingMenuFragment();
            Bundle arguments = new Bundle();
            arguments.putBoolean("is_stand_alone_version", isStandAloneVersion());
            mSlidingMenuFragment.setArguments(arguments);
        }
        mSlidingMenuFragment.setSlidingMenu(mSlidingMenu);
        mSlidingMenuFragment.setShowNewSharesCount(isNewItemsCountBadgesVisibleOnSlidingMenu());
        if (!mSlidingMenuFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().replace(R.id.sliding_menu_frame, mSlidingMenuFragment).commit();
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        mSlidingMenu.setContentDescription(getString(titleResId));
    }

    /**
     * Whether this screen belongs to the content-transfer-only (standalone) version of the app,
     * whose sliding menu offers fewer items; screens opened from that menu carry the extra
     * is_stand_alone_version.
     */
    protected boolean isStandAloneVersion() {
        return getIntent().getBooleanExtra("is_stand_alone_version", false);
    }

    /**
     * Sets how the sliding menu reacts to touches on the content (SlidingMenu touch modes).
     */
    protected void setTouchModeForSlidingMenu(int touchMode) {
        if (mSlidingMenu != null) {
            mSlidingMenu.setTouchModeAbove(touchMode);
        }
    }

    /**
     * Whether the sliding menu shows the count of new shares next to its items.
     */
    public boolean isNewItemsCountBadgesVisibleOnSlidingMenu() {
        return mSlidingMenuFragment != null && getResources().getBoolean(R.bool.show_new_items_count_badges);
    }

    /**
     * Rebuilds the sliding menu's items (visibility, selection, counts).
     */
    public void refreshSlidingMenu() {
        if (mSlidingMenuFragment != null) {
            mSlidingMenuFragment.postRefresh();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home && mSlidingMenu != null) {
            mSlidingMenu.toggle();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes an open sliding menu first.
        if (keyCode == KeyEvent.KEYCODE_BACK && mSlidingMenu != null && mSlidingMenu.isMenuShowing()) {
            mSlidingMenu.closeMenu(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Whether this screen wants the count of new shares; it then gets onShareInfoUpdated while it
     * is in front.
     */
    protected boolean isInterestedInShareInfoUpdates() {
        return false;
    }

    /**
     * The share state broadcast by the share state service (key "new_shares_count").
     */
    protected void onShareInfoUpdated(Bundle bundle) {
    }

    /**
     * Whether this screen warns the user when the connection to the cloud is lost.
     */
    protected boolean getAllowConnectivityWarnings() {
        return true;
    }

    /**
     * Whether this is a content transfer (MCT) screen; those work without the cloud and do not
     * follow the app's online/offline changes.
     */
    protected boolean getInMctActivity() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (getExited()) {
            return;
        }
        if (isInterestedInShareInfoUpdates() && shareInfoReceiver == null) {
            shareInfoReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Only the app's own broadcasts are trusted: they carry its certificate.
                    byte[] certBytes = intent.getByteArrayExtra("cert_bytes");
                    if (certBytes != null && Arrays.equals(certBytes, mPackageSignatureHelper.getCertificateBytes())) {
                        onShareInfoUpdated(intent.getExtras());
                    }
                }
            };
            // The certificate bytes can be read by any app, so only senders holding the app's
            // signature permission are let through.
            registerReceiver(shareInfoReceiver,
                    new IntentFilter(String.format("%s.%s", mPackageNameHelper.getPackageName(), "SHARE_INFO_UPDATED")),
                    String.format("%s.permission.%s", mPackageNameHelper.getPackageName(), "SHARE_INFO"), null);
        }
        if (!getInMctActivity() && !networkListenerAdded) {
            networkListenerAdded = true;
            mOfflineModeManager.addListener(this);
        }
    }

    @Override
    protected void onPause() {
        if (shareInfoReceiver != null) {
            unregisterReceiver(shareInfoReceiver);
            shareInfoReceiver = null;
        }
        if (networkListenerAdded) {
            networkListenerAdded = false;
            mOfflineModeManager.removeListener(this);
        }
        super.onPause();
    }

    @Override
    public void notifyNetworkError(Exception exception) {
        if (getAllowConnectivityWarnings() && !mOfflineModeManager.isQuietOfflineMode()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(RootActivity.this, R.string.connection_lost_warning, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    @Override
    public void notifyNetworkConnected(Constants.AuthResponseStage stage) {
    }

    @Override
    public void notifyAppOnline() {
    }
}
