package com.minonia.android.ui.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A row of pages the user swipes through sideways, such as the transfer tutorial; the pages come
 * from the adapter set with setAdapter.
 */
public class SwiperControl extends ViewPager {

    public SwiperControl(Context context) {
        super(context);
    }

    public SwiperControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
