/*
 * Copies transfer selections into a DataCollection. populateContents adds one Content per
 * selection and stores the comma-joined labels of supported data classes that are available.
 * populateSelection then updates the Content entries whose "name" value equals a selection's label
 * and stores the selected supported labels. Because populateSelection only updates entries that
 * already exist, populateContents is expected to run first on the same collection.
 */
package com.bridato.syncdrive.android.ui.p2p;

import android.text.TextUtils;

import com.minonia.mct.ui.adapters.MctSelection;
import com.minonia.p2p.containers.datacollector.Content;
import com.minonia.p2p.containers.datacollector.DataCollection;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility class helps populate the activity's data into a data collection object.
 *
 */
public class DataCollectionPopulator {

    final DataCollection dataCollection;
    final MctSelection[] selections;

    public DataCollectionPopulator(DataCollection dataCollection, MctSelection[] selections){
        this.dataCollection = dataCollection;
        this.selections = selections;
    }

    /**
     * Populate the data collection object with each MCT selection object. Content
     * information from the receiver is used in this method.
     */
    public final void populateContents() {
        ArrayList<String> classesAvailable = new ArrayList<String>();
        for (MctSelection mctSelection : this.selections) {
            Content capability = new Content(mctSelection.getLabel(), mctSelection.getRemaining(),
                    mctSelection.getBytes(), 0, 0L, 0, 0L, mctSelection.getBytes(), mctSelection.getRemaining());
            // Appends straight to the collection's list, so calling populateContents twice adds
            // each selection twice.
            this.dataCollection.getContentList().getContents().add(capability);
            addSupportedName(mctSelection, classesAvailable);
        }
        // A list holding "Wi-Fi" and "Bookmarks" joins to "Wi-Fi,Bookmarks"; an empty list gives
        // an empty string.
        String supported = TextUtils.join(",", classesAvailable);
        setAdditionalValue("DataClassesAvailable", supported);
    }

    private void setAdditionalValue(String key, String value) {
        // When the collection or its values are missing, the write is skipped without error.
        if (dataCollection != null && dataCollection.getNpValues() != null) {
            dataCollection.getNpValues().setValue(key, value);
        }
    }

    /**
     * Populate the data collection object with each MCT selection object. User selection
     * in MCT main activity is used in this method.
     */
    public final void populateSelection() {
        ArrayList<String> classesSelected = new ArrayList<String>();
        for (MctSelection mctSelection : this.selections) {
            if (mctSelection.isSelected()) {
                addSupportedName(mctSelection, classesSelected);
            }
            // Every content is checked for every selection, and each one whose name equals the
            // label is updated, so duplicate entries are all changed.
            for (Content content : this.dataCollection.getContentList().getContents()) {
                if (mctSelection.getLabel().equals(content.getValue("name"))) {
                    if (mctSelection.isSelected()) {
                        content.setValue("selected_items", mctSelection.getRemaining());
                        content.setValue("selected_bytes", mctSelection.getBytes());
                    } else {
                        // Unselected entries are reset to int 0 and long 0L, matching the value
                        // types written in the selected case.
                        content.setValue("selected_items", 0);
                        content.setValue("selected_bytes", 0L);
                    }
                }
            }
        }
        String selected = TextUtils.join(",", classesSelected);
        setAdditionalValue("DataClassesSelected", selected);
    }

    private static void addSupportedName(final MctSelection mctSelection,
            final List<String> supportedNames) {
        // Support is decided by the key, compared case-insensitively against six names, but the
        // label is what gets recorded.
        final String name = mctSelection.getKey();
        if (name.equalsIgnoreCase("wallpapers") ||
            name.equalsIgnoreCase("ringtones")  ||
            name.equalsIgnoreCase("applications") ||
            name.equalsIgnoreCase("bookmarks") ||
            name.equalsIgnoreCase("userdictionary") ||
            name.equalsIgnoreCase("wifi")) {
            supportedNames.add(mctSelection.getLabel());
        }
    }
}
