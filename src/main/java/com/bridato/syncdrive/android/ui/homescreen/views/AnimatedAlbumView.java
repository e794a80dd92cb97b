/*
 * Shows an album's thumbnails one at a time in a ViewFlipper instead of in a grid, and keeps the
 * parent's title and count binding. Its empty initViews() leaves the containers null, which
 * bindThumbnail() tolerates.
 */
package com.bridato.syncdrive.android.ui.homescreen.views;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import com.bridato.syncdrive.android.model.homescreen.containers.Thumbnail;
import com.bridato.syncdrive.android.ui.R;

import java.util.Random;

public class AnimatedAlbumView extends AlbumView {
    final int flipInterval;
    final int offset;
    ViewFlipper flipper;

    public AnimatedAlbumView(final View itemView, final int flipInterval, final int offset) {
        super(itemView);


        this.flipInterval = flipInterval;
        this.offset = offset;
        this.flipper = (ViewFlipper) itemView.findViewById(R.id.lT);
    }

    @Override
    protected final void initViews() {
        //dont init views here
        //AnimatedAlbum uses Viewflipper.
    }

    @Override
    protected final void bindThumbnails() {
        // ViewGroup.addView() throws on a child that still has a parent, so the flipper is emptied
        // before the current thumbnail views are added back.
        flipper.removeAllViews();
        for (int i = 0; i < 4; i++) {
            Thumbnail thumbnail = null;
            if (i < album.getThumbnails().size()) {
                thumbnail = album.getThumbnails().get(i);
            }
            // Missing slots stay INVISIBLE and are not added, so the flipper holds only slots that
            // have a thumbnail.
            thumbnailViews[i].setVisibility(thumbnail != null ? View.VISIBLE : View.INVISIBLE);

            if (thumbnail == null) {
                continue;
            }

            bindThumbnail(i, thumbnail);
            flipper.addView(thumbnailViews[i]);
        }

        // Flipping runs only with two or more thumbnails; with one or none it is stopped.
        if (flipper.getChildCount() > 1) {
            Animation in = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
            flipper.setInAnimation(in);

            Animation out = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
            flipper.setOutAnimation(out);

            // nextInt() % 500 lies in -499..499, so a flipInterval of 3000 gives 2501 to 3499
            // milliseconds and tiles with the same interval do not flip in step.
            flipper.setFlipInterval(flipInterval + (new Random(System.currentTimeMillis()).nextInt() % 500));
            flipper.startFlipping();
        } else {
            flipper.stopFlipping();
        }
    }
}
