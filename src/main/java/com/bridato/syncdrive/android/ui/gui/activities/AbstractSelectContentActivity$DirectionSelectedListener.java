/*
 * Reacts to a new choice in the transfer direction spinner. Once content is loaded, it makes sure
 * a progress dialog is showing. It then starts a background thread that runs RecountCategories and
 * tells it whether this listener opened the dialog, so the follow-up RefreshList knows whether to
 * dismiss it.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.view.View;
import android.widget.AdapterView;

import com.bridato.syncdrive.android.ui.R;

class AbstractSelectContentActivity$DirectionSelectedListener implements AdapterView.OnItemSelectedListener {
    final AbstractSelectContentActivity activity;

    AbstractSelectContentActivity$DirectionSelectedListener(final AbstractSelectContentActivity abstractSelectContentActivity) {
        this.activity = abstractSelectContentActivity;
    }

    @Override
    public void onItemSelected(final AdapterView<?> adapterView, final View view, final int i, final long l) {
        // Selections made before loadSelections has run are ignored, because there are no rows to
        // recount yet.
        if (this.activity.contentLoaded) {
            final boolean dialogMissing = (this.activity.progressDialog == null);
            if (dialogMissing) {

                this.activity.showProgressFromResource(R.string.please_wait);
            }

            (new Thread(new AbstractSelectContentActivity$DirectionSelectedListener$RecountCategories(this, dialogMissing))).start();
        }
    }

    @Override
    public void onNothingSelected(final AdapterView<?> adapterView) {
    }
}
