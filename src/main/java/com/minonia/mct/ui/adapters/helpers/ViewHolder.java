package com.minonia.mct.ui.adapters.helpers;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of a selection row, kept as the row's tag so a recycled row is not searched again.
 */
public class ViewHolder {
    public ImageView icon;
    public ImageView statusIcon;
    public TextView title;
    public TextView notFoundTitle;
    public TextView detail;
    public CheckBox checkBox;
}
