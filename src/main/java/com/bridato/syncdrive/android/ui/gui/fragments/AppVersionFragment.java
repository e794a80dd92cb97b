/*
 * Builds its whole view in code: a centred text view filled from the package manager's record of
 * this package, passed with the app name into a format string resource, so no layout file is
 * involved.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.R;

/**
 * Shows the application's name, version name and version code.
 */
public class AppVersionFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(18);
        String version;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Version name followed by the code in parentheses, for example name 2.1 and code 40
            // give "2.1 (40)".
            version = info.versionName + " (" + info.versionCode + ")";
        } catch (PackageManager.NameNotFoundException e) {
            // If the package manager cannot find this package, the version part is left empty and
            // the app name still shows.
            version = "";
        }
        view.setText(context.getString(R.string.app_version_format, context.getString(R.string.app_name), version));
        return view;
    }
}
