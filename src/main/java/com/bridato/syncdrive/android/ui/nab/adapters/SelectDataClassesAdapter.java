package com.bridato.syncdrive.android.ui.nab.adapters;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;

import java.util.ArrayList;
import java.util.Arrays;

import com.bridato.syncdrive.android.model.nab.model.SignUpObject;
import com.bridato.syncdrive.android.model.nab.util.NabUtil;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.SyncDrive;
import com.bridato.syncdrive.android.ui.gui.activities.BaseActivityUtils;
import com.bridato.syncdrive.android.ui.nab.SettingsContactAccountActivity;
import com.bridato.syncdrive.android.ui.nab.model.DataClass;
import com.bridato.syncdrive.android.ui.nab.util.ActivityLauncher;
import com.minonia.syncdrive.android.nab.api.NabAccount;

/**
 * The rows of the "what to back up" list: one per data class, with its check box (tagged with the
 * DataClass, reported to the check listener), the photos' instant-upload switch, the contacts'
 * automatic-sync switch and the link to the choice of contact accounts, which opens
 * SettingsContactAccountActivity for the fragment's result (request 2, extra "accounts").
 */
public class SelectDataClassesAdapter extends ArrayAdapter<DataClass> {

    /** Request code of the choice of contact accounts. */
    public static final int REQUEST_ACCOUNTS = 2;

    private final Activity activity;
    private final Fragment fragment;
    private final CompoundButton.OnCheckedChangeListener checkedListener;
    private final boolean inDialog;
    private final boolean readOnly;
    private final boolean showDetails;
    private final int layoutId;
    private DataClass[] dataClasses;
    private Parcelable[] accounts;

    public SelectDataClassesAdapter(Activity activity, Fragment fragment, BaseActivityUtils baseActivityUtils,
            NabUtil nabUtil, int layoutId, DataClass[] dataClasses,
            CompoundButton.OnCheckedChangeListener checkedListener, boolean inDialog, boolean readOnly,
            boolean showDetails, ActivityLauncher activityLauncher, SignUpObject signUpObject, SyncDrive syncDrive) {
        super(activity, layoutId, new ArrayList<DataClass>(Arrays.asList(dataClasses)));
        this.activity = activity;
        this.fragment = fragment;
        this.layoutId = layoutId;
        this.dataClasses = dataClasses;
        this.checkedListener = checkedListener;
        this.inDialog = inDialog;
        this.readOnly = readOnly;
        this.showDetails = showDetails;
    }

    /**
     * The contact accounts chosen (NabAccount), shown on the contacts row and handed back to the
     * accounts screen when it is opened again.
     */
    public void setAccounts(Parcelable[] accounts) {
        this.accounts = accounts;
        notifyDataSetChanged();
    }

    /**
     * Shows the given data classes instead of the edited ones.
     */
    public void resetToOldData(DataClass[] oldData) {
        dataClasses = oldData;
        clear();
        for (DataClass dataClass : oldData) {
            add(dataClass);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        SelectDataClassesAdapter$DataClasseHolder holder;
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(layoutId, parent, false);
            holder = new SelectDataClassesAdapter$DataClasseHolder(view);
            view.setTag(holder);
        } else {
            holder = (SelectDataClassesAdapter$DataClasseHolder) view.getTag();
        }
        final DataClass dataClass = getItem(position);
        holder.title.setText(dataClass.title);

        holder.cbxSelected.setOnCheckedChangeListener(null);
        holder.cbxSelected.setTag(dataClass);
        holder.cbxSelected.setChecked(dataClass.selected);
        holder.cbxSelected.setEnabled(!readOnly);
        holder.cbxSelected.setOnCheckedChangeListener(checkedListener);

        boolean withSwitch = showDetails && dataClass.instantUpload >= 0
                && ("photos.sync".equals(dataClass.type) || "contacts.sync".equals(dataClass.type));
        holder.cbxInstantUpload.setOnCheckedChangeListener(null);
        holder.cbxInstantUpload.setVisibility(withSwitch ? View.VISIBLE : View.GONE);
        if (withSwitch) {
            holder.cbxInstantUpload.setText("photos.sync".equals(dataClass.type) ? R.string.dataclass_instant_upload
                    : R.string.dataclass_auto_sync);
            holder.cbxInstantUpload.setChecked(dataClass.instantUpload == 1);
            holder.cbxInstantUpload.setEnabled(!readOnly && dataClass.selected);
            holder.cbxInstantUpload.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    dataClass.instantUpload = isChecked ? 1 : 0;
                }
            });
        }

        boolean contacts = "contacts.sync".equals(dataClass.type);
        holder.accountsLink.setVisibility(showDetails && contacts && !readOnly ? View.VISIBLE : View.GONE);
        holder.accountsLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, SettingsContactAccountActivity.class);
                if (accounts != null) {
                    intent.putExtra(SettingsContactAccountActivity.PARAM_ACCOUNTS, accounts);
                }
                if (fragment != null) {
                    fragment.startActivityForResult(intent, REQUEST_ACCOUNTS);
                } else {
                    activity.startActivityForResult(intent, REQUEST_ACCOUNTS);
                }
            }
        });
        if (contacts && accounts != null) {
            int backedUp = 0;
            for (Parcelable account : accounts) {
                if (((NabAccount) account).isSyncEnabled()) {
                    backedUp++;
                }
            }
            holder.detail.setVisibility(View.VISIBLE);
            holder.detail.setText(activity.getResources().getQuantityString(R.plurals.dataclass_accounts,
                    backedUp, backedUp));
        } else {
            holder.detail.setVisibility(View.GONE);
        }
        view.setPadding(inDialog ? 0 : view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(),
                view.getPaddingBottom());
        return view;
    }
}
