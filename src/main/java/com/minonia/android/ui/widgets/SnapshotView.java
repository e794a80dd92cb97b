package com.minonia.android.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

/**
 * A snapshot of a category on the home screen: an icon with a message (for example the number of
 * new shares) and a picture, over a row of slides of the category's items (the SlidesView child of
 * its layout). Tapping the message selects the category; setting the slides makes the snapshot
 * ready. Both go to the snapshot listener.
 */
public class SnapshotView extends LinearLayout {

    /**
     * Told when the snapshot has its slides and when the user selects its category.
     */
    public interface SnapshotListener {
        void onSnapshotReady(SnapshotView view, String category);

        void onCategorySelected(String category);
    }

    private final ImageView iconView;
    private final TextView messageView;
    private final ImageView imageView;
    private int[] images = new int[0];
    private String category = "";
    private SnapshotListener listener;
    private SlidesView slidesView;

    public SnapshotView(Context context) {
        this(context, null);
    }

    public SnapshotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout header = new LinearLayout(context);
        header.setOrientation(HORIZONTAL);
        iconView = new ImageView(context);
        messageView = new TextView(context);
        imageView = new ImageView(context);
        header.addView(iconView);
        header.addView(messageView);
        addView(header);
        addView(imageView);
        messageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCategorySelected(category);
                }
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof SlidesView) {
                slidesView = (SlidesView) getChildAt(i);
            }
        }
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setSnapshotListener(SnapshotListener listener) {
        this.listener = listener;
    }

    /**
     * The pictures the snapshot may show; the first is shown until setImage picks another.
     */
    public void setImages(int[] images) {
        this.images = images != null ? images : new int[0];
        if (this.images.length > 0) {
            imageView.setImageResource(this.images[0]);
        }
    }

    public void setImage(int image) {
        imageView.setImageResource(image);
    }

    public void setIcon(int icon) {
        iconView.setImageResource(icon);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    /**
     * Shows a message with its icon; with animate the message fades in, with clickable a tap on it
     * selects the category.
     */
    public void showMessage(String message, int icon, boolean animate, boolean clickable) {
        setIcon(icon);
        setMessage(message);
        messageView.setClickable(clickable);
        if (animate) {
            messageView.setAlpha(0f);
            messageView.animate().alpha(1f).setDuration(300).start();
        }
    }

    /**
     * Fills the slides row with the adapter; the snapshot is then ready.
     */
    public void setSlidesAdapter(ListAdapter adapter) {
        if (slidesView != null) {
            slidesView.setAdapter(adapter);
        }
        if (listener != null) {
            listener.onSnapshotReady(this, category);
        }
    }
}
