package com.bridato.syncdrive.android.ui.nab;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bridato.syncdrive.android.ui.R;

/**
 * Invite friends: opens the system's share chooser with the invitation text (naming the app and
 * where to get it), then closes.
 */
public class NabInviteActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent invite = new Intent(Intent.ACTION_SEND);
        invite.setType("text/plain");
        invite.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.invite_subject, getString(R.string.app_name)));
        invite.putExtra(Intent.EXTRA_TEXT, getString(R.string.invite_text, getString(R.string.app_name),
                "https://play.google.com/store/apps/details?id=" + getPackageName()));
        startActivity(Intent.createChooser(invite, getString(R.string.invite_chooser_title)));
        finish();
    }
}
