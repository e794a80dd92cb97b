package com.bridato.syncdrive.android.ui.gui.activities;
public abstract class BaseActivity extends android.support.v7.app.AppCompatActivity {
}
