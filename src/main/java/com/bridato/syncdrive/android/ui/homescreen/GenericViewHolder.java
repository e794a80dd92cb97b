/*
 * Base holder for the home list that looks up one TextView under the item view; findViewById gives
 * null when no such id exists.
 */
package com.bridato.syncdrive.android.ui.homescreen;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.R;

public class GenericViewHolder extends RecyclerView.ViewHolder {

    public final TextView textView;

    public GenericViewHolder(View itemView) {
        super(itemView);
        textView = (TextView) itemView.findViewById(R.id.jp);
    }
}
