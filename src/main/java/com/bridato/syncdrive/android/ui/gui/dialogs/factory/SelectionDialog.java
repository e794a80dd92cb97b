package com.bridato.syncdrive.android.ui.gui.dialogs.factory;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.minonia.util.Log;

/**
 * A dialog listing choices from a string-array resource; tapping one tells the listener the
 * chosen index and closes the dialog.
 */
public class SelectionDialog extends Dialog {

    private static final String TAG = "SelectionDialog";

    /**
     * Told which entry was chosen.
     */
    public interface OnItemSelectionListener {
        void onItemSelected(SelectionDialog who, int index);
    }

    private final Log log;
    private final ListView listView;
    private OnItemSelectionListener listener;

    public SelectionDialog(Activity activity, Log log) {
        super(activity);
        this.log = log;
        listView = new ListView(activity);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                select(position);
            }
        });
        setContentView(listView);
    }

    /**
     * Lists the entries of the string array; checkedIndex marks one entry as the current choice
     * (-1 for none).
     */
    public void setItems(int arrayResId, int checkedIndex) {
        String[] items = getContext().getResources().getStringArray(arrayResId);
        if (checkedIndex >= 0) {
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            listView.setAdapter(new ArrayAdapter<String>(getContext(),
                    android.R.layout.simple_list_item_single_choice, items));
            listView.setItemChecked(checkedIndex, true);
        } else {
            listView.setAdapter(new ArrayAdapter<String>(getContext(),
                    android.R.layout.simple_list_item_1, items));
        }
    }

    public void setOnItemSelectionListener(OnItemSelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Chooses the entry at index, as a tap on it does.
     */
    public void select(int index) {
        if (log != null) {
            log.d(TAG, "selected ", index);
        }
        dismiss();
        if (listener != null) {
            listener.onItemSelected(this, index);
        }
    }
}
