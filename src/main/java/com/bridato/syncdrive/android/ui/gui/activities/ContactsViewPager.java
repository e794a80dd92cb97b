/*
 * onCreate reads the extras, builds the three page descriptors and the pager, and opens on the
 * contacts page. It shows Done only in a picking mode. Page changes set the action-bar title from
 * fragmentParams. Fragments report their list loads and selection counts through the
 * FragmentStatusListener callbacks, which set the subtitle. The menu starts a sync through the
 * NabManager with this screen as its result handler: on success the contacts and groups pages are
 * refreshed, and on failure an error dialog is shown on the UI thread.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.bridato.syncdrive.android.model.nab.NabResultHandler;
import com.bridato.syncdrive.android.model.nab.exceptions.NabException;
import com.bridato.syncdrive.android.model.nab.util.NabActions;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.nab.NabBaseActivity;
import com.bridato.syncdrive.android.ui.nab.fragments.AbsContactsFragment;
import com.bridato.syncdrive.android.ui.nab.fragments.AbsContactsFragment$FragmentStatusListener;
import com.bridato.syncdrive.android.ui.nab.util.ErrorDisplayFactory;
import com.bridato.syncdrive.android.ui.nab.util.ErrorDisplayer;
import com.minonia.syncdrive.android.nab.NabManager;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

/**
 * The contacts screen: pages of groups, contacts and favourites (one fragment per fragmentParams
 * entry, made by ContactsViewPager$MyFragmentAdapter). Extras: select_recipients or
 * add_contacts_share (contacts are picked; Done ends the screen with RESULT_OK and their ids under
 * "_id") and currentAccountName (the contacts account shown). The menu starts a contacts backup
 * now.
 */
public class ContactsViewPager extends NabBaseActivity implements AbsContactsFragment$FragmentStatusListener,
        NabResultHandler {

    static final String LOG_TAG = "ContactsViewPager";

    /**
     * Id of the only menu item added in onCreateOptionsMenu; onOptionsItemSelected matches against
     * it.
     */
    private static final int MENU_SYNC = 1;

    @Inject
    Log mLog;

    @Inject
    NabManager mNabManager;

    @Inject
    ErrorDisplayFactory mErrorDisplayFactory;

    /**
     * Page descriptors in page order: index 0 is groups, 1 is contacts and 2 is favourites.
     * showTitle checks positions against this array's length.
     */
    ContactsViewPager$FragmentParams[] fragmentParams;

    boolean selectRecipients;

    boolean addContactsShare;

    String currentAccountName;

    /**
     * Made in onCreate and used by ContactsViewPager$ShowSyncError to show sync failures.
     */
    ErrorDisplayer errorDialogHelper;

    ViewPager mViewPager;

    ContactsViewPager$MyFragmentAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        selectRecipients = intent.getBooleanExtra("select_recipients", false);
        addContactsShare = intent.getBooleanExtra("add_contacts_share", false);
        currentAccountName = intent.getStringExtra("currentAccountName");
        errorDialogHelper = mErrorDisplayFactory.newErrorDisplayer(this);
        // Set before showTitle reads it below. The array order is the page order, so index 1, used
        // as the start page, is the contacts page.
        fragmentParams = new ContactsViewPager$FragmentParams[] {
                new ContactsViewPager$FragmentParams(this, getString(R.string.contacts_tab_groups), "GROUPS"),
                new ContactsViewPager$FragmentParams(this, getString(R.string.contacts_tab_contacts), "CONTACTS"),
                new ContactsViewPager$FragmentParams(this, getString(R.string.contacts_tab_favorites), "FAVORITES")};

        setContentView(R.layout.contacts_view_pager);
        mViewPager = (ViewPager) findViewById(R.id.contacts_pager);
        mAdapter = new ContactsViewPager$MyFragmentAdapter(this, getSupportFragmentManager());
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showTitle(position);
            }
        });
        // showTitle is also called directly, so the title is set here whether or not the page
        // listener fires for this first change.
        mViewPager.setCurrentItem(1);
        showTitle(1);

        Button done = (Button) findViewById(R.id.contacts_done_button);
        // Done appears only when the screen was opened to pick contacts; otherwise it is hidden,
        // though it keeps its listener.
        done.setVisibility(selectRecipients || addContactsShare ? View.VISIBLE : View.GONE);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnSelection();
            }
        });
    }

    final void showTitle(int position) {
        ActionBar actionBar = getSupportActionBar();
        // A position outside fragmentParams leaves the title as it was; with 3 entries, position 3
        // is ignored.
        if (actionBar != null && position >= 0 && position < fragmentParams.length) {
            actionBar.setTitle(fragmentParams[position].title);
        }
    }

    /**
     * Ends the screen with the ids of the contacts picked on the page shown.
     */
    final void returnSelection() {
        // With no primary fragment, the list is empty, which leads to the nothing-selected dialog
        // instead of a result.
        ArrayList<String> ids = mAdapter.getPrimaryCursor() != null ? mAdapter.getPrimaryCursor().getSelectedIds()
                : new ArrayList<String>();
        // An empty selection keeps the screen open: only the dialog is shown, and no result is
        // set.
        if (ids.isEmpty()) {
            new android.app.AlertDialog.Builder(this).setMessage(R.string.contacts_nothing_selected)
                    .setPositiveButton(R.string.dialog_ok, new ContactsViewPager$DismissNothingSelected(this)).show();
            return;
        }
        Intent result = new Intent();
        // The caller reads the picked ids as a string list under this key.
        result.putStringArrayListExtra("_id", ids);
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public void onListLoaded(AbsContactsFragment fragment, int count) {
        mLog.d(LOG_TAG, "page loaded: ", count);
        ActionBar actionBar = getSupportActionBar();
        // Only the fragment the adapter reports as primary sets the count subtitle, so another
        // page finishing its load does not overwrite it.
        if (actionBar != null && fragment == mAdapter.getPrimaryCursor()) {
            actionBar.setSubtitle(getResources().getQuantityString(R.plurals.contacts_count, count, count));
        }
    }

    @Override
    public void onSelectionChanged(AbsContactsFragment fragment, int selectedCount) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Unlike onListLoaded, any fragment's selection change replaces the subtitle; for
            // example, 2 picked shows the contacts_selected plural for 2.
            actionBar.setSubtitle(getResources().getQuantityString(R.plurals.contacts_selected, selectedCount,
                    selectedCount));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_SYNC, Menu.NONE, R.string.contacts_sync_now);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_SYNC) {
            // The manual start is marked confirmed in the parameter map. The outcome comes back to
            // this activity through onNabCallSuccess or onNabCallFail.
            Map<String, Object> parameters = new HashMap<String, Object>();
            parameters.put("sync-manual-start-confirmed", true);
            mNabManager.getNabSyncManager().startSync(parameters, this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onNabCallSuccess(NabActions action, Map<String, Object> results) {
        Toast.makeText(this, R.string.contacts_sync_started, Toast.LENGTH_SHORT).show();
        // Only the contacts and groups pages are refreshed, each only when the adapter currently
        // holds it.
        if (mAdapter.getContactsCursor() != null) {
            mAdapter.getContactsCursor().refresh();
        }
        if (mAdapter.getGroupsCursor() != null) {
            mAdapter.getGroupsCursor().refresh();
        }
    }

    @Override
    public void onNabCallFail(NabException e) {
        // Posted with runOnUiThread so the error dialog is shown on the UI thread, whatever thread
        // reports the failure.
        runOnUiThread(new ContactsViewPager$ShowSyncError(this, e));
    }
}
