/*
 * Shows the summary screen at the end of a transfer: a header, a progress bar set to full, an
 * expandable list of categories and an action button. The category adapter is built on a
 * background task, with messaging categories merged, SIM contacts dropped and the rest sorted by a
 * resource-defined order, and is set on the list in onPostExecute. Back presses are ignored.
 * Auto-connection starts only when the resource flag allows it. Subclasses give the layout and,
 * because the class implements View.OnClickListener, the action button's click handling.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.bridato.syncdrive.android.ui.R;
import com.minonia.mct.sdk.net.wifi.AutoConnectionHandler;
import com.minonia.mct.ui.adapters.ContentSummaryAdapter;
import com.minonia.mct.ui.adapters.ContentSummaryAdapter$Callback;
import com.minonia.p2p.containers.ItemCategory;
import com.minonia.storage.factory.FileFactory;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;

public abstract class AbstractTransferSummaryActivity extends ContentTransferBaseActivity implements View.OnClickListener {

    protected TextView headerText;

    /**
     * Assigned in setupViews, and read again in onDestroy to reach the adapter.
     */
    ExpandableListView categoryList;

    protected Button actionButton;

    /**
     * Category names in display order; the comparator below sorts by each name's position in it.
     */
    protected List<String> categoryOrder;

    @Inject
    public AutoConnectionHandler mAutoConnectionHandler;

    @Inject
    FileFactory mFileFactory;

    @Override
    protected void onCreate(Bundle instanceBundle) {
        super.onCreate(instanceBundle);
        // Must come before setupViews, whose findViewById calls need this layout.
        setContentView(getLayoutResId());
        // The sort comparator looks names up in this list, from the task setupViews starts.
        categoryOrder = Arrays.asList(getResources().getStringArray(R.array.mct_category_order));
        setupViews();

        // The two flag arguments are passed to handleAutoConnection unchanged.
        if (getResources().getBoolean(R.bool.mct_auto_connect_enabled)) {
            handleAutoConnection(mAutoConnectionHandler, true, false);
        }
    }

    @Override
    protected void onDestroy() {
        // The adapter is set by the task setupViews starts, and so may still be missing here.
        ExpandableListAdapter adapter = categoryList.getExpandableListAdapter();
        if (adapter instanceof ContentSummaryAdapter) {
            ((ContentSummaryAdapter) adapter).unregisterReceiver();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // do nothing back not allowed in summary screen
    }

    protected void setupViews() {
        headerText = (TextView)findViewById(R.id.summary_header_text);

        ProgressBar progress = (ProgressBar)findViewById(R.id.summary_progress_bar);
        // The bar is always shown full on this screen.
        progress.setProgress(progress.getMax());

        categoryList = (ExpandableListView)findViewById(R.id.summary_category_list);
        ExpandableListView list = categoryList;
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // 64 dp in pixels: at density 2.0 this is 128, so the group indicator takes the rightmost
        // 128 pixels of the display width.
        int px = (int)(64 * metrics.density);
        int width = display.getWidth();
        // setIndicatorBoundsRelative only exists from API 18, and it uses start and end edges so
        // the bounds follow the layout direction.
        if(Build.VERSION.SDK_INT < 18) {
            list.setIndicatorBounds(width - px, width);
        } else {
            list.setIndicatorBoundsRelative(width - px, width);
        }
        actionButton = (Button)findViewById(R.id.summary_action_button);
        actionButton.setOnClickListener(this);

        // The category query, merge, filtering and sort run off the UI thread; onPostExecute then
        // attaches the adapter on the UI thread.
        new AsyncTask(mLog) {

            @Override
            protected Object doInBackground(Object... params) {

                List<ItemCategory> categories = mMobileContentTransferUtils.mergeMessageCategories(
                        mMobileContentTransfer.getItemCategories(), false);

                Iterator<ItemCategory> iterator = categories.iterator();
                while( iterator.hasNext() ) {
                    // Removing through the iterator avoids a ConcurrentModificationException;
                    // names are compared ignoring case.
                    if("sim.contacts".equalsIgnoreCase(iterator.next().getName())) {
                        iterator.remove();
                    }
                }

                Collections.sort(categories, new MCTItemCategorySortComparator());

                return new ContentSummaryAdapter(AbstractTransferSummaryActivity.this,
                        categories,
                        mMobileContentTransfer.getPendingItemsByType(),
                        new ContentSummaryAdapter$Callback() {

                            @Override
                            public String getCategoryLabel(String name) {
                                return AbstractTransferSummaryActivity.this.getCategoryLabel(name, false);
                            }

                            @Override
                            public int getCategoryIcon(String name) {
                                // The four sync category names get the sync icon; any other name
                                // gets the default icon.
                                if (name.equals("messages.sync") ||
                                    name.equals("contacts.sync") ||
                                    name.equals("calllogs.sync") ||
                                    name.equals("contacts.sync.nonTransferrable")
                                    ) {
                                    return R.drawable.ic_category_sync;
                                } else {
                                    return R.drawable.ic_category_default;
                                }
                            }

                            @Override
                            public int getErrorIcon() {
                                return R.drawable.ic_category_default;
                            }

                            @Override
                            public int getCompleteIcon() {
                                return R.drawable.ic_category_complete;
                            }
                        }, mFileFactory, getResources().getBoolean(R.bool.mct_summary_details_enabled));
            }

            @Override
            protected void onPostExecute(Object result) {
                ContentSummaryAdapter adapter = (ContentSummaryAdapter) result;
                categoryList.setAdapter(adapter);
            };
        }.execute();

        // Runs at once, without waiting for the background task that sets the adapter.
        updateTransferredCategories();
    }

    /**
     * Read in onCreate before setupViews, so it must not depend on views.
     */
    protected abstract int getLayoutResId();

    private class MCTItemCategorySortComparator implements Comparator {

        @Override
        public int compare(Object itemCategoryOne, Object itemCategoryTwo) {
            ItemCategory a = (ItemCategory)itemCategoryOne;
            ItemCategory b = (ItemCategory)itemCategoryTwo;
            String aName = "";
            String bName = "";
            if (a != null && a.getName() != null) {
                aName = a.getName();
            }
            if (b != null && b.getName() != null) {
                bName = b.getName();
            }
            // Names absent from categoryOrder, including null ones mapped to "", give index -1 and
            // sort first. Example: with order [a, b, c], a against c gives 0 - 2 = -2, so a comes
            // first; unknown x against a gives -1; two unknown names give 0 and keep their order,
            // as Collections.sort is stable.
            return categoryOrder.indexOf(aName) - categoryOrder.indexOf(bName);
        }

    }
}
