package com.bridato.syncdrive.android.ui.p2p.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Pages of the transfer tutorial, one text each, for a SwiperControl. With looping on, swiping
 * past the last page comes back to the first (and the other way round).
 */
public class MctTutorAdapter extends PagerAdapter {

    /** Pages offered on each side of the start when looping. */
    private static final int LOOP_PAGES = 1000;

    private final Context context;
    private final CharSequence[] pages;
    private boolean loopEnabled = true;

    public MctTutorAdapter(Context context, CharSequence[] pages) {
        this.context = context;
        this.pages = pages;
    }

    public final void setLoopEnabled(boolean loopEnabled) {
        this.loopEnabled = loopEnabled;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return loopEnabled && pages.length > 1 ? pages.length * LOOP_PAGES : pages.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TextView page = new TextView(context);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        page.setPadding(padding, padding, padding, padding);
        page.setGravity(Gravity.CENTER);
        page.setText(pages[position % pages.length]);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
