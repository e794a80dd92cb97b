/*
 * Hosts the in-app feedback flow in one fragment container, starting with the comments fragment or
 * the question fragment, depending on the "name" extra. The intent's extras hold the current step:
 * replaceFragment overwrites them, so a recreated activity can find its fragment by that tag.
 * Leaving the flow opens a screen chosen by feedback_type: 1 goes to ContentRestoreEndActivity, 0
 * goes to ClientExitActivity, and any other value opens nothing before finishing. A stored
 * feedback_status of 1 makes the activity leave as soon as it resumes, while back resets that
 * status to 0 and leaves.
 */
package com.bridato.syncdrive.android.ui.feedback;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.configuration.ApplicationState;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.cloudfallback.activities.ContentRestoreEndActivity;
import com.bridato.syncdrive.android.ui.gui.activities.BaseActivity;
import com.bridato.syncdrive.android.ui.gui.fragments.FragmentsReplaceableInterface;
import com.bridato.syncdrive.android.ui.p2p.activities.ClientExitActivity;
import com.minonia.storage.preferences.PreferencesEndPoint;

import javax.inject.Inject;

public class InAppFeedbackActivity extends BaseActivity implements Constants,
        FragmentsReplaceableInterface {

    private static String logTag = "InAppFeedbackActivity";

    protected Fragment currentFragment;
    protected int feedbackType;

    @Inject
    protected PreferencesEndPoint mPreferencesEndPoint;

    @Override
    protected boolean isApplicationStateValidForActivity(ApplicationState state) {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra gives 0, which means portrait orientation and the ClientExitActivity
        // exit.
        feedbackType = getIntent().getIntExtra("feedback_type", 0);

        // Fixed portrait orientation for feedback type 0
        if (feedbackType == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.k);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(false);
            ab.setLogo(R.drawable.E);
            ab.setTitle(R.string.jc);
        }

        if (findViewById(R.id.el) != null) {
            // On a fresh start a fragment is created and added under the "name" tag. After
            // recreation the fragment manager restores fragments itself, so only the reference is
            // looked up, using the name that replaceFragment last stored in the intent.
            if (savedInstanceState == null) {
                Bundle startExtras = getIntent().getExtras();
                currentFragment = createFragment(startExtras);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.el, currentFragment,
                                startExtras != null ? startExtras.getString("name") : null).commit();
            } else {
                Bundle extras = getIntent().getExtras();
                if (extras != null) {
                    String fragName = extras.getString("name");
                    currentFragment = getSupportFragmentManager().findFragmentByTag(fragName);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so returning to the activity with status 1 skips the feedback
        // page entirely; any other value records a visit to the page.
        if (mPreferencesEndPoint.getInt("feedback_status", 0) == 1) {
            launchNextScreen();
            finish();
        } else {
            visitScreen("MCT_FeedbackPage");
        }
    }

    @Override
    public void onBackPressed() {
        // Resetting to 0 also re-enables the feedback_status == 0 check that
        // InAppFeedbackAsyncTask needs before it offers feedback again.
        mPreferencesEndPoint.putInt("feedback_status", 0);
        launchNextScreen();
        finish();
    }

    private void launchNextScreen() {
        if (feedbackType == 1) {
            startActivity(new Intent(getApplicationContext(), ContentRestoreEndActivity.class));
        } else if (feedbackType == 0) {
            Intent gotoClientExitActivity = new Intent(getApplicationContext(), ClientExitActivity.class);
            gotoClientExitActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(gotoClientExitActivity);
        }
    }

    @Override
    public final void replaceFragment(Bundle extraForFutureFragment) {
        // The extras are replaced before branching so that recreation after this point finds the
        // new fragment's tag; a null bundle ends the flow instead of switching fragments.
        getIntent().replaceExtras(extraForFutureFragment);
        if (extraForFutureFragment == null) {
            launchNextScreen();
            finish();
        } else {
            Fragment fragment = createFragment(extraForFutureFragment);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            transaction.setCustomAnimations(R.anim.a,
                    R.anim.b);

            transaction.replace(R.id.el, fragment, extraForFutureFragment.getString("name"));

            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

            transaction.addToBackStack(null);
            transaction.commit();
            // The previous fragment is detached in a separate transaction after the replace is
            // committed.
            if (currentFragment != null) {
                FragmentTransaction detachTransaction = getSupportFragmentManager().beginTransaction();
                detachTransaction.detach(currentFragment);
                detachTransaction.commit();
            }

            currentFragment = fragment;
        }
    }

    private Fragment createFragment(Bundle extras) {
        Fragment result = null;

        if (extras != null) {
            String fragmentName = extras.getString("name");
            // Only an exact match with InAppFeedbackCommentsFragment.NAME gives the comments
            // fragment, which also receives feedback_type as an argument. Null extras or any other
            // name fall through to the question fragment.
            if (InAppFeedbackCommentsFragment.NAME.equals(fragmentName)) {
                result = new InAppFeedbackCommentsFragment();

                Bundle bundle = new Bundle();
                bundle.putInt("feedback_type", feedbackType);
                result.setArguments(bundle);

            }
        }
        if (result == null) {
            result = new InAppFeedbackQuestionFragment();
        }
        return result;
    }

}
