/*
 * Shows one count entry, such as documents or contacts, as an icon plus a quantity phrase followed
 * by a grey suffix. setCount() stores the count, picks a plural resource and a drawable from the
 * count's type, and writes both into the views. getCount() returns null until setCount() has been
 * called.
 */
package com.bridato.syncdrive.android.ui.homescreen.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.homescreen.containers.counts.Count;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.homescreen.GenericViewHolder;

public class CountView extends GenericViewHolder {
    final ImageView iconView;
    final TextView countTextView;
    final Context context;
    private Count count;

    public CountView(View view) {
        this(view, null);
    }

    /**
     * The count argument is not stored; the field starts null and only setCount() fills it.
     */
    private CountView(final View itemView, final Count count) {
        super(itemView);
        this.context = itemView.getContext();
        this.count = null;

        this.iconView = (ImageView) itemView.findViewById(R.id.cT);
        this.countTextView = (TextView) itemView.findViewById(R.id.U);
    }


    public final Count getCount() {
        return count;
    }

    public final void setCount(final Count count) {
        this.count = count;

        String suffix = context.getString(R.string.bm);
        StringBuilder sb = new StringBuilder();
        final Resources res = context.getResources();

        // Images and videos share one plural resource.
        int qtyRes = -1;
        switch (this.count.getType()) {
            case documents : {
                qtyRes = R.plurals.d;
            }
            break;
            case images:
            case videos: {
                qtyRes = R.plurals.f;
            }
            break;
            case music:{
                qtyRes = R.plurals.o;
            }
            break;
            case contacts: {
                qtyRes = R.plurals.c;
            }
            break;
            case messages: {
                qtyRes = R.plurals.e;
            }
            break;
            case calls: {
                qtyRes = R.plurals.b;
            }
        }

        // Builds "<phrase> <suffix>", e.g. 5 documents gives the documents plural in its form for
        // 5 with 5 filled in, then a space and the suffix.
        sb.append(res.getQuantityString(qtyRes, this.count.getCount(), this.count.getCount()))
        .append(" ")
        .append(suffix);

        String countText = sb.toString();
        // indexOf finds the first occurrence, so if the phrase itself contained the suffix text
        // the grey span would start there; the appended suffix guarantees a match, so the text is
        // set.
        int startSpan = countText.indexOf(suffix);
        int endSpan = countText.length();
        if (startSpan >=0 && endSpan >=0) {
            Spannable span = new SpannableString(countText);
            span.setSpan(new ForegroundColorSpan(Color.GRAY), startSpan, endSpan, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            countTextView.setText(span);
        }

        // Images and videos share one icon, as do calls and messages.
        int resId = -1;
        switch (this.count.getType()) {
            case documents : {
                resId = R.drawable.g;
            }break;
            case images : {
                resId = R.drawable.j;
            }
            break;
            case music: {
                resId = R.drawable.i;
            }
            break;
            case videos: {
                resId = R.drawable.j;
            }
            break;
            case contacts: {
                resId = R.drawable.f;
            }
            break;
            case calls:
            case messages: {
                resId = R.drawable.h;
            }
            break;

        }

        // A type that matches no case keeps -1, and the icon keeps whatever background it had
        // before.
        if (resId != -1) {
            iconView.setBackgroundResource(resId);
        }
    }
}
