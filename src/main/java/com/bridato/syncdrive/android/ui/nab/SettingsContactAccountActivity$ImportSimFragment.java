/*
 * Fragment that offers a SIM contact import and is placed over the account list by the footer
 * click. It keeps its host activity from onAttach and wires its button to that activity's import
 * only when the SIM is ready.
 */
package com.bridato.syncdrive.android.ui.nab;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridato.syncdrive.android.ui.R;

public class SettingsContactAccountActivity$ImportSimFragment extends Fragment {

    SettingsContactAccountActivity mActivity;

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
        // The host must be a SettingsContactAccountActivity, or this cast throws
        // ClassCastException.
        mActivity = (SettingsContactAccountActivity) activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.cv, container, false);
        View importButton = root.findViewById(R.id.bp);

        TelephonyManager telMgr = (TelephonyManager) getActivity()
                .getSystemService(Context.TELEPHONY_SERVICE);
        int simState = telMgr.getSimState();
        // Any SIM state other than ready leaves the button disabled and without a listener, so no
        // import can start from it.
        if (TelephonyManager.SIM_STATE_READY == simState) {
            importButton.setOnClickListener(new SettingsContactAccountActivity$ImportSimFragment$ImportClickListener(this));
        } else {
            importButton.setEnabled(false);
        }

        return root;
    }
}
