package com.bridato.syncdrive.android.ui.gui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.bridato.syncdrive.android.ui.R;

/**
 * The home screen with the slides of the new shares always at its top (the plain home screen
 * shows them only when the configuration asks for them).
 */
public class SlidesHomeScreenFragment extends HomeScreenFragment {

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (view.findViewById(R.id.new_shares_container) != null
                && getChildFragmentManager().findFragmentById(R.id.new_shares_container) == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.new_shares_container, new NewSharesFragment()).commit();
        }
    }
}
