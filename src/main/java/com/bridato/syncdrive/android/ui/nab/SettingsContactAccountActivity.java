/*
 * Lets the user choose which contact accounts sync and optionally import SIM contacts. Each resume
 * shows a spinner and asks NabSyncManager for the accounts; onNabCallSuccess applies any selection
 * passed in the launching intent, builds the adapter and, when at least one account is enabled and
 * R.bool.z allows it, adds the import footer. The footer opens ImportSimFragment, whose button
 * calls triggerImportSim, and the outcome arrives through ImportSimResultHandler at
 * onImportSimSuccess or a failure message. Leaving through back or the home item returns the
 * edited accounts under PARAM_ACCOUNTS.
 */
package com.bridato.syncdrive.android.ui.nab;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.nab.NabResultHandler;
import com.bridato.syncdrive.android.model.nab.exceptions.NabException;
import com.bridato.syncdrive.android.model.nab.util.NabActions;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.BaseActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.CustomAlertDialog;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.bridato.syncdrive.android.ui.nab.util.ActivityLauncher;
import com.minonia.syncdrive.android.nab.NabManager;
import com.minonia.syncdrive.android.nab.api.NabAccount;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class SettingsContactAccountActivity extends BaseActivity implements
        NabResultHandler {

    /**
     * Holds either the load spinner or the import progress bar, one at a time;
     * dismissProgressDialog sets it to null, so callers check for null before using it.
     */
    protected ProgressDialog mProgressDialog;
    private ListView mListViewContactAccount;
    /**
     * Extra key for both the incoming account selection read in onNabCallSuccess and the array
     * sent back as the result.
     */
    public static final String PARAM_ACCOUNTS = "accounts";

    private SettingsContactAccountActivity$SyncAccountAdapter mAccountAdapter;
    private List dedupeResult;
    private int contactCntBefore = -1;
    private String callType;
    private boolean contactsyncflag;
    private boolean importingSimContacts = true;
    View importSimFooterView;
    CustomAlertDialog alertDialog;

    static final String TAG = SettingsContactAccountActivity.class
            .getSimpleName();

    @Inject
    NabManager mNabManager;

    @Inject
    ActivityLauncher mActivityLauncher;

    @Inject
    protected DialogFactory mDialogFactory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.ch);

        // When getExited is true the list view is not looked up and mListViewContactAccount stays
        // null.
        if (!getExited()) {

            mListViewContactAccount = (ListView) findViewById(R.id.gK);
        }
    }

    private void addImportSimFooter() {

        // The null check stops a second footer, since every resume reloads the accounts and can
        // reach this method again.
        boolean isImportSimShown = getResources().getBoolean(R.bool.z);
        if (importSimFooterView == null && isImportSimShown) {

            // The footer reuses the account row layout: its check box is hidden and the R.id.jB
            // view shown until onImportSimSuccess swaps them back.
            importSimFooterView = getLayoutInflater().inflate(R.layout.ac,
                    mListViewContactAccount, false);

            ImageView icon = ((ImageView) importSimFooterView
                    .findViewById(R.id.eQ));
            icon.setImageResource(R.drawable.cn);

            ((TextView) importSimFooterView.findViewById(R.id.fA))
                    .setText(R.string.dp);
            TextView subTitle = (TextView) importSimFooterView
                    .findViewById(R.id.gL);
            subTitle.setVisibility(View.VISIBLE);
            subTitle.setText(R.string.dq);

            importSimFooterView.findViewById(R.id.bK).setVisibility(View.GONE);
            importSimFooterView.findViewById(R.id.jB).setVisibility(
                    View.VISIBLE);

            importSimFooterView.setOnClickListener(new SettingsContactAccountActivity$ImportSimFooterClickListener(this));
            // Runs from onNabCallSuccess before setAdapter, the order older ListView versions need
            // for footer views.
            mListViewContactAccount.addFooterView(importSimFooterView);
        }

    }

    /**
     * Accounts are requested again on every resume. The spinner is shown before the request, so
     * the result, which dismisses it, always comes after it.
     */
    @Override
    protected void onResume() {

        super.onResume();
        // Dismissing first closes any dialog left from an earlier resume before the reference is
        // replaced by the new spinner.
        dismissProgressDialog();
        showProgressDialog(R.string.js);
        mNabManager.getNabSyncManager().getSyncAccount(this);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Closes a dialog that is still open so it does not outlive the activity.
        dismissProgressDialog();
    }

    @Override
    public void onBackPressed() {

        if (mAccountAdapter != null) {
            Intent intent = new Intent();
            // A result is set only after the accounts have loaded; before that the caller gets the
            // default canceled result with no data.
            intent.putExtra(PARAM_ACCOUNTS, mAccountAdapter.getAccountArray());
            setResult(RESULT_OK, intent);
        }
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (mAccountAdapter != null) {
            // Only the home item stores a result, and every item still goes on to the superclass.
            switch (item.getItemId()) {
                case android.R.id.home:
                    Intent intent = new Intent();
                    intent.putExtra(PARAM_ACCOUNTS,
                            mAccountAdapter.getAccountArray());
                    setResult(RESULT_OK, intent);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Linear search by NabAccount.equals that returns the first equal element or null; every
     * element must be a NabAccount or the cast throws.
     */
    private NabAccount findAccount(NabAccount account, Parcelable[] array) {

        NabAccount found = null;
        for (Parcelable cmp : array) {
            if (((NabAccount) cmp).equals(account)) {
                found = (NabAccount) cmp;
                break;
            }
        }
        return found;
    }

    public void showProgressDialog(int resourceId) {

        String message = getString(resourceId);
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Cancelling only closes the spinner; nothing here stops the account request.
        mProgressDialog.setCancelable(true);
        mProgressDialog.setMessage(message);
        mProgressDialog.show();
    }

    public void dismissProgressDialog() {

        if (mProgressDialog != null) {
            // Setting the field to null afterwards makes later calls do nothing.
            mProgressDialog.hide();
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onNabCallSuccess(final NabActions action,
            final Map<String, Object> args) {

        // The account list comes from the "nab_accounts" entry of the result map.
        final List list = (List) args.get("nab_accounts");

        Parcelable[] array = getIntent().getParcelableArrayExtra(
                PARAM_ACCOUNTS);

        // Carry over the sync selection of accounts passed in by the caller
        if (array != null) {
            for (Object accountObj : list) {
                NabAccount account = (NabAccount) accountObj;
                NabAccount match = findAccount(account, array);
                if (match != null) {
                    account.setSyncEnabled(match.isSyncEnabled());
                }
            }
        }
        mAccountAdapter = new SettingsContactAccountActivity$SyncAccountAdapter(this, this,
                R.layout.ac, list);
        // Counted after the carried-over selection, so the footer depends on the caller's choices
        // when they are given.
        int count = mAccountAdapter.getCheckedCount();
        if (count > 0) {
            addImportSimFooter();
        }
        mListViewContactAccount.setAdapter(mAccountAdapter);
        mListViewContactAccount.setVisibility(View.VISIBLE);
        // The spinner is closed only after the list is filled and visible.
        dismissProgressDialog();
    }

    @Override
    public void onNabCallFail(NabException e) {

        // A failed load only closes the spinner; no message is shown.
        dismissProgressDialog();
    }

    final void triggerImportSim() {

        // Replacing mProgressDialog lets ImportSimResultHandler update and dismiss this bar; it
        // stays indeterminate until the first progress callback sets a maximum.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setOwnerActivity(SettingsContactAccountActivity.this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(true);
        mProgressDialog
                .setOnCancelListener(new SettingsContactAccountActivity$ImportCancelListener(this));
        mProgressDialog.setTitle(getString(R.string.iT));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.show();
        // The import is started with an empty argument map.
        final HashMap<String, Object> args = new HashMap<String, Object>();
        try {
            mNabManager.importSimContacts(args, new SettingsContactAccountActivity$ImportSimResultHandler(this));
        } catch (NabException e) {
            e.printStackTrace();
            dismissProgressDialog();
        }

    }

    boolean mImportCanceled = false;
    int simContacts;

    public void onImportSimSuccess(final NabActions action,
            final Map<String, Object> args) {

        // Looked up by the class-name tag ImportSimFooterClickListener used when adding the
        // fragment.
        Fragment importSimFragment = getSupportFragmentManager()
                .findFragmentByTag(SettingsContactAccountActivity$ImportSimFragment.class.getName());
        if(importSimFragment != null) {
            getSupportFragmentManager().beginTransaction()
                    .remove(importSimFragment).commit();
        }
        long totalSimContacts = 0;
        // A missing count is treated as 0, so a result without "nab_contacts_to_import" gets the
        // R.string.iX message.
        if (args.get("nab_contacts_to_import") != null) {
            totalSimContacts = (Long) args
                    .get("nab_contacts_to_import");
        }
        if (totalSimContacts == 0) {
            showMessageDialog(getString(R.string.iX),
                    getString(R.string.rO), null, null);
        } else {
            long simContacts = 0;
            if (args.get("nab_contacts_imported") != null) {
                simContacts = (Long) args
                        .get("nab_contacts_imported");
            }

            // e.g. with 5 imported contacts, R.string.iV is formatted with 5.
            showMessageDialog(getString(R.string.iV, simContacts),
                    getString(R.string.rO), null, null);
        }
        // After an import the footer shows a checked, disabled box in place of R.id.jB and ignores
        // clicks, so this activity instance cannot start the import again from it.
        if (importSimFooterView != null) {
            CheckBox checkBox = ((CheckBox) importSimFooterView
                    .findViewById(R.id.bK));
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setChecked(true);
            checkBox.setEnabled(false);
            importSimFooterView.findViewById(R.id.jB).setVisibility(
                    View.GONE);
            importSimFooterView.setOnClickListener(null);
        }
    }

    final void showMessageDialog(String message, String dialogPositiveButton,
            String dialogNegativeButton, DialogInterface.OnClickListener back) {

        // While the activity is finishing the message is dropped and no dialog is created.
        if (!isFinishing()) {
            // The title is always R.string.dq, and the single listener back serves both buttons.
            final DialogDetails details = new DialogDetails(this,
                    DialogDetails.MessageType.INFORMATION,
                    this.getString(R.string.dq),
                    message,
                    dialogPositiveButton, back,dialogNegativeButton, back);
            CustomAlertDialog dialog = DialogFactory.createDialog(details);
            dialog.setCancelable(true);
            dialog.setOwnerActivity(SettingsContactAccountActivity.this);
            dialog.show();
        }
    }

}
