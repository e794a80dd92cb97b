/*
 * A selection with a null key and label and zero counts, so its type is PENDING.
 */
package com.minonia.mct.ui.adapters;

public class MctSummaryRow extends MctSelection {

    protected MctSummaryRow() {
        super(null, null, 0, 0, 0, false, 0);
    }
}
