/*
 * Holds a time-interval heading for the home screen list and turns its interval into a localized
 * label.
 */
package com.bridato.syncdrive.android.ui.homescreen.views;

import android.view.View;

import com.bridato.syncdrive.android.model.homescreen.containers.Heading;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.homescreen.GenericViewHolder;

public class HeadingView extends GenericViewHolder {
    private Heading heading;

    /**
     * The heading argument is not stored; setHeading() must be called before getHeadingText().
     */
    private HeadingView(final View itemView, final Heading heading) {
        super(itemView);
        this.heading = null;
    }

    public HeadingView(final View itemView) {
        this(itemView, null);
    }

    public final void setHeading(final Heading heading) {
        this.heading = heading;
    }

    public final Heading getHeading() {
        return heading;
    }

    /**
     * Maps day, week and month to their string resources; any other interval returns an empty
     * string, and a null heading fails at the switch.
     */
    public final String getHeadingText() {
        String headingText = "";
        switch (heading.getInterval()) {
        case day: {
            headingText =
                    itemView.getContext().getString(R.string.sS);
            break;
        }

        case week: {
            headingText =
                    itemView.getContext().getString(R.string.jC);

            break;
        }

        case month: {

            headingText =
                    itemView.getContext().getString(R.string.jD);

        }
        break;
        }

        return headingText;
    }
}
