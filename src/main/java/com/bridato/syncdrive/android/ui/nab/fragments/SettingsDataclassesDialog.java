/*
 * Lets the user pick which data classes to back up, then saves the choice. onCreateView loads the
 * DataClass array, binds it to the list and wires buttons for the current mode. Checkbox and row
 * clicks write selected flags into that shared array. onOk starts UpdateDataClassesSettingsTask,
 * whose doInBackground calls onDataClassSettingUpdated to store each flag and its side settings,
 * and whose onPostExecute shows a toast, informs the host, then dismisses or redirects home. A
 * host implementing SettingsDataclassesDialog$SettingsContainer also hears about show, dismiss,
 * cancel and back-key events, and accounts returned for request code 2 are applied on every later
 * save.
 */
package com.bridato.syncdrive.android.ui.nab.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Toast;

import com.fusionone.android.sync.provider.Settings;
import com.fusionone.android.sync.provider.Settings$SettingsTable;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.nab.exceptions.NabException;
import com.bridato.syncdrive.android.model.nab.model.SignUpObject;
import com.bridato.syncdrive.android.model.nab.util.NabUtil;
import com.bridato.syncdrive.android.model.permission.IPermissionConstants;
import com.bridato.syncdrive.android.model.permission.PermissionManager;
import com.bridato.syncdrive.android.model.r2g.R2GIntentHandler;
import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.bridato.syncdrive.android.model.util.ToastFactory;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.SyncDrive;
import com.bridato.syncdrive.android.ui.gui.activities.BaseActivityUtils;
import com.bridato.syncdrive.android.ui.gui.activities.MainMenuActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.bridato.syncdrive.android.ui.nab.adapters.SelectDataClassesAdapter;
import com.bridato.syncdrive.android.ui.nab.adapters.SelectDataClassesAdapter$DataClasseHolder;
import com.bridato.syncdrive.android.ui.nab.model.DataClass;
import com.bridato.syncdrive.android.ui.nab.util.ActivityLauncher;
import com.bridato.syncdrive.android.ui.nab.util.NabUiUtils;
import com.bridato.syncdrive.android.ui.util.BaInstalledHelper;
import com.minonia.android.instrumentation.InstrumentationManager;
import com.minonia.auth.AuthenticationStorage;
import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.syncdrive.android.nab.NabManager;
import com.minonia.syncdrive.android.nab.api.NabAccount;
import com.minonia.util.Log;

import java.util.ArrayList;

import javax.inject.Inject;
import javax.inject.Named;

public class SettingsDataclassesDialog extends AbsSettingsDialogFragment<AppCompatActivity>
        implements AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {

    private static final String TAG = "SettingsDataclassesDialog";
    
    @Inject
    Log mLog;
    
    /**
     * Read from the arguments in onCreateView and handed to the adapter; stays null when the
     * fragment has no arguments.
     */
    private SignUpObject signUpObject;
    private SelectDataClassesAdapter dataclassAdapter;
    /**
     * The array behind the list: onCheckedChanged and onItemClick write selected flags into it,
     * onOk hands it to the save task, and dismiss in a two-pane host replaces it with a fresh
     * load.
     */
    DataClass[] dataClasses_data;

    /**
     * Created in onPreExecute and dismissed in onPostExecute; stays null if the activity was
     * already detached when the task started.
     */
    Dialog mProgressBar;

    @Inject
    PermissionManager mPermissionManager;
    @Inject
    @Named("common_permissions")
    IPermissionConstants mPermissionConstants;
    @Inject
    protected ActivityLauncher mActivityLauncher;
    @Inject
    BaInstalledHelper mBaInstalledHelper;
    @Inject
    NabManager mNabManager;
    @Inject
    BaseActivityUtils mBaseActivityUtils;
    @Inject
    DialogFactory mDialogFactory;
    @Inject
    ToastFactory mToastFactory;
    @Inject
    NabUiUtils mNabUiUtils;
    @Inject
    AuthenticationStorage mAuthenticationStorage;
    @Inject
    SyncDrive mSyncDrive;
    @Inject
    NabUtil mNabUtil;
    @Inject
    InstrumentationManager mInstrumentationManager;
    @Inject
    PreferencesEndPoint mPreferencesEndPoint;
    @Inject
    ApiConfigManager mApiConfigManager;

    /**
     * Accounts from the request code 2 result; null until then, and while null a save leaves the
     * sync accounts untouched.
     */
    private Parcelable[] mAccounts;

    public SettingsDataclassesDialog() {
    }

    public SettingsDataclassesDialog(String title) {
        super(title);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        // Inflating without a parent means the layout root's own layout params are not applied.
        final View result = inflater.inflate(R.layout.settings_dataclasses, null);
        boolean showsDialog = getShowsDialog();

        // Ends true only when the ok_button_only argument is set and the
        // dataclasses_ok_button_only resource also says so; it then shapes which data classes
        // getDataClasses returns.
        boolean okButtonOnly = false;
        if (getArguments() != null) {
            signUpObject = getArguments().getParcelable("sign_up_object_13_5");
            okButtonOnly = getArguments().getBoolean("ok_button_only");
            if (okButtonOnly) {
                // The up arrow is hidden whenever the argument is set, even if the resource value
                // turns okButtonOnly back to false.
                mActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                okButtonOnly = getResources().getBoolean(R.bool.dataclasses_ok_button_only);
            }
        }
        dataClasses_data = DataClass.getDataClasses(mActivity, mApiConfigManager, mNabUtil, mBaInstalledHelper,
                mBaseActivityUtils, mAuthenticationStorage, mSyncDrive, mNabManager, okButtonOnly);
        dataclassAdapter = new SelectDataClassesAdapter(mActivity, this, mBaseActivityUtils, mNabUtil,
                R.layout.select_dataclass_item, dataClasses_data, this, showsDialog, false, true,
                mActivityLauncher, signUpObject, mSyncDrive);

        CloudSDK.getInstance().getSDKInfo().getSupportedDataClasses();
        final ListView list = (ListView) result.findViewById(android.R.id.list);
        list.setAdapter(dataclassAdapter);
        list.setOnItemClickListener(this);
        
        // In dialog form the list gets a small left padding and the header is hidden; embedded,
        // the button bar is made visible and wired below.
        if (getShowsDialog()) {
            list.setPadding(5, 0, 0, 0);
            result.findViewById(R.id.dataclasses_header).setVisibility(View.GONE);

        } else {
            list.setPadding(10, 0, 10, 5);
            result.findViewById(R.id.button_bar).setVisibility(View.VISIBLE);
            // Reads the raw argument, not okButtonOnly, so the single-button layout applies even
            // when the resource turned okButtonOnly off.
            boolean showWhatToBackup = getArguments() != null &&
                    getArguments().getBoolean("ok_button_only", false);

            // The R2G flag matters only when showWhatToBackup is false, and it is cleared on every
            // embedded view creation, so it takes effect once.
            boolean isR2GFlow = !showWhatToBackup && R2GIntentHandler.isR2GFlow(getActivity());
            // Reset the R2G flow flag
            R2GIntentHandler.setR2GFlow(getActivity(), false);
            
            // Either case swaps button1 and button2 for a lone button3, which reports to this
            // fragment as its click listener.
            if (showWhatToBackup || isR2GFlow) {
                result.findViewById(android.R.id.button1)
                        .setVisibility(View.GONE);
                result.findViewById(android.R.id.button2)
                        .setVisibility(View.GONE);
                result.findViewById(android.R.id.button3)
                        .setVisibility(View.VISIBLE);
                result.findViewById(android.R.id.button3)
                        .setOnClickListener(this);
            }
            else {
                result.findViewById(android.R.id.button1).setOnClickListener(this);
                result.findViewById(android.R.id.button2).setOnClickListener(this);
            }
        }

        return result;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The button's tag must be its DataClass; any other tag fails this cast.
        DataClass dClass = (DataClass) buttonView.getTag();
        dClass.selected = isChecked;

        // if contacts.sync is unselected, google.contacts.sync is unselected as well
        if ("contacts.sync".equals(dClass.type) && !isChecked) {
            // Only deselection cascades: turning contacts back on leaves google.contacts.sync as
            // it was.
            for (DataClass dataclass : dataClasses_data) {
                if ("google.contacts.sync".equals(dataclass.type)) {
                    dataclass.selected = false;
                }
            }
        }
        // Redraws the rows so a cascaded google.contacts.sync change shows up.
        dataclassAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> list, View selectedView, int position, long idx) {
        final Object tag = selectedView.getTag();
        // Rows whose tag is not a DataClasseHolder are ignored; position indexes dataClasses_data
        // directly, so list rows must match array entries one for one.
        if (tag != null && tag instanceof SelectDataClassesAdapter$DataClasseHolder) {
            final SelectDataClassesAdapter$DataClasseHolder holder = (SelectDataClassesAdapter$DataClasseHolder) tag;
            holder.cbxSelected.toggle();
            dataClasses_data[position].selected = holder.cbxSelected.isChecked();
        }
    }

    @Override
    public void onOk() {
        // When permission checks are on and any primary permission is missing, the permission
        // screen is launched but the save below still runs; onActivityResult redirects home on
        // request code 8 with RESULT_OK.
        if (mApiConfigManager.isPermissionCheckEnabled()
                && !mPermissionManager.hasAllPermissions(getActivity(), mPermissionConstants.getPrimaryPermissions())) {
            mActivityLauncher.launchPermissionActivity(getActivity(), 8, 1, true);
        }

        // The array is wrapped so doInBackground receives it as params[0].
        SettingsDataclassesDialog.this.new UpdateDataClassesSettingsTask(mLog)
                .execute(new DataClass[][] {dataClasses_data});
    }


    @Override
    public void dismiss() {
        // Closing depends on the host: a single-pane container really dismisses, while a two-pane
        // container keeps the fragment and drops unsaved toggles by reloading from storage.
        // Without a container, the embedded form cancels and finishes the activity.
        if (mActivity instanceof SettingsDataclassesDialog$SettingsContainer) {
            if (!((SettingsDataclassesDialog$SettingsContainer) mActivity).isTwoPane()) {
                super.dismiss();
            } else {
                // Reload the data classes and discard user changes
                dataClasses_data = DataClass.getDataClasses(mActivity, mApiConfigManager, mNabUtil,
                        mBaInstalledHelper,
                        mBaseActivityUtils, mAuthenticationStorage, mSyncDrive, mNabManager, false);
                dataclassAdapter.resetToOldData(dataClasses_data);
            }
        } else {
            if (!getShowsDialog()) {
                getActivity().setResult(Activity.RESULT_CANCELED);
                getActivity().finish();
            }
        }

        // The container hears of the dismissal in both of its branches, the two-pane reload
        // included.
        if (mActivity instanceof SettingsDataclassesDialog$SettingsContainer) {
            ((SettingsDataclassesDialog$SettingsContainer) mActivity).onDialogDismissed();
        }
    }

    /**
     * Called from the save task's doInBackground with the array from onOk. Writes each class's
     * type as a 1 or 0 setting, swallowing write failures so one failed class does not stop the
     * rest, and counts the selected ones. photos.sync also writes instant.photo.upload, and
     * contacts.sync sets contacts auto-sync.
     */
    final void onDataClassSettingUpdated(DataClass[] dataClasses) {
        // Saving counts as having actioned the settings.
        setActioned();
        int numCheckedDataClasses = 0;
        for (DataClass dc : dataClasses) {
            try {
                Settings.createOrUpdateSetting(mActivity.getContentResolver(), dc.type, dc.selected ? 1 : 0);
            } catch (Exception e) {
            }

            if (dc.selected) {
                numCheckedDataClasses++;
            }
            if ("photos.sync".equals(dc.type)) {
                ContentValues values = new ContentValues();
                values.put("name", "instant.photo.upload");
                // Negative instantUpload values are stored as 0, e.g. -1 becomes 0 while 2 is
                // stored as 2.
                values.put("value", (dc.instantUpload < 0) ? 0 : dc.instantUpload);
                try {
                    Settings$SettingsTable.updateSettingByName(mActivity.getContentResolver(),
                            "instant.photo.upload", values);
                } catch (Exception e) {
                }
            } else if ("contacts.sync".equals(dc.type)) {
                // Selected contacts sync automatically when their switch is on; unselected
                // contacts never do.
                if (dc.selected) {
                    // Only an instantUpload of exactly 1 turns auto-sync on; 0, -1 or 2 leave it
                    // off.
                    final boolean pushBackOnlySynced = dc.instantUpload == 1 ? true : false; 
                    
                    mNabManager.getNabSyncManager()
                    	.setAutoSync(pushBackOnlySynced, null);
                } else {
                    mNabManager.getNabSyncManager().setAutoSync(false, null);
                }
            }

        }

        // Sync in settings follows whether anything is selected, e.g. zero checked classes
        // disables it; nothing changes while no cloud account exists.
        if (mNabUiUtils.isCloudAccountCreated()) {
            mNabUiUtils.enableSyncInSettings(numCheckedDataClasses > 0);
        }

        // Reads the field, not the dataClasses parameter; onOk passes the same array.
        if (dataClasses_data != null) {
            // comma-separated list of the selected data class prefixes
            StringBuilder aggregatedDataClasses = new StringBuilder();
            for (int dccounter = 0; dccounter < dataClasses_data.length; dccounter++) {
                if (dataClasses_data[dccounter].selected) {
                    final String type = dataClasses_data[dccounter].type;
                    // Types without a dot are skipped, so selected contacts.sync, photos.sync and
                    // a dotless type yield contacts,photos, at this point.
                    if (!TextUtils.isEmpty(type) && type.indexOf(".") != -1) {
                        aggregatedDataClasses.append(type.substring(0, type.indexOf(".")));
                        aggregatedDataClasses.append(",");
                    }
                }
            }
            // Drops the trailing comma, turning contacts,photos, into contacts,photos.
            if (aggregatedDataClasses.length() > 0) {
                int lastIndexOf = aggregatedDataClasses.lastIndexOf(",");
                if (lastIndexOf != -1 && lastIndexOf < aggregatedDataClasses.length()) {
                    aggregatedDataClasses.deleteCharAt(aggregatedDataClasses.lastIndexOf(","));
                }
            }
            // The event is sent even when nothing qualified, with an empty string.
            mInstrumentationManager.trackEvent("Settings", "SettingsWhatToBackup", aggregatedDataClasses.toString());
        }

        // add all accounts to be synced
        if (mAccounts != null) {
            // The accounts come from the request code 2 result. Each element is cast to
            // NabAccount.
            ArrayList<NabAccount> accountsAsListToSync = new ArrayList<NabAccount>(mAccounts.length);
            for (Parcelable linkedAccount : mAccounts) {
                accountsAsListToSync.add((NabAccount)linkedAccount);
            }
            // Runs on every save once accounts were returned, not just the first.
            mNabManager.getNabSyncManager().setSyncAccounts(accountsAsListToSync);
        }
    }

    /**
     * Cancelling also counts as actioned, and the container hears it as a dismissal.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        setActioned();

        if (mActivity instanceof SettingsDataclassesDialog$SettingsContainer) {
            ((SettingsDataclassesDialog$SettingsContainer) mActivity).onDialogDismissed();
        }
    }

    @Override
    protected boolean onBackKeyPressed() {

        // Back marks the settings actioned except in the ok_button_only flow.
        if (getArguments() == null || !getArguments().getBoolean("ok_button_only")) {
            setActioned();
        }
        if (mActivity instanceof SettingsDataclassesDialog$SettingsContainer) {
            ((SettingsDataclassesDialog$SettingsContainer) mActivity).onDialogBackKeyPressed();
        }
        // Returns false in every case, after the container has been notified.
        return false;
    }
    
    /**
     * One-way flag: set to true once and never cleared here; reading first avoids rewriting it.
     */
    private void setActioned() {
        if (!mPreferencesEndPoint.getBoolean("dataclass_settings_actioned")) {
            mPreferencesEndPoint.putBoolean("dataclass_settings_actioned", true);
        }
    }

    @Override
    protected void onShown() {
        if (mActivity instanceof SettingsDataclassesDialog$SettingsContainer) {
            ((SettingsDataclassesDialog$SettingsContainer) mActivity).onDialogShown();
        }
    }

    /**
     * Request code 2 stores the returned accounts whatever the result code, as long as data came
     * back; request code 8 with RESULT_OK leads home. Other codes do nothing here.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2 && data != null) {
            mAccounts = data.getParcelableArrayExtra("accounts");
            // The adapter gets the same array, which is null when the intent had no accounts
            // extra.
            dataclassAdapter.setAccounts(mAccounts);
        } else if (requestCode == 8 && resultCode == Activity.RESULT_OK) {
            redirectToHome();
        }
    }

    class UpdateDataClassesSettingsTask extends AsyncTask<DataClass[], Integer, Void> {

        UpdateDataClassesSettingsTask(Log log) {
            super(log);
        }
        
        @Override
        protected void onPreExecute() {
            // The progress dialog is shown only while an activity is attached, and it cannot be
            // cancelled, so the user waits for the save to end.
            FragmentActivity activity = getActivity();
            if (activity != null) {
                mProgressBar = mDialogFactory.createProgressDialog(activity, false, null, null);
                mProgressBar.setCancelable(false);
                mDialogFactory.showDialog(activity, mProgressBar);
            }
        }

        @Override
        protected Void doInBackground(DataClass[]... params) {
            // params[0] is the dataClasses_data array wrapped by onOk.
            onDataClassSettingUpdated(params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The toast and progress dismissal need an attached activity; the container callback
            // receives the field array.
            final Activity parentActivity = getActivity();
            if (parentActivity != null) {
                mToastFactory.makeToast(
                        parentActivity.getString(R.string.settings_saved),
                        Toast.LENGTH_SHORT).show();
                mDialogFactory.dismissDialog(parentActivity, mProgressBar);
            }

            if (parentActivity instanceof SettingsDataclassesDialog$SettingsContainer) {
                ((SettingsDataclassesDialog$SettingsContainer) parentActivity).onDataClassSettingUpdated(dataClasses_data);
            }

            // The dialog form closes through dismiss; the embedded form goes home only when all
            // primary permissions are held, otherwise redirectToHome is left to the request code 8
            // branch of onActivityResult.
            if (getShowsDialog()) {
                dismiss();
            } else if (parentActivity != null
                    && mPermissionManager.hasAllPermissions(parentActivity, mPermissionConstants.getPrimaryPermissions())) {
                redirectToHome();
            }
        }
    }

    /**
     * Container hosts stay open. Otherwise MainMenuActivity is started when redirect_to_main is
     * true, and the activity finishes with RESULT_OK either way.
     */
    final void redirectToHome() {
        Activity parentActivity = getActivity();
        if (parentActivity instanceof SettingsDataclassesDialog$SettingsContainer) {
            return;
        }
        if (getArguments() != null && getArguments().getBoolean("redirect_to_main", false)) {
            Intent intent = new Intent(parentActivity, MainMenuActivity.class);
            startActivity(intent);
        }
        parentActivity.setResult(Activity.RESULT_OK);
        parentActivity.finish();
    }

}
