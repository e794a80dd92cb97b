package com.bridato.syncdrive.android.ui.feedback;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.fragments.AbstractBaseFragment;
import com.bridato.syncdrive.android.ui.gui.fragments.FragmentsReplaceableInterface;
import com.minonia.storage.preferences.PreferencesEndPoint;

import javax.inject.Inject;

/**
 * Second page of the in-app feedback: optional comments. Send records the rating given on the
 * first page (the host's intent extra feedback_rating) with the comments and reports them; the
 * feedback is then done (feedback_status 1) and the host goes on.
 */
public class InAppFeedbackCommentsFragment extends AbstractBaseFragment implements View.OnClickListener {

    /** The "name" under which the host shows this page. */
    public static final String NAME = "in_app_feedback_comments";

    @Inject
    FeedbackManager mFeedbackManager;

    @Inject
    PreferencesEndPoint mPreferencesEndPoint;

    private EditText commentsView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.in_app_feedback_comments, container, false);
        commentsView = (EditText) view.findViewById(R.id.feedback_comments);
        view.findViewById(R.id.feedback_send_button).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        if (getActivity() == null) {
            return;
        }
        int rating = getActivity().getIntent().getIntExtra("feedback_rating", 0);
        mFeedbackManager.recordUserFeedback(rating, commentsView.getText().toString().trim());
        mPreferencesEndPoint.putInt("feedback_status", 1);
        if (getActivity() instanceof FragmentsReplaceableInterface) {
            ((FragmentsReplaceableInterface) getActivity()).replaceFragment(null);
        }
    }
}
