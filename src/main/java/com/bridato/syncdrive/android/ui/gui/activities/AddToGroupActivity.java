/*
 * Adds the contacts passed in the intent to a contact group of the given account. A background
 * task loads that account's groups into a list; tapping a group shows a wait dialog and sends an
 * add-group-contact request to NabManager, with this activity receiving the result. Success
 * finishes with RESULT_OK, and failure shows an error dialog on the main thread. A separate row
 * opens CreateGroupDialog for the same contacts, and the home button and back key also finish with
 * RESULT_OK.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fusionone.android.sync.provider.ContactsCloud;
import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.nab.NabResultHandler;
import com.bridato.syncdrive.android.model.nab.exceptions.NabException;
import com.bridato.syncdrive.android.model.nab.util.ContactsInterface;
import com.bridato.syncdrive.android.model.nab.util.NabActions;
import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.bridato.syncdrive.android.ui.nab.fragments.CreateGroupDialog;
import com.bridato.syncdrive.android.ui.nab.util.ActivityLauncher;
import com.bridato.syncdrive.android.ui.nab.util.ErrorDisplayFactory;
import com.bridato.syncdrive.android.ui.nab.util.ErrorDisplayer;
import com.minonia.syncdrive.android.nab.NabManager;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class AddToGroupActivity extends AbstractLauncherActivity implements NabResultHandler {

    @Inject
    NabManager mNabManager;

    private String logTag=AddToGroupActivity.class.getSimpleName();

    ErrorDisplayer errorDisplayer;

    private ProgressDialog progressDialog;

    @Inject
    ErrorDisplayFactory mErrorDisplayerFactory;

    /**
     * One row of the groups query; wsgid is the group identifier sent with the add request.
     */
    public class Group {
        String name;
        int memberCount;
        String wsgid;
    }

    GroupSettingsAdapter groupAdapter;
    /**
     * Filled by ShowGroupListAsyncTask; item clicks read it by list position, so it must keep the
     * same order as the adapter's rows.
     */
    ArrayList<Group> groups;
    String accountName;
    List<String> contactIds;

    @Inject
    protected DialogFactory mDialogFactory;

    @Inject
    protected ActivityLauncher mActivityLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_to_group);
        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);

        setActionBarTitle(R.string.add_to_group_title);

        Intent intent = getIntent();
        // getStringArrayListExtra returns null when the intent has no "_id" extra, and that null
        // is what gets passed to the dialog and the request.
        contactIds  = intent.getStringArrayListExtra("_id");
        accountName = intent.getStringExtra("accountName");

        RelativeLayout customGroup = (RelativeLayout) findViewById(R.id.create_group_layout);
        // The create-group row passes the same contact ids and account, and this activity as the
        // result handler.
        customGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CreateGroupDialog createGroupDialog =
                        new CreateGroupDialog(AddToGroupActivity.this, contactIds,
                                AddToGroupActivity.this, accountName);
                createGroupDialog.show(AddToGroupActivity.this);
            }
        });

        new ShowGroupListAsyncTask(this, mLog).execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int actionItem = item.getItemId();
        // The home button finishes with RESULT_OK; since true is returned for every item, no menu
        // item reaches the superclass.
        if (actionItem == android.R.id.home) {
            setResult(RESULT_OK);
            finish();
        }
        return true;
    }

    class ShowGroupListAsyncTask extends AsyncTask {
        final AddToGroupActivity activity;

        public ShowGroupListAsyncTask(AddToGroupActivity activity, Log log) {
            super(log);
            this.activity = activity;
        }

        @Override
        protected Object doInBackground(Object... params) {
            // A new list on each run, so earlier results are dropped.
            activity.groups = new ArrayList<AddToGroupActivity.Group>();

            Cursor cursor;

            // A missing or empty account name is the device's own account, queried as "default".
            if (activity.accountName == null || activity.accountName.equals("")) {
                String[] contactAccount = new String[]{"default"};
                // Rows are sorted by title in localized ascending order.
                cursor = activity.getContentResolver().query(ContactsCloud.GroupsMembership.CONTENT_LOOKUP_URI,
                        ContactsInterface.GROUPS_PROJECTION, null, contactAccount, "title COLLATE LOCALIZED asc");
            } else {
                String[] accountNameArg = new String[]{activity.accountName};
                cursor = activity.getContentResolver().query(ContactsCloud.GroupsMembership.CONTENT_LOOKUP_URI,
                        ContactsInterface.GROUPS_PROJECTION, null, accountNameArg, "title COLLATE LOCALIZED asc");
            }
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    try {
                        while (cursor.moveToNext()) {
                            Group group = activity.new Group();
                            // wsgid is found by column name, but name and member count are read at
                            // positions 2 and 3, so they depend on the order of GROUPS_PROJECTION.
                            String wsgid = cursor.getString(cursor.getColumnIndex("wsgid"));
                            String name = cursor.getString(2);
                            int memberCount = cursor.getInt(3);

                            group.wsgid = wsgid;
                            group.name = name;
                            group.memberCount = memberCount;
                            activity.groups.add(group);
                        }
                    } finally {
                        cursor.close();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute((Void) result);
            // Built on the UI thread after the query, from the list the task just filled.
            activity.groupAdapter = activity.new GroupSettingsAdapter(activity, activity, R.layout.add_to_group_item, activity.groups);
            ListView lv = (ListView) activity.findViewById(R.id.group_list);
            lv.setAdapter(activity.groupAdapter);
            lv.setItemsCanFocus(true);

            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                    // The request parameters are the group's wsgid, the contact ids and
                    // createdGroup set to true.
                    String groupWsgid = activity.groups.get(position).wsgid;
                    Map<String,Object> params = new HashMap<String,Object>();
                    params.put("wsgid",groupWsgid);
                    params.put("ids",contactIds);
                    params.put("createdGroup", true);
                    // Shown before the request; the success and failure callbacks dismiss it
                    // through hideProgressDialog.
                    showProgressDialog();
                    mNabManager.addGroupContact(params, AddToGroupActivity.this);
                }
            });
        }

    }



    @Override
    protected void setUpViews(Constants.AuthResponseStage authResponseStage, boolean authResponseError) {

    }

    public class GroupSettingsAdapter extends ArrayAdapter<Group> {

        private ArrayList<Group> items;
        final AddToGroupActivity activity;
        Context context;

        public GroupSettingsAdapter(AddToGroupActivity activity, Context context,
                                    int textViewResourceId, ArrayList<Group> items) {
            super(context, textViewResourceId, items);
            this.activity = activity;
            this.context = context;
            // getView reads from this copy, not from the list given to the superclass, so later
            // changes to activity.groups do not reach the rows drawn here.
            this.items = new ArrayList<Group>();
            this.items.addAll(items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // Reuses a recycled row when one is offered and inflates a new one only when none is.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater)context.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.add_to_group_item, null);
            }
            Group o = items.get(position);
            TextView tt = (TextView) v.findViewById(R.id.group_name);
            tt.setText(o.name);

            tt = (TextView) v.findViewById(R.id.group_member_count);
            // Concatenating with "" makes a string; setText with a bare int would look it up as a
            // string resource id.
            tt.setText("" + o.memberCount);

            tt = (TextView) v.findViewById(R.id.group_member_label);
            tt.setText("contacts");
            return v;
        }

    }

    @Override
    public void onNabCallSuccess(NabActions action, Map<String, Object> responseValues) {
        // Only ADD_GROUPS and ADD_GROUP_CONTACT hide the wait dialog, but every action finishes
        // with RESULT_OK.
        switch (action) {
            case ADD_GROUPS:
            case ADD_GROUP_CONTACT:
                hideProgressDialog();
                break;
            default:
                break;
        }

        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onNabCallFail(final NabException nabException) {
        hideProgressDialog();
        // A new displayer is built for each failure, after the wait dialog is hidden.
        errorDisplayer = mErrorDisplayerFactory.newErrorDisplayer(this);
        runOnUiThread(new Runnable() { // Errors should be displayed in main thread
            public void run() {
                errorDisplayer.displayErrorDialog(nabException, false, false);
            }
        });
    }

    /**
     * Replaced each time showProgressDialog runs; hideProgressDialog dismisses whichever dialog
     * was shown last.
     */
    private Dialog waitDialog;

    public final void showProgressDialog() {
        waitDialog = mDialogFactory.createWaitDialog(this, true, null, null);
        waitDialog.show();
    }

    private void hideProgressDialog() {
        mDialogFactory.dismissDialog(this, waitDialog);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The superclass handles the key first; back then also finishes with RESULT_OK, and the
        // superclass's result is returned.
        boolean stop = super.onKeyDown(keyCode, event);
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            setResult(RESULT_OK);
            finish();
        }
        return stop;
    }

    @Override
    protected void refreshViews(boolean finish) {

    }

    @Override
    public void dismissProgressDialog() {
        // Dismisses progressDialog, not the waitDialog that showProgressDialog opens.
        mDialogFactory.dismissDialog(this, progressDialog);
    }
}
