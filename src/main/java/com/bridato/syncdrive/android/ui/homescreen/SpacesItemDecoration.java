/*
 * Gives every item the same inset on all four sides. Neighbours therefore sit two spacings apart;
 * for example, spacing 8 leaves 16 between items and 8 at the outer edges.
 */
package com.bridato.syncdrive.android.ui.homescreen;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public SpacesItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = spacing;
        outRect.right = spacing;
        outRect.bottom = spacing;
        outRect.top = spacing;
    }
}
