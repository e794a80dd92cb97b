/*
 * Declares an empty class with no members.
 */
package com.bridato.syncdrive.android.ui.p2p.nsd;

public class NsdUtils {

}
