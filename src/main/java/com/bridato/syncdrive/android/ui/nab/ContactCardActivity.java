/*
 * Shows one contact from the cloud contacts provider. onCreate calls load with the guid from the
 * intent, and load fills mName and mNumbers. onCreate then fills the name and numbers views or,
 * when both came back empty, shows a not-found message with the save button disabled. The save
 * button opens the platform's contact insert screen with the name and the first number.
 */
package com.bridato.syncdrive.android.ui.nab;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.R;
import com.fusionone.android.sync.provider.ContactsCloud;

import java.util.ArrayList;
import java.util.List;

/**
 * The card of a contact shared with the user (extra shared_contact_guid, its cloud id): its name
 * and phone numbers as the cloud contacts provider holds them, and a button that hands them to the
 * device's contacts app to save.
 */
public class ContactCardActivity extends NabBaseActivity {

    /**
     * load tells the provider's data rows apart by these mimetype values and skips rows of any
     * other mimetype.
     */
    static final String NAME_MIMETYPE = "vnd.vcast.cursor.item/name";
    static final String PHONE_MIMETYPE = "vnd.vcast.cursor.item/phone_v2";

    String mName;
    final List<String> mNumbers = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_card);
        load(getIntent().getStringExtra("shared_contact_guid"));
        TextView name = (TextView) findViewById(R.id.contact_card_name);
        TextView details = (TextView) findViewById(R.id.contact_card_details);
        Button save = (Button) findViewById(R.id.contact_card_save);
        // This branch is also taken when the guid is missing or the query returns no cursor, since
        // load then leaves both values empty.
        if (TextUtils.isEmpty(mName) && mNumbers.isEmpty()) {
            name.setText(R.string.contact_card_not_found);
            details.setVisibility(View.GONE);
            save.setEnabled(false);
            return;
        }
        name.setText(mName);
        details.setText(TextUtils.join("\n", mNumbers));
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent insert = new Intent(ContactsContract.Intents.Insert.ACTION);
                insert.setType(ContactsContract.RawContacts.CONTENT_TYPE);
                insert.putExtra(ContactsContract.Intents.Insert.NAME, mName);
                if (!mNumbers.isEmpty()) {
                    // The insert intent carries a single phone extra, so only the first number
                    // read is offered; the other numbers are shown but not passed on.
                    insert.putExtra(ContactsContract.Intents.Insert.PHONE, mNumbers.get(0));
                }
                startActivity(insert);
            }
        });
    }

    /**
     * Reads the contact's name (given name, else the name prefix field) and numbers.
     */
    final void load(String guid) {
        if (TextUtils.isEmpty(guid)) {
            return;
        }
        // Columns are read by position: 0 is the mimetype, 1 is data1 (the number on phone rows),
        // 2 is data2 and 3 is data3.
        Cursor cursor = getContentResolver().query(ContactsCloud.Data.CONTENT_URI,
                new String[] {"mimetype", "data1", "data2", "data3"}, "guid=?", new String[] {guid}, null);
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                String mimetype = cursor.getString(0);
                if (NAME_MIMETYPE.equals(mimetype)) {
                    // If there are several name rows, the last one read wins.
                    mName = !TextUtils.isEmpty(cursor.getString(3)) ? cursor.getString(3) : cursor.getString(2);
                } else if (PHONE_MIMETYPE.equals(mimetype) && !TextUtils.isEmpty(cursor.getString(1))) {
                    // Empty numbers are skipped, but duplicates are kept, so the same number can
                    // appear twice.
                    mNumbers.add(cursor.getString(1));
                }
            }
        } finally {
            // The close runs in finally, so the cursor is released even when reading throws.
            cursor.close();
        }
    }
}
