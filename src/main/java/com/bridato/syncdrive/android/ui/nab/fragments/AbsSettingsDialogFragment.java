package com.bridato.syncdrive.android.ui.nab.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;

import com.bridato.syncdrive.android.model.application.InjectedApplication;
import com.bridato.syncdrive.android.ui.R;

/**
 * Base of the backup settings dialogs. A dialog is shown either as a dialog (show(Activity): an
 * alert with the title given to the constructor, OK and Cancel) or embedded in a screen, where the
 * subclass shows its layout's own button bar wired to this fragment (android.R.id.button1 and
 * button3 are OK, button2 is Cancel). OK runs onOk, which decides whether the dialog closes;
 * Cancel closes it. The host activity is mActivity, set on attach; the fragment's @Inject fields
 * are set from the application's object graph.
 */
public abstract class AbsSettingsDialogFragment<T extends Activity> extends DialogFragment implements
        View.OnClickListener {

    public static final String ARG_TITLE = "title";

    protected T mActivity;

    public AbsSettingsDialogFragment() {
        setArguments(new Bundle());
    }

    public AbsSettingsDialogFragment(String title) {
        Bundle arguments = new Bundle();
        arguments.putString(ARG_TITLE, title);
        setArguments(arguments);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (T) activity;
        ((InjectedApplication) activity.getApplication()).inject(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    /**
     * Shows this fragment as a dialog over the activity.
     */
    public void show(Activity activity) {
        show(((FragmentActivity) activity).getSupportFragmentManager(), getClass().getName());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(getArguments() != null ? getArguments().getString(ARG_TITLE) : null)
                .setPositiveButton(R.string.dialog_ok, null)
                .setNegativeButton(R.string.dialog_cancel, null)
                .create();
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                        && onBackKeyPressed();
            }
        });
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The alert lays out its title and buttons when first shown: the fragment's view goes in
        // as its content.
        if (getShowsDialog() && getDialog() instanceof AlertDialog && getView() != null) {
            ((AlertDialog) getDialog()).setView(getView());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getShowsDialog() && getDialog() instanceof AlertDialog) {
            AlertDialog dialog = (AlertDialog) getDialog();
            // OK must not close the dialog by itself: onOk decides.
            View ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            if (ok != null) {
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onOk();
                    }
                });
            }
            View cancel = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            if (cancel != null) {
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
            }
        }
        onShown();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == android.R.id.button2) {
            dismiss();
        } else {
            onOk();
        }
    }

    /**
     * The user confirmed: apply the setting (and dismiss when it was accepted).
     */
    public abstract void onOk();

    /**
     * Back was pressed on the dialog; true when handled here (the dialog then stays).
     */
    protected boolean onBackKeyPressed() {
        return false;
    }

    /**
     * The dialog or the embedded form is now on screen.
     */
    protected void onShown() {
    }
}
