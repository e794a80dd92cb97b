package com.bridato.syncdrive.android.ui.gui.activities;

import android.view.MenuItem;

import com.bridato.syncdrive.android.ui.R;
import com.minonia.cloudsdk.utils.QueryDto;

import java.util.List;

/**
 * The members of a contact group someone shared (extras group_guid, group_name, title): the
 * contacts shared with the user, filtered to that group.
 */
public class GroupsContactsListActivity extends AbstractDataViewActivity {

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        // The page filters by the group's id.
        getIntent().putExtra("filter_uid", getIntent().getStringExtra("group_guid"));
        if (getIntent().getStringExtra("name") == null) {
            getIntent().putExtra("name", getIntent().getStringExtra("title"));
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected List<Page> createPages(String adapterType) {
        return pages(new Page(R.string.group_contacts_title, QueryDto.TYPE_CONTACTS_SHARE_WITH_ME, 0));
    }

    @Override
    protected boolean hasSlidingMenu() {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected Object getScreenTag() {
        return "GroupContacts";
    }
}
