/*
 * Drives the splash screen: it starts an update check, inflates one of two layouts, and moves the
 * user on through chained NAB service calls whose results return to onNabCallSuccess and
 * onNabCallFail. A successful INITIAL_SETUP leads to the MCT uninstall notice or a network check,
 * whose callback shows a Get Started button, the MCT dialog or the choice screen of transfer,
 * restore and sign-up buttons. processGetStarted downloads the global config,
 * onConfigDownloadSuccess chains GET_APP_TOKENS or GET_ACCOUNT_SUMMARY, and a client config change
 * launches the main activity once. Package-private fields are shared with the helper listener and
 * runnable classes.
 */
package com.bridato.syncdrive.android.ui.nab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.bridato.syncdrive.android.model.nab.NabResultHandler;
import com.bridato.syncdrive.android.model.nab.exceptions.NabException;
import com.bridato.syncdrive.android.model.nab.model.SignUpObject;
import com.bridato.syncdrive.android.model.nab.util.NabActions;
import com.bridato.syncdrive.android.model.nab.util.UpdateCheckUtilsTask;
import com.bridato.syncdrive.android.model.util.SpanTokensHelper;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.CustomAlertDialog;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.bridato.syncdrive.android.ui.nab.util.MctNetworkCheck;
import com.bridato.syncdrive.android.ui.nab.util.NabCustomAlertDialogBuilder;
import com.minonia.cloudsdk.impl.configuration.ApiConfigManager$ApiConfigManagerChangeListener;
import com.minonia.cloudsdk.impl.configuration.ApiConfigUpdater;
import com.minonia.storage.preferences.PreferencesEndPointImpl;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

public class NabSplashLogoActivity extends NabBaseSplashActivity implements ApiConfigManager$ApiConfigManagerChangeListener, NabResultHandler {   
    private static final String TAG = NabSplashLogoActivity.class.getSimpleName();

    /**
     * Package-private so the helper classes can show it; it is rebound to sign_up_button by
     * initilizeMCTOrCloudChoiceScreen or to the Get Started view by showGetStartedButton, and
     * enable and disable calls act on whichever is bound.
     */
    Button signUpButton;

    /**
     * showNext moves from the splash view to the choice screen; the network callback, the skip
     * listener and runThroughTheSignUpFlow call it before initilizeMCTOrCloudChoiceScreen.
     */
    ViewSwitcher viewSwitcher;

    private Button transferButton;

    private Button restoreButton;

    private TextView termsAndConditions;

    /**
     * Last parsed GET_ACCOUNT_SUMMARY response; null until the first one, and its needProvision
     * flag decides whether a later success hides progress_second.
     */
    SignUpObject signUpObject;

    @Inject
    SpanTokensHelper mSpanTokensHelper;

    public UpdateCheckUtilsTask updateCheckUtilsTask;

    /**
     * Set by initializeSetUp when the app was not launched at the splash; while set, an offline or
     * non-initial network check and NAB error 37 both lead to the choice screen.
     */
    boolean getAccountSummaryForUserDetermination;

    /**
     * Bound only in processGetStarted, so every use is null-checked.
     */
    private ProgressBar progress_second;

    private boolean isSignUpDataClassAlreadyLaunched = false;

    /**
     * Marks an MDN-changed dialog that arrived while the activity was stopped; onResume shows it
     * and clears the flag.
     */
    private boolean mShowMdnChangedDialog = false;

    /**
     * True only between onStart and onStop. It decides whether the MDN dialog can be shown at
     * once.
     */
    private boolean mOnStartCalled = false;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which comes later in this
        // method.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        if (!mApiConfigManager.isRotationAllowed()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        updateCheckUtilsTask = new UpdateCheckUtilsTask(mLog, this, null, false, getResources(),
                mNabManager);
        updateCheckUtilsTask.execute();
        // The alternate layout flag also selects the alternate terms string in
        // makeTermsAndConditionsClickable.
        if (mApiConfigManager.isAlternateSplashLayoutEnabled()) {
            setContentView(R.layout.nab_splash_logo_alternate);
        }else{
            setContentView(R.layout.nab_splash_logo);
        }
        // Looked up only after setContentView; before that findViewById would return null.
        viewSwitcher = (ViewSwitcher) findViewById(R.id.view_switcher);
        initialize();
    }

    @Override
    protected void initializeSetUp(boolean appLaunchAtSplash) {
        // Only a launch that did not begin at the splash runs INITIAL_SETUP; its success leads to
        // checkForNetworkStatusAndDisplayDialog, and the spinner shown here can be hidden later
        // through hideProgress.
        if (!appLaunchAtSplash) {
            getAccountSummaryForUserDetermination=true;
            progress_first = (ProgressBar) findViewById(R.id.progress_first);
            progress_first.setVisibility(View.VISIBLE);
            mNabManager.getRequestHandler().makeServiceCall(NabActions.INITIAL_SETUP, null, this);
        }
    }


    @Override
    protected void runThroughTheSignUpFlow() {
        PreferencesEndPointImpl mPrefs = new PreferencesEndPointImpl(getApplicationContext(), getApplication().getApplicationInfo().name);
        // not_first_run is written only by firstRun() in this class.
        boolean firstRunFlag= mPrefs.getBoolean("not_first_run");
        // A changed MDN sends GET_ACCOUNT_SUMMARY with the new number; otherwise the choice screen
        // appears only on a provisioned device whose not_first_run flag is still false, and in
        // every other case nothing happens here.
        if (hasMDNChanged()) {
            callGetAccountSummary();
        } else if(!firstRunFlag&&mNabUtil.isStateProvisioned()){
            viewSwitcher.showNext();
            initilizeMCTOrCloudChoiceScreen();
            signUpButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds the choice-screen views and gives each button a new listener, so a repeat call
     * replaces the earlier listeners rather than adding to them.
     */
    final void initilizeMCTOrCloudChoiceScreen() {
        termsAndConditions= (TextView) findViewById ( R.id.terms_and_conditions);
        restoreButton= (Button) findViewById(R.id.restore_button);
        transferButton= (Button) findViewById(R.id.transfer_button);
        signUpButton= (Button) findViewById(R.id.sign_up_button);
        signUpButton.setVisibility(View.VISIBLE);
        makeTermsAndConditionsClickable(R.id.terms_and_conditions);
        transferButton.setOnClickListener(new NabSplashLogoActivity$TransferClickListener(this));
        restoreButton.setOnClickListener(new NabSplashLogoActivity$RestoreClickListener(this));
        signUpButton.setOnClickListener(new NabSplashLogoActivity$SignUpClickListener(this));
    }

    final void makeTermsAndConditionsClickable(final int tvResourceId) {
        int linkColor = getResources().getColor(R.color.link_color);
        // Rebinds termsAndConditions to the given view, so the same code serves both the choice
        // screen and the Get Started terms view.
        termsAndConditions= (TextView) findViewById ( tvResourceId);
        CharSequence sequence;
        if ( mApiConfigManager.isAlternateSplashLayoutEnabled()){
            // applySpans gets the "##" token and three spans: link color, underline, and a click
            // span that opens the terms of service.
            sequence = SpanTokensHelper.applySpans(
                    getString(R.string.terms_and_conditions_alternate), "##", new ForegroundColorSpan(
                            linkColor), new UnderlineSpan(), new NabSplashLogoActivity$TermsOfServiceLinkSpan(this));
        }else{
            sequence = SpanTokensHelper.applySpans(
                    getString(R.string.terms_and_conditions), "##", new ForegroundColorSpan(
                            linkColor), new UnderlineSpan(), new NabSplashLogoActivity$TermsOfServiceLinkSpan(this));
        }

        termsAndConditions.setText(sequence);
        // LinkMovementMethod is needed for the ClickableSpan to receive taps on a TextView.
        termsAndConditions.setMovementMethod(LinkMovementMethod.getInstance());
        termsAndConditions.setVisibility(View.VISIBLE);
    }

    final void showGetStartedButton(int resourceid) {
        signUpButton= (Button)findViewById(resourceid);
        signUpButton.setVisibility(View.VISIBLE);
        signUpButton.setOnClickListener(new NabSplashLogoActivity$GetStartedClickListener(this));
    }

    @Override
    public void onNabCallSuccess(NabActions action,  Map<String, Object> arguments) {
        // Re-enables the button that disableButtons turned off while a request ran.
        if (signUpButton!= null) {
            signUpButton.setEnabled(true);
        }
        // Reads the signUpObject from an earlier response, before GET_ACCOUNT_SUMMARY below
        // replaces it.
        if (signUpObject !=null && signUpObject.needProvision && progress_second!=null &&
                action != NabActions.INITIAL_SETUP) {
            progress_second.setVisibility(View.INVISIBLE);
        }
        switch (action) {
            case GET_ACCOUNT_SUMMARY:
                // A null or empty argument map counts as a failed setup and shows an error dialog.
                if ( arguments!= null && arguments.size()>0) {
                    signUpObject = SignUpObject.parseSignUpGetAccountSummaryResponse(this, arguments);
                    // An account with an lcid and no provisioning need starts config sync;
                    // onConfigChanged may then launch the main activity.
                    if (!TextUtils.isEmpty(signUpObject.lcid) && !signUpObject.needProvision){
                        executeSyncConfigTask();
                    }
                    // When the server handled an MDN change, the main activity is launched at
                    // once, possibly after config sync has also been started above.
                    if(arguments.containsKey("serverProcessMDNChange")){
                        mActivityLauncher.launchMainActivity(this, getIntent());
                        break;
                    }
                } else {
                    mErrorDisplayFactory.newErrorDisplayer(NabSplashLogoActivity.this).showErrorDialog(
                            "Error initializing the app.");
                }
                break;
            case RESET_APP:
                // Tablets do nothing on RESET_APP; phones download the global config again,
                // confirm with a toast and hide the first spinner.
                if (!mBaseActivityUtils.isTablet()) {
                    Map map = new HashMap();
                    map.put("X-SNCR-APP-ID" , mApiConfigManager.getAppId());
                    if (!TextUtils.isEmpty(mNabUtil.getDeviceMdn())) {
                        map.put("newMdn", mNabUtil.getDeviceMdn());
                        map.put("accountName", mNabUtil.getDeviceMdn());
                    }
                    mAsyncTaskHandler.executeAsyncTask(
                            mDownloadGlobalConfigTaskFactory.newDownloadGlobalConfigTask(mHandler)
                            );
                    Toast.makeText(this,"Mobile number updated",Toast.LENGTH_SHORT).show();
                    hideProgress();
                }
                break;
            case INITIAL_SETUP:
                checkForNetworkStatusAndDisplayDialog();
                break;
            case GET_APP_TOKENS:
                // A RILIntent argument starts that activity with request code 8; onActivityResult
                // dispatches on the result code only. Without it, GET_ACCOUNT_SUMMARY follows
                // unless the config skips it.
                if (arguments.containsKey("RILIntent")) {
                    startActivityForResult((Intent) arguments.get("RILIntent"), 8);
                } else {
                    if(!mApiConfigManager.isGetAccountSummarySkipped()) {
                        Map<String, Object> parameters = new HashMap<String, Object>();
                        parameters.put("X-SNCR-APP-ID", mApiConfigManager.getAppId());
                        mNabManager.getRequestHandler().makeServiceCall(NabActions.GET_ACCOUNT_SUMMARY, parameters,
                                this);
                    }
                }
                break;
            case GET_LAST_SYNC_TIME:
                // Only hides the spinner; the case then falls through to the empty default.
                if(progress_first!=null) {
                    progress_first.setVisibility(View.INVISIBLE);
                }
            default:
        }
    }

    private void checkForNetworkStatusAndDisplayDialog() {
        boolean isInitialNetworkCheck=getResources()
                .getBoolean(R.bool.initial_network_check);
        boolean isMctFlowEnabledOnAppLaunch=getResources().getBoolean(R.bool.mct_flow_enabled_on_app_launch);
        // After a finished MCT transfer, recorded as mctTransferDone in ch_prefs, the uninstall
        // notice replaces the network check when the MCT-on-launch resource is true.
        if(isMctFlowEnabledOnAppLaunch && getSharedPreferences("ch_prefs",
                Context.MODE_PRIVATE).getBoolean("mctTransferDone", false)){
            showMctUninstallMessageDialog();
        }else{
            // execute() starts the check; its result reaches
            // NabSplashLogoActivity$StartScreenAfterNetworkCheck together with the
            // initial_network_check resource.
            new MctNetworkCheck(mLog, getApplicationContext(),
                    new NabSplashLogoActivity$StartScreenAfterNetworkCheck(this, isInitialNetworkCheck)).execute();
        }
    }


    /**
     * The positive button starts the MCT flow; the negative one skips it for the choice screen.
     * The show_mct_dialog_extra_text resource picks the dialog variant with extra text.
     */
    final void constructDialogForMCTNetwork() {
        final CustomAlertDialog dialog;
        final DialogDetails dialogDetail = new DialogDetails(
                this,
                DialogDetails.MessageType.INFORMATION,
                getString(R.string.mct_dialog_title),getString(R.string.mct_dialog_message),getString(
                        R.string.mct_dialog_positive),
                new NabSplashLogoActivity$MctDialogTransferListener(this),getString(
                R.string.mct_dialog_negative),
                new NabSplashLogoActivity$MctDialogSkipTransferListener(this));
        boolean showExtraText = getResources().getBoolean(R.bool.show_mct_dialog_extra_text);
        if (showExtraText) {
            dialog = DialogFactory.createDialog(dialogDetail, getString(
                    R.string.mct_dialog_extra_text));

        } else {
            dialog=DialogFactory.createDialog(dialogDetail);
        }
        dialog.setOwnerActivity(this);
        dialog.show();
    }

    /**
     * Returns true only while not_first_run is unset, and sets it on every call: the first call
     * returns true, each later one false. Call it only where the first run should be consumed.
     */
    protected boolean firstRun() {
        PreferencesEndPointImpl mPrefs = new PreferencesEndPointImpl(getApplicationContext(), getApplication().getApplicationInfo().name);
        boolean notFirstRun=mPrefs.getBoolean("not_first_run");
        boolean firstRun=!notFirstRun;
        mPrefs.putBoolean("not_first_run", true);
        return firstRun;
    }

    private void executeSyncConfigTask()  {
        // The listener is added before the sync starts so a change the sync reports reaches
        // onConfigChanged; onDestroy removes it.
        mApiConfigManager.addConfigChangeListener(this);
        mInjectIntentActivityManager.startConfigSync();
    }

    private void handleSplashPostExectueForSncDownload(
            Exception exception) {
        if (exception == null) {
            mApiConfigManager.addConfigChangeListener(this);
            mInjectIntentActivityManager.startConfigSync();
        } else {
            mErrorDisplayFactory.newErrorDisplayer(NabSplashLogoActivity.this).showSncConfigDownloadFailureDialog(null);
        }
    }

    @Override
    public void onNabCallFail(NabException error) {
        if (signUpButton!= null) {
            // Re-enables the buttons only when signUpButton is bound, posting the work to the UI
            // thread.
            runOnUiThread(new NabSplashLogoActivity$EnableButtonsAfterFailure(this));
        }
        // Code 37 without a pending user determination is dropped, not shown as an error.
        if (error.getErrorCode() == 37) {
            if( getAccountSummaryForUserDetermination ) {
                runOnUiThread(new NabSplashLogoActivity$ShowChoiceScreenForUnknownUser(this));
            }
        } else if (error.getErrorCode() == 15) {
            // 15: the mobile number has changed
            if (mOnStartCalled) {
                // Between onStart and onStop the dialog is shown now; otherwise it is deferred to
                // onResume.
                showMdnChangedDialog();
            } else {
                mShowMdnChangedDialog = true;
            }
        } else if (error.getErrorCode() == 44) {
            handleUserChanged();
        } else {
            // Every other code, including the 5 raised by processGetStarted, goes to the shared
            // error handler.
            handleAnyNabExceptionAndDisplayErrorMessage(error);
        }
    }


    private void handleUserChanged() {
        runOnUiThread(new NabSplashLogoActivity$ShowUserChangedAlert(this));
    }

    private void callGetAccountSummary() {
        // The device MDN goes in as both newMdn and accountName only when non-empty; the app id is
        // always sent.
        Map map = new HashMap();
        if (!TextUtils.isEmpty(mNabUtil.getDeviceMdn())) {
            map.put("newMdn", mNabUtil.getDeviceMdn());
            map.put("accountName", mNabUtil.getDeviceMdn());
        }
        map.put("X-SNCR-APP-ID" , mApiConfigManager.getAppId());
        mNabManager.getRequestHandler().makeServiceCall(NabActions.GET_ACCOUNT_SUMMARY,  map,
                this);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only the result code is checked: 19 restarts Get Started, RESULT_OK launches the main or
        // standalone main activity and then runs the back-key handling, RESULT_CANCELED and 20 run
        // only the back-key handling, and other codes are ignored.
        if (resultCode == 19) {
            processGetStarted();
        }else if (resultCode == Activity.RESULT_OK) {
            if(mIsMctStandalone){
                mActivityLauncher.launchStandAloneMainActivity(this, getIntent());
            } else {
                mActivityLauncher.launchMainActivity(this, getIntent());
            }
            handlePrevBackKeyAction(data);
        } else if (resultCode == Activity.RESULT_CANCELED || resultCode == 20) {
            handlePrevBackKeyAction(data);
        }
    }

    protected void handlePrevBackKeyAction(Intent data) {
        if (restoreButton != null) {
            restoreButton.setEnabled(true);
        }
        if (progress_second != null) {
            progress_second.setVisibility(View.INVISIBLE);
        }
        if (data != null) {
            // A missing extra reads as 0, so a result without back_key_action finishes the
            // activity, as does a null Intent.
            int backKeyAction = data.getIntExtra("back_key_action",
                    0);
            // Any back key action other than 1 closes the splash screen
            if (backKeyAction != 1) {
                finish();
            } else {
                hideProgress();
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listener added by executeSyncConfigTask so the finished activity gets no
        // further config callbacks.
        if (mApiConfigManager != null) {
            mApiConfigManager.removeConfigChangeListener(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        mOnStartCalled = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        mOnStartCalled = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume follows onStart, so a deferred dialog is shown here once; the flag is cleared
        // first.
        if (mShowMdnChangedDialog) {
            mShowMdnChangedDialog = false;
            showMdnChangedDialog();
        }
    }

    private void showMdnChangedDialog() {
        runOnUiThread(new NabSplashLogoActivity$ShowMdnChangedAlert(this));
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onConfigChanged(ApiConfigUpdater.ConfigChangedType whichChanged) {
        // Only CLIENT or CARRIER_AND_CLIENT changes count, and confListenerAlreadyTriggered keeps
        // the main activity from being launched twice while the listener stays registered.
        if (!confListenerAlreadyTriggered && (
                (whichChanged==ApiConfigUpdater.ConfigChangedType.CLIENT)||
                        (whichChanged==ApiConfigUpdater.ConfigChangedType.
                                CARRIER_AND_CLIENT))){
            confListenerAlreadyTriggered = true;
            runOnUiThread(new NabSplashLogoActivity$LaunchMainAfterConfigChange(this));
        }
    }

    final void hideProgress() {
            // Posted through runOnUiThread so any thread may call it.
            runOnUiThread(new NabSplashLogoActivity$HideFirstProgress(this));
    }

    final void processGetStarted() {
        progress_second = (ProgressBar) findViewById(R.id.progress_second);
        boolean connectionStatus = mWifiStatusProvider.isConnected();
        // Without a connection, a NabException with code 5 goes through onNabCallFail and its
        // generic error handling; with one, progress_second shows while the global config
        // downloads.
        if (connectionStatus) {
            progress_second.setVisibility(View.VISIBLE);
            mAsyncTaskHandler.executeAsyncTask(mDownloadGlobalConfigTaskFactory.newDownloadGlobalConfigTask(mHandler));
        } else {
            // 5: no network connection
            onNabCallFail(new NabException(5));
        }
    }

    /**
     * Disables the buttons while a request runs; enableButtons and the result handlers enable
     * them again. Null checks cover calls made before the choice screen is bound.
     */
    protected void disableButtons(){
        if (transferButton != null) {
            transferButton.setEnabled(false);
        }
        if (restoreButton != null) {
            restoreButton.setEnabled(false);
        }
        if (signUpButton != null) {
            signUpButton.setEnabled(false);
        }

    }

    final void enableButtons() {
        if (transferButton != null) {
            transferButton.setEnabled(true);
        }
        if (restoreButton != null) {
            restoreButton.setEnabled(true);
        }
        if (signUpButton != null) {
            signUpButton.setEnabled(true);
        }
    }

    @Override
    protected void onConfigDownloadSuccess() {
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("X-SNCR-APP-ID", mApiConfigManager.getAppId());
        // With detail_page_needed, GET_APP_TOKENS is sent with the tablet flag and its success
        // then sends GET_ACCOUNT_SUMMARY; otherwise GET_ACCOUNT_SUMMARY goes out at once.
        boolean isDetailPageNedded = getResources().getBoolean(R.bool.detail_page_needed);
        if (isDetailPageNedded) {
            parameters.put(
                    "device_tablet_type", mBaseActivityUtils.isTablet()
                    );
            mNabManager.getRequestHandler().makeServiceCall(NabActions.GET_APP_TOKENS, parameters, this);
        } else {
            final String deviceMdn = mNabUtil.getDeviceMdn();
            // Only a null MDN is left out here, while callGetAccountSummary also leaves out an
            // empty one.
            if (deviceMdn != null) {
                parameters.put("accountName", deviceMdn);
            }
            mNabManager.getRequestHandler().makeServiceCall(NabActions.GET_ACCOUNT_SUMMARY, parameters, this);
        }
    }

    protected void showMctUninstallMessageDialog() {
        final TextView mTextView = new TextView(getApplicationContext());
        mTextView.setText(R.string.mct_uninstall_message);
        mTextView.setTextColor(Color.BLACK);
        final NabCustomAlertDialogBuilder builder = new NabCustomAlertDialogBuilder(NabSplashLogoActivity.this);
        builder.setView(mTextView);
        builder.setTitle(R.string.mct_uninstall_title);
        builder.setPositiveButton(R.string.mct_uninstall_positive, new NabSplashLogoActivity$MctUninstallNoticeOkListener(this));
        // Not cancelable, so the positive button is the only way to close the notice.
        builder.setCancelable(false);
        builder.show();
    }

    @Override
    protected boolean isMainActivityToLaunch() {
        PreferencesEndPointImpl mPrefs = new PreferencesEndPointImpl(getApplicationContext(), getApplication().getApplicationInfo().name);
        boolean mctNotFirstTime=mPrefs.getBoolean("not_first_run");
        // The main activity is chosen only for a provisioned device whose MDN is unchanged, whose
        // user has not been logged out and whose not_first_run flag is set.
        return mNabUtil.isStateProvisioned()&& !hasMDNChanged() && !mNabUiUtils.hasTheUserBeenLoggedOut()&&mctNotFirstTime;
    }

	
}
