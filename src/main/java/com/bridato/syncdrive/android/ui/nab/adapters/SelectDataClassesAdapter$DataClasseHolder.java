package com.bridato.syncdrive.android.ui.nab.adapters;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.R;

/**
 * The views of one data class row, kept as the row's tag.
 */
public class SelectDataClassesAdapter$DataClasseHolder {

    public final TextView title;

    public final CheckBox cbxSelected;

    public final TextView detail;

    public final CheckBox cbxInstantUpload;

    public final TextView accountsLink;

    public SelectDataClassesAdapter$DataClasseHolder(View view) {
        title = (TextView) view.findViewById(R.id.dataclass_title);
        cbxSelected = (CheckBox) view.findViewById(R.id.dataclass_checkbox);
        detail = (TextView) view.findViewById(R.id.dataclass_detail);
        cbxInstantUpload = (CheckBox) view.findViewById(R.id.dataclass_instant_upload);
        accountsLink = (TextView) view.findViewById(R.id.dataclass_accounts_link);
    }
}
