package com.bridato.syncdrive.android.ui.gui.fragments;

import android.os.Bundle;

/**
 * An activity that shows one fragment at a time: a fragment asks it to show the next one, chosen
 * from the arguments.
 */
public interface FragmentsReplaceableInterface {

    void replaceFragment(Bundle arguments);
}
