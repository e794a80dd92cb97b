/*
 * Drives the first feedback page through two buttons and a rating bar, with this fragment as the
 * click listener for both buttons. Next stays disabled until the bar shows at least one star. Its
 * click hands the host a bundle that names the comments page and carries the rounded rating. Skip
 * stores feedback_status 1 and hands the host null. Each click needs an activity that implements
 * FragmentsReplaceableInterface.
 */
package com.bridato.syncdrive.android.ui.feedback;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RatingBar;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.fragments.AbstractBaseFragment;
import com.bridato.syncdrive.android.ui.gui.fragments.FragmentsReplaceableInterface;
import com.minonia.storage.preferences.PreferencesEndPoint;

import javax.inject.Inject;

/**
 * First page of the in-app feedback: how did the transfer go (a rating of 1 to 5 stars). Next goes
 * on to the comments page with the rating; Not now ends the feedback without an answer.
 */
public class InAppFeedbackQuestionFragment extends AbstractBaseFragment implements View.OnClickListener {

    @Inject
    PreferencesEndPoint mPreferencesEndPoint;

    private RatingBar ratingBar;
    private Button nextButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.in_app_feedback_question, container, false);
        ratingBar = (RatingBar) view.findViewById(R.id.feedback_rating);
        nextButton = (Button) view.findViewById(R.id.feedback_next_button);
        // Starts disabled so the comments page never gets a rating of 0 from an untouched bar.
        nextButton.setEnabled(false);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
                // Rechecked on every change, so moving back to 0 disables Next again.
                nextButton.setEnabled(rating >= 1);
            }
        });
        nextButton.setOnClickListener(this);
        view.findViewById(R.id.feedback_skip_button).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        // Without a host that can swap pages, both buttons do nothing and no status is stored.
        if (!(getActivity() instanceof FragmentsReplaceableInterface)) {
            return;
        }
        FragmentsReplaceableInterface host = (FragmentsReplaceableInterface) getActivity();
        if (view.getId() == R.id.feedback_next_button) {
            Bundle next = new Bundle();
            next.putString("name", InAppFeedbackCommentsFragment.NAME);
            // The bar gives a float, and rounding turns 3.5 into 4, so the comments page gets a
            // whole star count.
            next.putInt("feedback_rating", Math.round(ratingBar.getRating()));
            host.replaceFragment(next);
        } else {
            // Declined: not offered again for this session.
            mPreferencesEndPoint.putInt("feedback_status", 1);
            host.replaceFragment(null);
        }
    }
}
