/*
 * List adapter that shows each contact account with a title, account name, authenticator icon and
 * sync check box. The constructor keeps the caller's list as accounts and counts the accounts
 * already enabled into checkedCount. Holder clicks change those NabAccount objects in place and
 * adjust the count, and getView recycles rows through their Holder tags, redrawing every property
 * on each call. getAccountArray hands the same, possibly edited, accounts back to the activity for
 * its result intent.
 */
package com.bridato.syncdrive.android.ui.nab;

import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.bridato.syncdrive.android.ui.R;
import com.minonia.syncdrive.android.nab.api.NabAccount;

import java.util.List;

class SettingsContactAccountActivity$SyncAccountAdapter extends ArrayAdapter<NabAccount> {

    final SettingsContactAccountActivity activity;
    private final LayoutInflater inflater;
    private int layoutResource = -1;
    /**
     * Fetched once in the constructor; getView scans it for every row, so authenticators added
     * later are only seen by a newly built adapter.
     */
    private AuthenticatorDescription[] authenticatorTypes;
    private PackageManager packageManager;
    private Context context;
    /**
     * Number of sync-enabled accounts; set by the constructor loop, changed by Holder clicks and
     * read by getView to decide whether a box may be unchecked.
     */
    int checkedCount;
    /**
     * The very list object passed to the constructor, so sync flags changed through it are what
     * getAccountArray returns.
     */
    List<NabAccount> accounts;

    public SettingsContactAccountActivity$SyncAccountAdapter(SettingsContactAccountActivity activity,
            Context context, int layoutResource, List objects) {

        super(context, layoutResource, objects);
        this.activity = activity;
        this.context = context;
        this.layoutResource = layoutResource;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        accounts = objects;
        authenticatorTypes = AccountManager.get(context)
                .getAuthenticatorTypes();
        packageManager = context.getPackageManager();

        // e.g. three accounts with two enabled start checkedCount at 2.
        for (NabAccount account : accounts) {
            if (account.isSyncEnabled()) {
                checkedCount++;
            }
        }
    }

    public final int getCheckedCount() {

        return checkedCount;
    }

    public final Parcelable[] getAccountArray() {

        // The array is typed Parcelable so it can go straight into an Intent extra; its length
        // equals the list size, so toArray fills this array rather than allocating another.
        final Parcelable[] arr = new Parcelable[accounts.size()];
        accounts.toArray(arr);
        return arr;
    }

    @Override
    public View getView(final int position, final View convertView,
            final ViewGroup parent) {

        final View view;
        final SettingsContactAccountActivity$SyncAccountAdapter$Holder holder;
        // With no row to recycle, a new row is inflated and its Holder saved as the tag; otherwise
        // the tag from an earlier call is reused.
        if (convertView == null) {
            view = inflater.inflate(this.layoutResource, parent, false);
            holder = new SettingsContactAccountActivity$SyncAccountAdapter$Holder(this, position, view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (SettingsContactAccountActivity$SyncAccountAdapter$Holder) view.getTag();
            // A recycled row now shows this position: its check box must toggle this account.
            holder.position = position;
        }
        // Reset here because a recycled row may have had its subtitle hidden for the account it
        // showed before.
        holder.checkBox.setVisibility(View.VISIBLE);
        holder.subtitle.setVisibility(View.VISIBLE);
        if (accounts != null) {
            NabAccount account = accounts.get(position);
            if (account != null) {
                // The last selected account cannot be deselected
                if (checkedCount == 1 && account.isSyncEnabled()) {
                    holder.checkBox.setEnabled(false);
                } else {
                    holder.checkBox.setEnabled(true);
                }
                // setChecked does not fire the box's click listener, so redrawing never changes
                // checkedCount.
                holder.checkBox.setChecked(account.isSyncEnabled());
                if (holder.title != null) {
                    String name = account.getLabel();
                    if (!TextUtils.isEmpty(name)) {
                        // The label may name a string resource in this package; if getIdentifier
                        // finds one, its text becomes the title, and if it returns 0 the label is
                        // shown as it is.
                        int labelId = activity.getResources().getIdentifier(
                                name.toString(), "string", activity.getPackageName());
                        if (labelId > 0) {
                            name = activity.getResources().getString(labelId);
                        }
                    }
                    // An empty label, or a resource whose text is empty, falls back to the account
                    // type as title.
                    if (!TextUtils.isEmpty(name)) {
                        holder.title.setText(name);
                    } else {
                        holder.title.setText(account.getType());
                    }
                }
                // The subtitle with the account name is hidden when the title equals R.string.oj,
                // ignoring case, or when either view is missing.
                if (holder.subtitle != null
                        && holder.title != null
                        && !holder.title
                                .getText()
                                .toString()
                                .equalsIgnoreCase(
                                        activity.getString(R.string.oj))) {

                    holder.subtitle.setText(account.getName());
                } else {
                    holder.subtitle.setVisibility(View.GONE);
                }

                // The icon comes from the first authenticator whose type matches and has a
                // non-zero iconId. If that drawable cannot be loaded, the system default app icon
                // is used. With no match, R.drawable.cx is used.
                if (holder.icon != null
                        && holder.icon.getVisibility() != View.GONE) {
                    // Use the icon of the authenticator registered for the account type
                    Drawable icon = null;
                    for (final AuthenticatorDescription authenticatorType : authenticatorTypes) {
                        // The comparison uses the account's type and needs a non-zero iconId; an
                        // authenticator with iconId 0 is skipped and the scan goes on.
                        if (authenticatorType.type
                                .equals(account.getType())
                                && authenticatorType.iconId != 0) {
                            icon = packageManager
                                    .getDrawable(
                                            authenticatorType.packageName,
                                            authenticatorType.iconId,
                                            null);

                            if (icon == null) {

                                icon = context
                                        .getResources()
                                        .getDrawable(
                                                android.R.drawable.sym_def_app_icon);
                            }
                            break;
                        }
                    }

                    if (icon == null) {

                        icon = context.getResources().getDrawable(
                                R.drawable.cx);
                    }

                    // Set on every call so a recycled row never keeps the previous account's icon.
                    holder.icon.setImageDrawable(icon);
                }
            }
        }

        return view;
    }

}
