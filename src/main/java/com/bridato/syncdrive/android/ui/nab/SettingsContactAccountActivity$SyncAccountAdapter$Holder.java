/*
 * Per-row view cache for the sync account list, and the place where a check box click flips an
 * account's sync flag and keeps the adapter's checkedCount in step with it.
 */
package com.bridato.syncdrive.android.ui.nab;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.R;
import com.minonia.syncdrive.android.nab.api.NabAccount;

/**
 * Caches one row's views. It is stored as the row's tag so getView can reuse it with recycled
 * views; getView sets position to the row's current position each time.
 */
class SettingsContactAccountActivity$SyncAccountAdapter$Holder {

    public TextView title;
    public ImageView icon;
    public TextView subtitle;
    public CheckBox checkBox;
    public int position;
    final SettingsContactAccountActivity$SyncAccountAdapter adapter;

    public SettingsContactAccountActivity$SyncAccountAdapter$Holder(
            SettingsContactAccountActivity$SyncAccountAdapter syncAccountAdapter, int position,
            View view) {

        this.adapter = syncAccountAdapter;
        this.position = position;
        this.title = ((TextView) view.findViewById(R.id.fA));
        this.icon = ((ImageView) view.findViewById(R.id.eQ));
        this.subtitle = ((TextView) view.findViewById(R.id.gL));
        this.checkBox = (CheckBox) view.findViewById(R.id.bK);
        // The listener reads the holder's position field when clicked, not the constructor
        // argument, so it follows the position getView stores when the row is recycled.
        this.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NabAccount acc = adapter.accounts.get(SettingsContactAccountActivity$SyncAccountAdapter$Holder.this.position);
                boolean selected = !acc.isSyncEnabled();
                acc.setSyncEnabled(selected);
                // checkedCount has to keep matching the number of sync-enabled accounts, because
                // getView locks the box when the count is 1; e.g. with two checked, unchecking one
                // drops it to 1 and the redraw disables the remaining box.
                if (selected) {
                    adapter.checkedCount++;
                } else {
                    adapter.checkedCount--;
                }
                adapter.notifyDataSetChanged();
            }

        });
    }
}
