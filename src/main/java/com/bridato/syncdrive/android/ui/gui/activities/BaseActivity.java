package com.bridato.syncdrive.android.ui.gui.activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.bridato.syncdrive.android.model.application.InjectedApplication;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.configuration.ApplicationState;
import com.bridato.syncdrive.android.model.gui.nativeintegration.IntentActivityManager;
import com.bridato.syncdrive.android.model.gui.nativeintegration.OfflineModeManager;
import com.bridato.syncdrive.android.model.migration.MigrationInfo;
import com.bridato.syncdrive.android.model.permission.IPermissionConstants;
import com.bridato.syncdrive.android.model.permission.PermissionManager;
import com.bridato.syncdrive.android.model.util.PackageNameHelper;
import com.bridato.syncdrive.android.ui.application.SyncDrive;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.bridato.syncdrive.android.ui.util.ActivityStateHandler;
import com.minonia.android.instrumentation.InstrumentationManager;
import com.minonia.auth.AuthenticationStorage;
import com.minonia.util.Log;

import javax.inject.Inject;

/**
 * Base of the app's screens. onCreate hands the activity to the object graph, then checks that the
 * application is in a state in which this screen may run; if not, the app's launch screen is
 * started instead and getExited() turns true, so subclasses skip their own set-up. It also keeps
 * the process-wide visible/foreground flags, reports screen visits to instrumentation and can
 * listen for the application-exit broadcast.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /** The broadcast SyncDrive.sendExitBroadcast sends; registered activities finish on it. */
    public static final String ACTION_APPLICATION_EXIT = "com.bridato.syncdrive.android.ui.ACTION_APPLICATION_EXIT";

    @Inject
    protected ApiConfigManager mApiConfigManager;
    @Inject
    protected AuthenticationStorage mAuthenticationStorage;
    @Inject
    protected DialogFactory mDialogFactory;
    @Inject
    protected BaseActivityUtils mBaseActivityUtils;
    @Inject
    protected OfflineModeManager mOfflineModeManager;
    @Inject
    protected IntentActivityManager mIntentActivityManager;
    @Inject
    protected PermissionManager mPermissionManager;
    @Inject
    protected IPermissionConstants mPermissionConstants;
    @Inject
    protected ActivityStateHandler mActivityStateHandler;
    @Inject
    protected Log mLog;
    @Inject
    protected InstrumentationManager mInstrumentationManager;
    @Inject
    protected PackageNameHelper mPackageNameHelper;
    @Inject
    protected MigrationInfo mMigrationInfo;
    @Inject
    protected ActivityRuntimeState mActivityRuntimeState;

    protected ProgressDialog progressDialog;

    private boolean exited = false;

    private BroadcastReceiver exitReceiver;

    private String visitedScreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((InjectedApplication) getApplication()).inject(this);
        // A screen opened before the application has started (e.g. restored by the system after
        // the process died) sends the user through the launch screen first.
        if (!isApplicationStateValidForActivity(mApiConfigManager.getApplicationState())) {
            exited = true;
            Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
            if (launch != null) {
                launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(launch);
            }
            finish();
        }
    }

    /**
     * True when onCreate found the application in a state this screen may not run in; the
     * activity is then finishing and subclasses skip their set-up.
     */
    public final boolean getExited() {
        return exited;
    }

    /**
     * Whether this screen may run while the application is in the given state. By default only a
     * started (RUNNING) application qualifies.
     */
    protected boolean isApplicationStateValidForActivity(ApplicationState applicationState) {
        return applicationState == ApplicationState.RUNNING;
    }

    @Override
    protected void onStart() {
        super.onStart();
        mActivityRuntimeState.setVisible(this, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mActivityRuntimeState.setForeground(this, true);
        Object screenTag = getScreenTag();
        if (screenTag != null) {
            visitScreen(screenTag.toString());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mActivityRuntimeState.setForeground(this, false);
        if (visitedScreen != null) {
            mInstrumentationManager.endPage(visitedScreen);
            visitedScreen = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        mActivityRuntimeState.setVisible(this, false);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver();
        super.onDestroy();
    }

    /**
     * The object identifying this screen; a non-null tag is reported as a screen visit each time
     * the screen resumes.
     */
    protected Object getScreenTag() {
        return null;
    }

    /**
     * Reports a visit of the named screen (or overlay) to instrumentation; the page ends when this
     * activity pauses.
     */
    public void visitScreen(String screenName) {
        if (visitedScreen != null) {
            mInstrumentationManager.endPage(visitedScreen);
        }
        visitedScreen = screenName;
        mInstrumentationManager.startPage(screenName);
    }

    /**
     * Reports a user action on this screen to instrumentation.
     */
    protected void trackAnalytics(String action, String label) {
        mInstrumentationManager.trackEvent(getClass().getSimpleName(), action, label);
    }

    /**
     * Tag under which this screen's state is kept by the activity state handler; empty when none.
     */
    public String getActionTag() {
        return "";
    }

    /**
     * Starts listening for the application-exit broadcast, on which this activity finishes. A
     * second call while registered does nothing.
     */
    protected void registerReceiver() {
        if (exitReceiver == null) {
            exitReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    finish();
                }
            };
            registerReceiver(exitReceiver, new IntentFilter(ACTION_APPLICATION_EXIT));
        }
    }

    /**
     * Stops listening for the application-exit broadcast; does nothing when not registered.
     */
    protected void unregisterReceiver() {
        if (exitReceiver != null) {
            try {
                unregisterReceiver(exitReceiver);
            } catch (IllegalArgumentException e) {
                // already unregistered by the system
            }
            exitReceiver = null;
        }
    }

    /**
     * Closes this activity and every activity below it in the task.
     */
    public void finishAllActivities() {
        finishAffinity();
    }

    /**
     * Leaves the application: every screen listening for the exit broadcast finishes, and so does
     * this task.
     */
    public void exit() {
        SyncDrive.sendExitBroadcast(getApplicationContext());
        finishAllActivities();
    }

    public void setActionBarTitle(int titleResId) {
        setActionBarTitle(getString(titleResId));
    }

    public void setActionBarTitle(CharSequence title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        } else {
            setTitle(title);
        }
    }

    /**
     * Dismisses the screen's progress dialog, if one is showing.
     */
    public void dismissProgressDialog() {
        if (progressDialog != null) {
            mDialogFactory.dismissDialog(this, progressDialog);
        }
    }

    /**
     * Whether this screen uses the tablet layout.
     */
    protected boolean showTabletUI() {
        return mBaseActivityUtils.isTabletLayout();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mPermissionManager.onRequestPermissionsResult(requestCode, grantResults);
    }
}
