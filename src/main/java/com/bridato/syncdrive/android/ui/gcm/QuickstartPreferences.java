/*
 * Declares an empty class with no fields or methods.
 */
package com.bridato.syncdrive.android.ui.gcm;

public class QuickstartPreferences {
}
