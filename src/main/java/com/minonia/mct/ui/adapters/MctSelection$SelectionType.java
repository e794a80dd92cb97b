/*
 * These are the row states. Only PENDING rows show a checkbox and are counted as selections.
 */
package com.minonia.mct.ui.adapters;

public enum MctSelection$SelectionType {
    PENDING, INFO, NOT_FOUND, NON_TRANSFERABLE, TRANSFERRED
}
