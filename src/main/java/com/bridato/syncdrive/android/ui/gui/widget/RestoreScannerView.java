/*
 * Inflates one layout in the constructor, adds it as the only child of this frame, and keeps its
 * text and image views in fields. Callers fill five text lines through the plain setters. The
 * status row and the footer row each pair a text with an icon and are driven by a visible flag:
 * when it is true only the text is set, and when it is false both the text and its icon are set to
 * GONE.
 */
package com.bridato.syncdrive.android.ui.gui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.R;

public class RestoreScannerView extends FrameLayout {
    private TextView firstLine;
    private TextView secondLine;
    private TextView thirdLine;
    private TextView fourthLine;
    private TextView fifthLine;
    private TextView statusText;
    private ImageView statusIcon;
    private TextView footerText;
    private ImageView footerIcon;
    private LayoutInflater inflater;

    public RestoreScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null root drops the layout's own root layout attributes, so addView
        // gives the content the frame's default layout params.
        View content = inflater.inflate(R.layout.cc, null);
        // Each cast assumes the view under that id has this type; a mismatch throws
        // ClassCastException while the view is being built.
        firstLine = (TextView) content.findViewById(R.id.jl);
        secondLine = (TextView) content.findViewById(R.id.hZ);
        thirdLine = (TextView) content.findViewById(R.id.lQ);
        fourthLine = (TextView) content.findViewById(R.id.gH);
        fifthLine = (TextView) content.findViewById(R.id.dt);
        statusText = (TextView) content.findViewById(R.id.gw);
        statusIcon = (ImageView) content.findViewById(R.id.gy);
        footerText = (TextView) content.findViewById(R.id.bz);
        footerIcon = (ImageView) content.findViewById(R.id.bB);
        addView(content);
    }

    public final void setFirstLine(CharSequence firstLine) {
        this.firstLine.setText(firstLine);
    }

    public final void setSecondLine(CharSequence secondLine) {
        this.secondLine.setText(secondLine);
    }

    public final void setThirdLine(CharSequence thirdLine) {
        this.thirdLine.setText(thirdLine);
    }

    public final void setFourthLine(CharSequence fourthLine) {
        this.fourthLine.setText(fourthLine);
    }

    public final void setFifthLine(CharSequence fifthLine) {
        this.fifthLine.setText(fifthLine);
    }

    /**
     * A true flag writes the text and leaves both views' visibility as it is; a false flag ignores
     * status and hides the text and the icon together.
     */
    public final void setStatus(CharSequence status, boolean visible) {
        if (visible) {
            statusText.setText(status);
        } else {
            statusText.setVisibility(GONE);
            statusIcon.setVisibility(GONE);
        }
    }

    /**
     * Works the same way as setStatus, for the footer text and icon.
     */
    public final void setFooter(CharSequence footer, boolean visible) {
        if (visible) {
            footerText.setText(footer);
        } else {
            footerText.setVisibility(GONE);
            footerIcon.setVisibility(GONE);
        }
    }
}
