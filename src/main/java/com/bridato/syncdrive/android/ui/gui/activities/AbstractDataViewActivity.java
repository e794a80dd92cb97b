package com.bridato.syncdrive.android.ui.gui.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.fragments.CursorDataViewFragment;
import com.minonia.storage.preferences.PreferencesEndPoint;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Base of the cloud content screens (gallery, music, documents, repository, shares, ...): one or
 * more listing pages (CursorDataViewFragment) side by side in a pager. Each page lists one kind of
 * item (adapter_type) in a view mode (0 list, 1 grid, 2 staggered grid); the screen's intent
 * extras go to every page (filters, options menu, share uid, ...). The extra page_index picks the
 * first page shown; without it the page last shown for that kind and mode comes back (kept under
 * "glvp_<adapter_type>_<MODE>").
 */
public abstract class AbstractDataViewActivity extends MainActivity implements ViewPager.OnPageChangeListener {

    /** One listing page. */
    protected static final class Page {
        final int titleResId;
        final String adapterType;
        final byte viewMode;

        protected Page(int titleResId, String adapterType, int viewMode) {
            this.titleResId = titleResId;
            this.adapterType = adapterType;
            this.viewMode = (byte) viewMode;
        }
    }

    @Inject
    protected PreferencesEndPoint mPreferencesEndPoint;

    protected List<Page> pages;
    protected ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getExited()) {
            return;
        }
        setContentView(R.layout.data_view_pager);
        pages = createPages(getIntent().getStringExtra("adapter_type"));
        String name = getIntent().getStringExtra("name");
        setActionBarTitle(!TextUtils.isEmpty(name) ? name : getString(pages.get(0).titleResId));
        if (hasSlidingMenu()) {
            enableSlidingMenu(R.string.sliding_menu_title);
        }
        viewPager = (ViewPager) findViewById(R.id.data_view_pager);
        viewPager.setAdapter(new PagesAdapter(getSupportFragmentManager()));
        int pageIndex = getIntent().getIntExtra("page_index", mPreferencesEndPoint.getInt(getPageKey(), 0));
        if (pageIndex >= 0 && pageIndex < pages.size()) {
            viewPager.setCurrentItem(pageIndex);
            if (TextUtils.isEmpty(name)) {
                setActionBarTitle(pages.get(pageIndex).titleResId);
            }
        }
        viewPager.addOnPageChangeListener(this);
        mUIInitialised = true;
    }

    /**
     * The pages for the kind of content the screen was opened for (extra adapter_type).
     */
    protected abstract List<Page> createPages(String adapterType);

    /** Whether the screen carries the sliding menu (top-level screens do). */
    protected boolean hasSlidingMenu() {
        return true;
    }

    protected static List<Page> pages(Page... pages) {
        List<Page> list = new ArrayList<Page>();
        for (Page page : pages) {
            list.add(page);
        }
        return list;
    }

    private String getPageKey() {
        return String.format("glvp_%s_%d", getIntent().getStringExtra("adapter_type"), getIntent().getIntExtra("MODE", 0));
    }

    @Override
    public void onPageSelected(int position) {
        mPreferencesEndPoint.putInt(getPageKey(), position);
        setActionBarTitle(pages.get(position).titleResId);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void setUpViews(Constants.AuthResponseStage stage, boolean offlineMode) {
        refreshViews(false);
    }

    /**
     * Tells the pages to reload their listings (a page that has not loaded yet loads when shown).
     */
    @Override
    protected void refreshViews(boolean forceRefresh) {
        if (viewPager != null && viewPager.getAdapter() != null) {
            viewPager.getAdapter().notifyDataSetChanged();
        }
    }

    private final class PagesAdapter extends FragmentPagerAdapter {

        PagesAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Page page = pages.get(position);
            Bundle arguments = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
            arguments.putString("adapter_type", page.adapterType);
            arguments.putByte("adapter_view_mode", page.viewMode);
            arguments.putBoolean("auto_init_data_on_create", true);
            CursorDataViewFragment fragment = new CursorDataViewFragment();
            fragment.setArguments(arguments);
            return fragment;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(pages.get(position).titleResId);
        }
    }
}
