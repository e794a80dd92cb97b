/*
 * Builds a plain ListView with up to three rows: a terms row and a privacy row, each only when the
 * configuration gives a non-empty URL, then the version row, which is always added. Two parallel
 * lists keep each row's title and URL at the same index. A tap hands them to the host activity,
 * but only if the host can replace fragments.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bridato.syncdrive.android.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The About screen's list: the terms and the privacy policy (when the configuration names them)
 * and the app version. A tap asks the hosting activity to show that page in its place; the page is
 * chosen by the entry's title, passed as "name".
 */
public class AboutFragment extends AbstractBaseFragment implements AdapterView.OnItemClickListener {

    /**
     * names and urls stay index-aligned: row i shows names.get(i) and opens urls.get(i). The
     * version row's URL is null.
     */
    private final List<String> names = new ArrayList<String>();
    private final List<String> urls = new ArrayList<String>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both lists are cleared first because onCreateView can run again on the same fragment
        // instance; without this, the rows would be appended a second time.
        names.clear();
        urls.clear();
        String termsUrl = mApiConfigManager.getTermsAndConditionsUrl();
        if (!TextUtils.isEmpty(termsUrl)) {
            names.add(getString(R.string.sC));
            urls.add(termsUrl);
        }
        String privacyUrl = mApiConfigManager.getPrivacyPolicyUrl();
        if (!TextUtils.isEmpty(privacyUrl)) {
            names.add(getString(R.string.oJ));
            urls.add(privacyUrl);
        }
        // Always added last, with no URL, so the list is never empty. With both URLs missing it is
        // the only row, at position 0.
        names.add(getString(R.string.az));
        urls.add(null);
        ListView list = new ListView(inflater.getContext());
        list.setAdapter(new ArrayAdapter<String>(inflater.getContext(), android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(this);
        return list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // On hosts that cannot replace fragments, taps do nothing.
        if (!(getActivity() instanceof FragmentsReplaceableInterface)) {
            return;
        }
        Bundle arguments = new Bundle();
        arguments.putString("name", names.get(position));
        // Only rows with a URL get the web view title and URL. The version row sends just its
        // name.
        if (urls.get(position) != null) {
            arguments.putString(WebViewFragment.EXTRA_TITLE, names.get(position));
            arguments.putString(WebViewFragment.EXTRA_URL, urls.get(position));
        }
        ((FragmentsReplaceableInterface) getActivity()).replaceFragment(arguments);
    }
}
