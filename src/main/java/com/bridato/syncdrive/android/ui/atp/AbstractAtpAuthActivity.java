/*
 * Base screen for signing in to the cloud service. It takes credentials from two text fields, from
 * intent extras or from the web view callbacks, then starts an AuthRunnable thread for sign-in,
 * provisioning, password change or forgot-password, and receives the SDK's authentication results.
 * A progress dialog covers each request, and errors from any thread reach the UI through
 * showErrorOnUiThread. The latest auth thread is kept in authThread under threadLock;
 * cancelAuthThread interrupts it on web cancel and on destroy. Subclasses supply the layout and
 * react to field state, sent reset mails and finished logins through the abstract hooks.
 */
package com.bridato.syncdrive.android.ui.atp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.configuration.ApplicationState;
import com.bridato.syncdrive.android.model.util.SpanTokensHelper;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.MainActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.bridato.syncdrive.android.ui.gui.views.WebAuthErrorDisplayer;
import com.minonia.android.web.fragments.WebFragment;
import com.minonia.auth.AuthenticationListener;
import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.authentication.AuthenticationException;
import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.api.authentication.IAuthenticationInfo;
import com.minonia.cloudsdk.api.authentication.IAuthenticationManager;
import com.minonia.cloudsdk.impl.configuration.DebugProperties;
import com.minonia.mct.sdk.transfer.dv.DvRemoteStorageManager;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;

public abstract class AbstractAtpAuthActivity extends MainActivity implements DialogInterface.OnCancelListener, TextWatcher, View.OnClickListener, CompoundButton.OnCheckedChangeListener, TextView.OnEditorActionListener, Constants, WebFragment.Callback, IAuthenticationManager.IAuthenticationCallback
{
    /**
     * Set by onAuthResult; ConfigurationCallback signs in with these only when both are non-empty
     * and mWebviewAuthFeature is true.
     */
    protected String lcid;

    protected String lcidPassword;
    @Inject
    protected SpanTokensHelper mSpanTokensHelper;
    /**
     * When true, AuthRunnable passes null for username and password, so sign-in depends on lcid
     * and lcidPassword.
     */
    @Inject
    @Named("webview_auth_feature")
    boolean mWebviewAuthFeature;
    @Inject
    AuthenticationListener mAuthenticationListener;
    @Inject
    // a provider: the manager can only be built once the configuration names the vault
    Provider<DvRemoteStorageManager> mCloudRemoteStorageManager;
    @Inject
    DebugProperties mDebugProperties;

    /**
     * Replaced in onCreate by the intent's lastSelectedOpco extra, or set back to "default" when
     * that extra is missing or empty.
     */
    protected String opco = "default";

    /**
     * Set only in onSuccess. If it is still false at onDestroy, the AbstractAtpAuthActivity$CancelTokenFetch task
     * is started.
     */
    private boolean authSucceeded = false;

    /**
     * Taken from the ssoAuthToken extra; within this class it is read only in initViews, to decide
     * whether auth starts at once.
     */
    private String ssoToken = null;

    private TextView usernameView;

    private TextView passwordView;

    public CheckBox showPasswordCheckBox;

    /**
     * The latest thread started by startAuthThread; AuthRunnable sets it back to null when it
     * ends. It is read and written only under threadLock.
     */
    protected Thread authThread = null;

    protected final Object threadLock = new Object();

    /**
     * Current progress dialog; dismissProgressDialog dismisses it but does not clear the field.
     */
    protected ProgressDialog progressDialog = null;

    /**
     * Fetched from the SDK in onCreate; it stays null when getExited is true at that point.
     */
    protected IAuthenticationManager authManager = null;

    @Override
    protected void doAuthOnResume()
    {
    }

    /**
     * The sign-in screens are shown while the app is still starting (a call that needs the user's
     * token brings them up), so every application state suits them.
     */
    @Override
    protected boolean isApplicationStateValidForActivity(ApplicationState state)
    {
        return true;
    }

    public final void startForgotPassword()
    {
        // Forgot-password uses its own progress text (R.string.wr) instead of the one
        // showProgressDialog uses.
        displayProgressDialog(getText(R.string.wr), true);
        startAuthThread(AbstractAtpAuthActivity$AuthType.FORGOT_PASSWORD);
    }

    protected abstract void onPasswordResetSent();

    private void startAuthThread(final AbstractAtpAuthActivity$AuthType authType)
    {
        // Each call starts a new thread and replaces the reference; a thread still running is not
        // stopped here, only cancelAuthThread interrupts one.
        synchronized (threadLock)
        {
            authThread = new Thread(new AbstractAtpAuthActivity$AuthRunnable(this, authType));
            authThread.start();
        }

    }

    protected final void startProvision()
    {
        showProgressDialog(true);
        startAuthThread(AbstractAtpAuthActivity$AuthType.PROVISION);
    }

    protected final void startAuth()
    {
        showProgressDialog(true);
        startAuthThread(AbstractAtpAuthActivity$AuthType.AUTH);
    }

    protected final void startChangePassword()
    {
        showProgressDialog(true);
        startAuthThread(AbstractAtpAuthActivity$AuthType.CHANGE_PASSWORD);
    }

    final void showProgressDialog(boolean show)
    {
        displayProgressDialog(getText(R.string.aH), show);
    }

    private void displayProgressDialog(CharSequence alertText, boolean show)
    {
        // The earlier dialog is dismissed first, so show=false only closes it and show=true
        // replaces it with a new one.
        dismissProgressDialog();
        if (show)
        {
            progressDialog = new ProgressDialog(this);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(alertText);
            progressDialog.setCanceledOnTouchOutside(false);
            // Back cancels the dialog and reports to this activity as its OnCancelListener;
            // touches outside the dialog do not cancel it.
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(this);
            progressDialog.setOwnerActivity(this);
            mDialogFactory.showDialog(this, progressDialog);
        }

    }

    @Override
    public void dismissProgressDialog()
    {
        if (progressDialog != null)
        {
            try
            {
                progressDialog.dismiss();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle aSavedInstanceState)
    {
        super.onCreate(aSavedInstanceState);
        // Nothing is set up once the activity has exited; without connection properties the screen
        // finishes at once and initViews never runs.
        if (!getExited())
        {
            authManager = CloudSDK.getInstance().getAuthenticationManager();
            final boolean valid = mApiConfigManager.getConnectionProperties() != null;

            if (!valid)
            {
                finish();
            }
            else
            {
                setContentView(getLayoutId());
                opco =  getIntent().getStringExtra("lastSelectedOpco");
                // When showTabletUI is false, the screen is locked to portrait.
                if(!showTabletUI()) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                if(TextUtils.isEmpty(opco)) {
                    opco = "default";
                }
                initViews();
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        // Interrupts a running auth thread and closes the progress dialog before the token-fetch
        // cancel decision below.
        cancelAuthThread();
        if (!authSucceeded)
        {
            // Started on its own thread, so onDestroy does not wait for it to end.
            new Thread(new AbstractAtpAuthActivity$CancelTokenFetch(this)).start();
        }
        super.onDestroy();
    }

    protected abstract int getLayoutId();

    /** The log, for the background work of this screen (the auth thread and its callbacks). */
    final com.minonia.util.Log getLog()
    {
        return mLog;
    }

    /** The configuration, for the background work of this screen. */
    final com.bridato.syncdrive.android.model.configuration.ApiConfigManager getApiConfigManager()
    {
        return mApiConfigManager;
    }

    protected void initViews()
    {
        // The layout from getLayoutId must hold both fields under these ids; the show-password
        // checkbox is optional and may be missing.
        usernameView = (TextView) findViewById(R.id.Q);
        passwordView = (TextView) findViewById(R.id.J);

        usernameView.addTextChangedListener(this);
        usernameView.setOnEditorActionListener(this);
        passwordView.addTextChangedListener(this);
        passwordView.setOnEditorActionListener(this);

        showPasswordCheckBox = (CheckBox) findViewById(R.id.O);
        if (showPasswordCheckBox != null)
        {
            showPasswordCheckBox.setOnCheckedChangeListener(this);
        }

        // The watchers are attached before this setText, so afterTextChanged runs and
        // onAuthStateChanged gets the state of the prefilled fields.
        usernameView.setText(mAuthenticationStorage.getLoginId());

        // Start auth right away if the intent carries a password or an SSO token.
        if (getIntent().hasExtra("userPassword") || getIntent().hasExtra("ssoAuthToken"))
        {
            String password = getIntent().getStringExtra("userPassword");
            ssoToken = getIntent().getStringExtra("ssoAuthToken");

            // Auth starts only if one of the two values is non-empty; the extras are removed
            // first, so a later initViews on the same intent does not start auth again.
            if (!TextUtils.isEmpty(password) || !TextUtils.isEmpty(ssoToken))
            {
                getIntent().removeExtra("userPassword");
                getIntent().removeExtra("ssoAuthToken");

                passwordView.setText(password);

                startAuth();
            }
        }
    }
    
    protected boolean isCredentialsEntered()
    {
        // Both fields must be non-empty; the done key and afterTextChanged rely on this check.
        return !TextUtils.isEmpty(getUsername()) && !TextUtils.isEmpty(getPassword());
    }

    protected final String getUsername()
    {
        // Reads the view, so initViews must have run; AuthRunnable calls this and getPassword from
        // its background thread.
        return usernameView.getText().toString();
    }

    protected final String getPassword()
    {
        return passwordView.getText().toString();
    }

    protected String getOpcoName()
    {
        // Empty unless a subclass overrides it; AuthRunnable passes it on as the opco argument of
        // updatePassword.
        return "";
    }

    /**
     * Maps SDK error codes to a title and message. OPERATION_FAILED and INVALID_PARAMETER show the
     * same text. Any other code shows that same text as well.
     */
    void handleCloudError(final CloudSDKException error)
    {
        // May run on any thread: each branch only reads strings and posts a ShowErrorTask, which
        // also closes the progress dialog on the UI thread.
        switch (error.getCode())
        {
        case ERR_MAINTENANCE_MODE:
            showErrorOnUiThread(getString(R.string.fn), getString(R.string.fg));
            break;
        case OPERATION_UNAUTHORIZED:
            showErrorOnUiThread(getString(R.string.jG), getString(R.string.aG));
            break;
        case OPERATION_FAILED:
            showErrorOnUiThread(getString(R.string.jG), getString(R.string.aF));
            break;
        case INVALID_PARAMETER:
            showErrorOnUiThread(getString(R.string.jG), getString(R.string.aF));
            break;
        default:
            showErrorOnUiThread(getString(R.string.jG), getString(R.string.aF));
            break;
        }
    }

    void showErrorOnUiThread(final String title, final String message)
    {
        runOnUiThread(new AbstractAtpAuthActivity$ShowErrorTask(this, message, title));
    }

    public final void showWarningDialog(String title, String message)
    {
        final AlertDialog dialog = DialogFactory.createDialog(new DialogDetails(this, DialogDetails.MessageType.WARNING, title,
                message, getString(R.string.nB), null, null, null));
        dialog.setOwnerActivity(this);
        mDialogFactory.showDialog(this, dialog);

    }

    @Override
    public void onError(final AuthenticationException error)
    {
        handleCloudError(error);
    }

    private void parseMigrationInfo(final IAuthenticationInfo authInfos)
    {
        // Tries each access info in list order and stops at the first one mMigrationInfo reports
        // as parsed; with an empty list parse is never called.
        final List<IAccessInfo> accessInfoList = authInfos.getAccessInfos();
        for (final IAccessInfo accessInfo : accessInfoList)
        {
            boolean isParsingSuccessful = mMigrationInfo.parse(accessInfo.getAdditionalInfos(), "yyyy-MM-dd HH:mm:ss.S");
            if (isParsingSuccessful)
            {
                break;
            }
        }

    }

    @Override
    public void onSuccess(IAuthenticationInfo authInfo)
    {

        //Parse the additional info from the successful authentication
        parseMigrationInfo(authInfo);

        mApiConfigManager.onAuthSuccess();

        // The device id comes from this result, but the token comes from the manager's stored
        // authentication info, under access info "1"; without that entry an empty token is stored.
        mAuthenticationStorage.setDeviceId(authInfo.getUserid());
        IAuthenticationInfo authenticationInfo = authManager.getAuthenticationInfo();

        mAuthenticationStorage.setToken(
                (authenticationInfo.getAccessInfo("1") == null) ? "" : authenticationInfo
                        .getAccessInfo("1").getAccessToken());
        // Storage is updated before this check. If the delivering thread was interrupted, the
        // login flow is skipped and authSucceeded stays false, so onDestroy still starts
        // CancelTokenFetch.
        if (!Thread.interrupted())
        {

            final String email = authInfo.getEmail();

            // Set before the update check, so a pending update still counts as success when
            // onDestroy runs.
            authSucceeded = true;

            // Check for update before completing auth.
            if (!checkUpdate())
            {
                // Read before setAuthenticated(true), so it is true only when storage was not yet
                // marked authenticated before this sign-in.
                final boolean isNewAccount = !mAuthenticationStorage.isAuthenticated();
                mAuthenticationStorage.setLoginId(email);
                mAuthenticationStorage.setAuthenticated(true);

            	mAuthenticationListener.onAuthenticated();
            	onLoginComplete();

                onAuthFinished(isNewAccount, getResources().getBoolean(R.bool.ak));
            }
        }
    }

    protected abstract void onLoginComplete();
    protected abstract void onAuthFinished(boolean isNewAccount,boolean wantToDoMig);

    protected final void cancelAuthThread()
    {
        synchronized (threadLock)
        {
            if (authThread != null)
            {
                final Thread.State threadState = authThread.getState();

                // Only a thread that has started and not yet ended is interrupted; the progress
                // dialog is closed in every case, even with no auth thread.
                if (threadState != Thread.State.TERMINATED && threadState != Thread.State.NEW)
                {
                    authThread.interrupt();
                }
            }

            dismissProgressDialog();
        }
    }

    /*
     * TextWatcher interface implementation.
     * Reports whether both credential fields have text.
     */

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }

    @Override
    public void afterTextChanged(Editable s)
    {
        // Runs for edits in either field, since initViews registers this activity as the watcher
        // on both.
        onAuthStateChanged(isCredentialsEntered());
    }

    protected abstract void onAuthStateChanged(boolean enabled);

    /*
     * The done action starts auth if the username/password fields have text.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        boolean handled = false;
        // Only the done action with both fields filled starts auth and consumes the event; any
        // other action returns false, so the view's default handling runs.
        if (actionId == EditorInfo.IME_ACTION_DONE)
        {
            if (isCredentialsEntered())
                handled = true;
        }
        if (handled)
        {
            startAuth();
        }
        return handled;
    }

    @Override
    protected void refreshViews(boolean tabletView)
    {
    }

    @Override
    protected void setUpViews(final Constants.AuthResponseStage stage, final boolean isRefreshReeentry)
    {
    }

    /*
     * OnCheckedChangeListener interface implementation.
     * Changes the hidden password in EditText to be shown or transformed based on the state of the checkbox.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean showPassword)
    {
        // A null method shows the text as typed. The cursor position is saved before the method
        // changes and set back after, and only an EditText can take the selection.
        TransformationMethod method = (showPassword) ? null : PasswordTransformationMethod.getInstance();
        int oldPasswordFieldCursorPosition = passwordView.getSelectionStart();

        passwordView.setTransformationMethod(method);

        if (passwordView instanceof EditText)
            ((EditText) passwordView).setSelection(oldPasswordFieldCursorPosition);
    }

    /**
     * Cancels any running auth and closes all activities.
     */
    @Override
    public final boolean onWebCancel()
    {
        cancelAuthThread();
        finishAllActivities();
        return false;
    }

    @Override
    public final boolean onStatus(String error)
    {
        // Errors reported by the web view are shown through WebAuthErrorDisplayer rather than
        // handleCloudError.
        new WebAuthErrorDisplayer(mLog, mDialogFactory, this).display(error);
        return false;
    }

    @Override
    public final boolean onAuthResult(String lcid, String lcidPassowrd)
    {

        // The credentials must be stored before startAuth, because the configuration callback
        // reads these fields on the auth path after the download.
        this.lcid = lcid;
        this.lcidPassword = lcidPassowrd;
        startAuth();
        return true;
    }
}
