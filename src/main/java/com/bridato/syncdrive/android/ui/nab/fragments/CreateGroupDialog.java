/*
 * Shows an alert with a one-line name field. On OK with a non-blank name, it asks NabManager to
 * create the group in the stored account with the stored contact ids, and the outcome goes to the
 * result handler. The constructor injects mNabManager from the activity's application, so that
 * application must be an InjectedApplication, and injection is complete before show can be called.
 */
package com.bridato.syncdrive.android.ui.nab.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import com.bridato.syncdrive.android.model.application.InjectedApplication;
import com.bridato.syncdrive.android.model.nab.NabResultHandler;
import com.bridato.syncdrive.android.ui.R;
import com.minonia.syncdrive.android.nab.NabManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * Asks for the name of a new contact group and makes it, in the given contacts account, with the
 * given contacts as its first members (NabManager.addGroupContact); the handler hears the outcome
 * (ADD_GROUPS).
 */
public class CreateGroupDialog {

    private final Activity activity;

    private final List<String> contactIds;

    private final NabResultHandler resultHandler;

    private final String accountName;

    @Inject
    NabManager mNabManager;

    /**
     * The activity serves only for injection; show may be given a different owner.
     */
    public CreateGroupDialog(Activity activity, List<String> contactIds, NabResultHandler resultHandler,
            String accountName) {
        this.activity = activity;
        this.contactIds = contactIds;
        this.resultHandler = resultHandler;
        this.accountName = accountName;
        ((InjectedApplication) activity.getApplication()).inject(this);
    }

    public AlertDialog show(Activity owner) {
        final EditText nameField = new EditText(owner);
        nameField.setId(R.id.create_group_name);
        nameField.setHint(R.string.create_group_hint);
        nameField.setSingleLine(true);
        AlertDialog dialog = new AlertDialog.Builder(owner)
                .setTitle(R.string.create_group_title)
                .setView(nameField)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Leading and trailing blanks are dropped. A blank name creates nothing,
                        // and the dialog still closes, as OK buttons do.
                        String name = nameField.getText().toString().trim();
                        if (!TextUtils.isEmpty(name)) {
                            createGroup(name);
                        }
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, null)
                .create();
        dialog.setOwnerActivity(owner);
        dialog.show();
        return dialog;
    }

    final void createGroup(String name) {
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("groupName", name);
        // The account name may be null here; it is passed on unchanged, as are the contact ids
        // given to the constructor.
        parameters.put("accountName", accountName);
        parameters.put("ids", contactIds);
        parameters.put("createdGroup", false);
        mNabManager.addGroupContact(parameters, resultHandler);
    }
}
