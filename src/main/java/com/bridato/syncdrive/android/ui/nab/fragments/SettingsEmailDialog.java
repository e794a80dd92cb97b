/*
 * Edits the email address setting: the field is filled from the email.address setting, and when
 * the device has email addresses a spinner lists them and copies a pick into the field. A text
 * watcher keeps the spinner visible only while the field is empty or matches a device address
 * exactly. onOk hands the field text to the host's settings fragment, whose boolean answer decides
 * whether the dialog form is dismissed.
 */
package com.bridato.syncdrive.android.ui.nab.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.fusionone.android.sync.provider.Settings$SettingsTable;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.BaseActivityUtils;
import com.bridato.syncdrive.android.ui.nab.NabSettingsActivity;
import com.bridato.syncdrive.android.ui.nab.adapters.NothingSelectedSpinnerAdapter;
import com.bridato.syncdrive.android.ui.nab.util.NabUiUtils;
import com.bridato.syncdrive.android.ui.nab.util.NabUiUtils$EmailAddress;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class SettingsEmailDialog extends AbsSettingsDialogFragment<NabSettingsActivity> {

    /**
     * Read in onOk; the spinner selection and the text watcher both act on it.
     */
    EditText emailAddress;
    @Inject
    NabUiUtils mNabUiUtils;
    @Inject
    BaseActivityUtils mBaseActivityUtils;


    public SettingsEmailDialog() {
    }

    public SettingsEmailDialog(String title) {
        super(title);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        final View result = inflater.inflate(R.layout.settings_email, container, false);
        final Spinner spinner = (Spinner) result.findViewById(R.id.email_spinner);

        emailAddress = (EditText) result.findViewById(R.id.email_address);
        // Filled before the watcher is added below, so this initial text does not change spinner
        // visibility.
        emailAddress.setText(geteEmailId());
        
        // Stays null unless titles are shown; the later title updates check for that.
        TextView titleTextView = null;
        if (mBaseActivityUtils.shouldShowTitle()) {
            titleTextView = (TextView) result.findViewById(R.id.email_title);
            titleTextView.setVisibility(View.VISIBLE);
        }
        // A locked address hides the spinner and the button1 button and disables the field,
        // whether or not titles are shown.
        Button cancelButton = (Button) result.findViewById(android.R.id.button1);
        // The watcher added below can still set the spinner visible again after an edit.
        if (mActivity.getResources().getBoolean(R.bool.email_address_locked)) {
            spinner.setVisibility(View.GONE);
            cancelButton.setVisibility(View.INVISIBLE);
            emailAddress.setEnabled(false);
        }

        final List<NabUiUtils$EmailAddress> emailAddressesOfDevice =
                mNabUiUtils.getEmailAddressAssociatedwithDevice();

        // hide if it's empty
        if (emailAddressesOfDevice.isEmpty()) {
            spinner.setVisibility(View.GONE);
            if (titleTextView != null) {
                titleTextView.setText(getResources().getString(R.string.settings_email_title, ""));
            }
        } else {
            // update the spinner visibility when the input is edited
            emailAddress.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    // Empty text shows the spinner; other text shows it only on an exact match,
                    // e.g. text equal to one listed address shows it, while a shorter prefix of
                    // that address hides it.
                    if (!s.toString().equals("")) {
                        boolean matchingItem = false;
                        for (NabUiUtils$EmailAddress deviceEmailAddress : emailAddressesOfDevice) {
                            if (TextUtils.equals(deviceEmailAddress.email, s.toString())) {
                                matchingItem = true;
                                break;
                            }
                        }

                        spinner.setVisibility(matchingItem ? View.VISIBLE : View.GONE);
                    } else {
                        spinner.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void beforeTextChanged(final CharSequence charSequence, int start,
                        int count,
                        int after) {
                }

                @Override
                public void onTextChanged(final CharSequence charSequence, int start, int before,
                        int count) {
                }
            });

            // The spinner shows plain strings, so only the email of each address is kept, in the
            // order returned.
            final List<String> emailAdressList =
                    new ArrayList<String>(emailAddressesOfDevice.size());
            for (NabUiUtils$EmailAddress emailAddress : emailAddressesOfDevice) {
                emailAdressList.add(emailAddress.email);
            }

            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(mActivity,
                    R.layout.email_spinner_item,
                    emailAdressList);

            // The ArrayAdapter is wrapped together with a separate layout for the nothing-selected
            // state.
            spinner.setAdapter(new NothingSelectedSpinnerAdapter(arrayAdapter, R.layout.email_spinner_nothing_selected,
                    mActivity));
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Picking a non-null item copies it into the field; that text matches a device
                    // address, so the watcher keeps the spinner visible.
                    if (position != AdapterView.INVALID_POSITION && parent.getSelectedItem() != null) {
                        String emailAddressEdit =
                                parent.getSelectedItem()
                                        .toString();
                        emailAddress.setText(emailAddressEdit);
                        emailAddress.setSelection(emailAddressEdit.length()); // move cursor to the
                                                                              // end of
                                                                              // the text
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // Both branches set the same title with an empty format argument.
            if (titleTextView != null) {
                titleTextView.setText(getResources().getString(R.string.settings_email_title, ""));
            }
        }

        // Only the embedded form shows and wires the button bar.
        if (!getShowsDialog()) {
            result.findViewById(R.id.button_bar).setVisibility(View.VISIBLE);
            result.findViewById(android.R.id.button1)
                    .setOnClickListener(this);
            result.findViewById(android.R.id.button2)
                    .setOnClickListener(this);
        }

        return result;
    }

    @Override
    public void onOk() {
        // Nothing is saved when the activity or its settings fragment is missing, and dismiss then
        // stays false. The dialog form closes only when onEmailAdressUpdated returns true; the
        // embedded form is never closed here.
        boolean dismiss = false;
        final String emailAddressUpdated = emailAddress.getText().toString();
        if (mActivity != null && mActivity.getSettingsFragment() != null) {
            dismiss = mActivity.getSettingsFragment().onEmailAdressUpdated(emailAddressUpdated);
        }

        if (dismiss && getShowsDialog()) {
            dismiss();
        }
    }

    /**
     * Reads the stored email.address setting through the activity's content resolver.
     */
    private String geteEmailId() {
        return Settings$SettingsTable.getStringSetting(mActivity.getContentResolver(),
            "email.address");        
    }
}
