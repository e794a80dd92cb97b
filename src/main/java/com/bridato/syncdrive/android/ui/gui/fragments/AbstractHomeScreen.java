package com.bridato.syncdrive.android.ui.gui.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.bridato.syncdrive.android.model.gui.description.dto.query.QueryDto;
import com.bridato.syncdrive.android.model.gui.description.local.LocalMediaScanner;
import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.FileAction;
import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.FileActionListener;
import com.bridato.syncdrive.android.model.nab.NabResultHandler;
import com.bridato.syncdrive.android.model.util.MessageLooperThread$Listener;
import com.bridato.syncdrive.android.model.visitor.LocalCacheValidator$Callback;
import com.bridato.syncdrive.android.ui.gui.activities.BaseActivityUtils;
import com.minonia.android.ui.adapters.SlidesAdapterView;
import com.minonia.android.ui.widgets.SnapshotView;

import java.util.List;

import javax.inject.Inject;

/**
 * Base of the home screens shown by the main menu. The main menu refreshes them, lets them build
 * their views once the sign-in allows it, hands them the results it gets and the new-shares count.
 * A home screen follows the backup preferences, the item counts, the local media, the contacts
 * backup (NAB) and the files it opens (its FileActionListener is answered through
 * onFileActionHandled, canHandleFileAction and canRetryFileAction).
 */
public abstract class AbstractHomeScreen extends AbstractBaseFragment implements
        SharedPreferences.OnSharedPreferenceChangeListener, MessageLooperThread$Listener, FileActionListener,
        LocalMediaScanner.OnLocalMediaListener, LocalCacheValidator$Callback, NabResultHandler,
        SnapshotView.SnapshotListener {

    @Inject
    protected BaseActivityUtils mBaseActivityUtils;

    /**
     * The screen uses its tablet layout.
     */
    protected boolean showTabletUI() {
        return mBaseActivityUtils.isTabletLayout();
    }

    /**
     * Refreshes the screen; force skips the throttle.
     */
    public void refresh(boolean force) {
        onRefreshRequested(force);
    }

    /**
     * True once the screen has its views and its first data.
     */
    public boolean isViewsInitialised() {
        return getView() != null && isDataLoaded();
    }

    /**
     * Builds the screen's content now that the sign-in allows it: the first load, forced.
     */
    public void initViews() {
        if (getView() != null) {
            getView().setVisibility(View.VISIBLE);
        }
        onRefreshRequested(true);
    }

    /**
     * A result the main menu got (a notification tap naming a share, ...).
     */
    public void handleActivityResult(Intent intent) {
        handleFilterIntent(intent);
    }

    /**
     * The number of new shares changed: the new-shares part of the screen shows it.
     */
    public void updateNewSharesCount(int count) {
        if (!isAdded()) {
            return;
        }
        List<Fragment> children = getChildFragmentManager().getFragments();
        if (children == null) {
            return;
        }
        for (Fragment child : children) {
            if (child instanceof NewSharesFragment && child.isAdded()) {
                ((NewSharesFragment) child).updateCount(count);
            }
        }
    }

    // ---------------------------------------------------------------- FileActionListener

    @Override
    public boolean onFileActionResult(FileAction action, Object result) {
        return onFileActionHandled(action, result);
    }

    @Override
    public boolean shouldCancel(FileAction action) {
        return !canHandleFileAction(action);
    }

    @Override
    public boolean shouldRetry(FileAction action) {
        return canRetryFileAction(action);
    }

    // ---------------------------------------------------------------- what the screen provides

    /**
     * A file action ended; true when the screen used its result.
     */
    public abstract boolean onFileActionHandled(FileAction action, Object fileActionData);

    public abstract boolean canHandleFileAction(FileAction action);

    public abstract boolean canRetryFileAction(FileAction action);

    /**
     * A refresh was asked for; force skips the throttle.
     */
    public abstract void onRefreshRequested(boolean force);

    /**
     * The refresh control was pressed.
     */
    public abstract void onRefreshClicked();

    public abstract boolean isDataLoaded();

    /**
     * An intent that names an item (for example a share by "filter_uid") to show.
     */
    public abstract void handleFilterIntent(Intent filterIntent);

    public abstract void onPageSelected(int position);

    public abstract void onSearchQueryChanged(String query);

    public abstract Bundle getExtras();

    public abstract void onDataRefreshed();

    public abstract String getTitleOverride();

    public abstract String getSubtitleOverride();

    public abstract QueryDto getQueryDto(String category);

    public abstract void onLoadingFinished(boolean success);

    public abstract boolean shouldAllowLoadMore();

    /**
     * The screen's lists were emptied for a new load.
     */
    public abstract void onListReset();

    /**
     * A slide of one of the screen's snapshots was tapped.
     */
    public abstract void onSlideClick(SlidesAdapterView<?> adapterView, View view, int pos, long id);
}
