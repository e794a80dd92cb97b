/*
 * Base for the final screen of a content transfer. It shows a title, message, icon and one action
 * button, switching to the cancelled texts and icon when the launching intent carries
 * transfer_cancelled. Subclasses supply the service binding, which runs while the views are set
 * up. The action button and the back key both lead to onTransferDone, which cancels the transfer,
 * resets Wi-Fi connections and sends the exit broadcast, then opens the main menu or the splash
 * screen unless a resource flag is set.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.SyncDrive;
import com.bridato.syncdrive.android.ui.nab.NabSplashLogoActivity;
import com.bridato.syncdrive.android.ui.p2p.utils.WifiDirectUtils;

// Referenced classes of package com.bridato.syncdrive.android.ui.gui.activities:
//            ContentTransferBaseActivity, MainMenuActivity

public abstract class AbstractContentTransferEndActivity extends ContentTransferBaseActivity
    implements Constants
{

    protected Button actionButton;
    protected ImageView iconView;
    protected TextView messageView;
    protected TextView titleView;
    /**
     * Set from the intent in onCreate before initViews reads it; false when the extra is missing.
     */
    private boolean transferCancelled;

    public AbstractContentTransferEndActivity()
    {
        transferCancelled = false;
    }

    protected abstract void bindToTransferService();

    protected void initViews()
    {
        titleView = (TextView)findViewById(R.id.cv);
        messageView = (TextView)findViewById(R.id.cu);
        iconView = (ImageView)findViewById(R.id.ct);
        actionButton = (Button)findViewById(R.id.cs);
        // Runs after the four view fields are assigned, so subclass binding can use them.
        bindToTransferService();
        if (transferCancelled)
        {
            titleView.setText(R.string.dz);
            messageView.setText(R.string.dD);
            iconView.setImageResource(R.drawable.A);
        }
        actionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view)
            {
                AbstractContentTransferEndActivity.this.onTransferDone();
            }
        });
        // When this resource flag is set, completion is written with commit, which stores it
        // synchronously before the retry dialog appears.
        if (getResources().getBoolean(R.bool.ac))
        {
            getSharedPreferences("ch_prefs", 0).edit().putBoolean("mctTransferDone", true).commit();
            showRetryDialog(false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            onTransferDone();
            // Back is consumed, so the activity is not simply popped, and the same cleanup as the
            // button runs.
            return true;
        } else
        {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ae);
        // Must come before initViews, which chooses the cancelled texts from this flag.
        transferCancelled = getIntent().getBooleanExtra("transfer_cancelled", false);
        initViews();
        handleAutoConnection(mAutoConnectionHandler, true, false);
    }

    final void onTransferDone()
    {
        cancelTransfer();
        WifiDirectUtils.resetWifiConnections(this, mLog);
        // The exit broadcast goes out in all three branches; the flag only decides whether a next
        // screen is opened.
        if (!getResources().getBoolean(R.bool.ak))
        {
            if (isSyncDriveAvailable())
            {
                SyncDrive.sendExitBroadcast(getApplicationContext());
                Intent menuIntent = new Intent(getApplicationContext(), MainMenuActivity.class);
                // Taken when SyncDrive is available; unlike the splash branch, this one does not
                // call finish itself.
                menuIntent.setFlags(0x10008000);
                startActivity(menuIntent);
            } else
            {
                SyncDrive.sendExitBroadcast(getApplicationContext());
                Intent splahIntent = new Intent(getApplicationContext(), NabSplashLogoActivity.class);
                splahIntent.setFlags(0x20000000);
                startActivity(splahIntent);
                finish();
            }
        } else
        {
            SyncDrive.sendExitBroadcast(getApplicationContext());
        }
    }
}
