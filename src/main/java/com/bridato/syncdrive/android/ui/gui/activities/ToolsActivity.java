/*
 * Lists tools by keeping their label string resource ids in order, then maps a tapped position
 * back to that id to pick the screen to start. In the standalone version only content transfer is
 * listed. The sign-in and network callbacks inherited from MainActivity have nothing to update
 * here.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.nab.util.ActivityLauncher;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * The tools list of the sliding menu: phone-to-phone content transfer, restore of backed-up
 * content to this phone (not in the standalone version), and the upload and download status.
 */
public class ToolsActivity extends MainActivity implements AdapterView.OnItemClickListener {

    @Inject
    ActivityLauncher mActivityLauncher;

    /**
     * String resource ids in display order; the ListView row at position i is tools.get(i), so the
     * labels must be built in the same order.
     */
    private final List<Integer> tools = new ArrayList<Integer>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getExited()) {
            return;
        }
        setContentView(R.layout.tools_activity);
        setActionBarTitle(R.string.tools_title);
        enableSlidingMenu(R.string.sliding_menu_title);
        // Content transfer is always at position 0. For example, the standalone version holds just
        // this one id; otherwise there are four, with download status at position 3.
        tools.add(R.string.tools_content_transfer);
        if (!isStandAloneVersion()) {
            tools.add(R.string.tools_restore);
            tools.add(R.string.tools_upload_status);
            tools.add(R.string.tools_download_status);
        }
        List<String> labels = new ArrayList<String>();
        for (Integer tool : tools) {
            labels.add(getString(tool));
        }
        ListView list = (ListView) findViewById(R.id.tools_list);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels));
        list.setOnItemClickListener(this);
        mUIInitialised = true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The Integer unboxes to int here, so the comparisons below compare id values, not
        // objects.
        int tool = tools.get(position);
        if (tool == R.string.tools_content_transfer) {
            mActivityLauncher.launchMCTFlow(this);
        } else if (tool == R.string.tools_restore) {
            startActivity(new Intent(this, RestoreActivity.class));
        } else if (tool == R.string.tools_upload_status) {
            // Both status tools open the same activity; only the intent action tells it whether to
            // show upload or download status.
            startActivity(new Intent(UploadDownloadStatusActivity.ACTION_UPLOAD_STATUS, null, this,
                    UploadDownloadStatusActivity.class));
        } else if (tool == R.string.tools_download_status) {
            startActivity(new Intent(UploadDownloadStatusActivity.ACTION_DOWNLOAD_STATUS, null, this,
                    UploadDownloadStatusActivity.class));
        }
    }

    /**
     * Left empty because the tools list does not change with the sign-in stage or offline mode.
     */
    @Override
    protected void setUpViews(Constants.AuthResponseStage stage, boolean offlineMode) {
    }

    @Override
    protected void refreshViews(boolean forceRefresh) {
    }

    @Override
    protected Object getScreenTag() {
        return "Tools";
    }
}
