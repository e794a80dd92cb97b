package com.bridato.syncdrive.android.ui.gui.activities;

import android.view.MenuItem;

import com.bridato.syncdrive.android.ui.R;
import com.minonia.cloudsdk.utils.QueryDto;

import java.util.List;

/**
 * The content of one share, or the share list filtered to one share (from a notification or a
 * slide): the extras adapter_type, share_uid / filter_uid, share_item_dto and name come from the
 * caller. Opened for a result, it answers RESULT_OK when left.
 */
public class ShareActivity extends AbstractDataViewActivity {

    @Override
    protected List<Page> createPages(String adapterType) {
        int view = getIntent().getByteExtra("adapter_view_mode", (byte) 0);
        return pages(new Page(R.string.shares_title, adapterType != null ? adapterType : QueryDto.TYPE_SHARE_WITH_ME, view));
    }

    @Override
    protected boolean hasSlidingMenu() {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_OK);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    protected Object getScreenTag() {
        return "Share";
    }
}
