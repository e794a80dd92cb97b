package com.bridato.syncdrive.android.ui.gui.activities;
public abstract class MainActivity extends RootActivity {
}
