package com.bridato.syncdrive.android.ui.gui.activities;
public abstract class RootActivity extends BaseActivity {
}
