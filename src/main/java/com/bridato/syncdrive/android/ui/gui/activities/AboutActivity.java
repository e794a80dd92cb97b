/*
 * Hosts the About screens in one container, choosing AboutFragment, WebViewFragment or
 * AppVersionFragment from the name extra. onCreate shows the fragment for the launching intent, or
 * after recreation finds it by its title tag. replaceFragment swaps fragments, rewrites the intent
 * extras and saves them through the state handler. Back and the up item return to AboutFragment
 * first, and leave the activity only when AboutFragment is already shown, opening
 * NabSettingsActivity first if this is the task root.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.gui.nativeintegration.IntentActivityManager;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.fragments.AboutFragment;
import com.bridato.syncdrive.android.ui.gui.fragments.AppVersionFragment;
import com.bridato.syncdrive.android.ui.gui.fragments.FragmentsReplaceableInterface;
import com.bridato.syncdrive.android.ui.gui.fragments.WebViewFragment;
import com.bridato.syncdrive.android.ui.nab.NabSettingsActivity;

import javax.inject.Inject;

public class AboutActivity extends BaseActivity implements Constants, FragmentsReplaceableInterface
{
    protected Fragment currentFragment;
    
    @Inject
    protected IntentActivityManager mIntentActivityManager;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // When getExited is true the layout is never set and currentFragment stays null.
        if (getExited())
        {
            return;
        }
        
        setContentView(R.layout.k);
        
        // The name extra serves as both action bar title and fragment tag; without it the resource
        // title is used.
        String frameTitle = getIntent().getStringExtra("name");
        if (TextUtils.isEmpty(frameTitle)) {
            frameTitle = getString(R.string.ab);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.bi);
            actionBar.setLogo(R.drawable.E);
            actionBar.setTitle(frameTitle);
        }
        // replaceFragment rewrites the intent extras, so a recreated activity derives its lookup
        // tag from the fragment last shown.
        if (findViewById(R.id.el) != null) {
            if (savedInstanceState == null)
            {
                currentFragment = createFragment(getIntent().getExtras());
                getSupportFragmentManager().beginTransaction().replace(R.id.el, currentFragment, frameTitle).commit();
            }
            else
            {
                currentFragment = getSupportFragmentManager().findFragmentByTag(frameTitle);
            }
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Back is consumed either way: from a sub-page it returns to AboutFragment, and on
            // AboutFragment it leaves.
            if (!resetToAboutFragment()) {
                exitToSettings();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // This action bar item is handled exactly like the back key.
        if (item.getItemId() == 16908332)
        {
            if (!resetToAboutFragment()) {
                exitToSettings();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
    private void exitToSettings()
    {
        // Finishing the task root alone would leave no screen behind, so settings are opened
        // first.
        if (isTaskRoot()) {
            startActivity(new Intent(this, NabSettingsActivity.class));
        }
        finish();
    }
    
    private boolean resetToAboutFragment()
    {
        // If currentFragment is null the instanceof test fails, so back with no fragment shows
        // AboutFragment and stays.
        if ((currentFragment instanceof AboutFragment)) {
            return false;
        }
        replaceFragment(null);
        return true;
    }
    
    @Override
    public final void replaceFragment(Bundle arguments)
    {
        // Keeps the intent in step with the shown fragment; null arguments clear the extras, so a
        // later onCreate falls back to the default title.
        getIntent().replaceExtras(arguments);
        
        String tag = getString(R.string.ab);
        String frameTitle;
        
        if (arguments != null)
        {
            frameTitle = arguments.getString("name");
            if (TextUtils.isEmpty(frameTitle)) {
                frameTitle = "";
            }
        }
        else
        {
            // Null arguments mean AboutFragment with the default title; arguments without a name
            // get an empty title and tag.
            frameTitle = tag;
        }
        
        setActionBarTitle(frameTitle);
        
        Fragment dest = createFragment(arguments);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.a, R.anim.b);                
        transaction.replace(R.id.el, dest, frameTitle);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.addToBackStack(null);
        transaction.commit();
        // The previous fragment is detached in a second transaction after the replace.
        if (currentFragment != null)
        {
            FragmentTransaction detachTransaction = getSupportFragmentManager().beginTransaction();
            detachTransaction.detach(currentFragment);
            detachTransaction.commit();
        }
        currentFragment = dest;
        // Saved only when a handler exists and the action tag is non-empty, using the extras just
        // replaced above.
        if ((mActivityStateHandler != null) && (!"".equals(getActionTag()))) {
            mActivityStateHandler.saveState(getActionTag(), getIntent().getExtras());
        }
    }
    
    private Fragment createFragment(Bundle arguments)
    {
        Fragment dest = null;
        if (arguments != null)
        {
            String frameType = arguments.getString("name");
            // Two name values select the web view and one selects the version page; any other
            // value, and null arguments, fall through to AboutFragment.
            if ((getString(R.string.sC).equals(frameType)) || (getString(R.string.oJ).equals(frameType))) {
                dest = new WebViewFragment();
            } else if (getString(R.string.az).equals(frameType)) {
                dest = new AppVersionFragment();
            }
        }
        if (dest == null) {
            dest = new AboutFragment();
        }
        // arguments may be null, and the fragment then gets no arguments.
        dest.setArguments(arguments);
        return dest;
    }
    
    @Override
    public String getActionTag()
    {
        return mIntentActivityManager.getAboutActionTag();
    }
}
