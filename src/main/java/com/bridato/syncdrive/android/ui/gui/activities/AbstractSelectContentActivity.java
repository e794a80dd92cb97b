/*
 * Base screen where the user picks which content categories to transfer. onCreate either loads the
 * selections at once or, when a subclass binds to a transfer service, blocks proceeding until
 * loadSelections runs; onServiceReady then sets up the bandwidth estimate. loadSelections builds
 * rows from getItems and getCategories in one of two layouts, chosen by the new_content_selection
 * flag: groups shown in NewContentSelectAdapter, or a flat ContentSelectionAdapter driven by
 * ContentItemListener. Each choice is copied into mMobileContentTransfer. The messages, contacts
 * and non-transferable flags then steer onProceed through optional warning or default messaging
 * app screens, whose results return through onActivityResult before startTransfer runs.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bridato.syncdrive.android.model.util.ToastFactory;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.adapters.NewContentSelectAdapter;
import com.bridato.syncdrive.android.ui.adapters.NewContentSelectAdapter.ContentSelectData;
import com.bridato.syncdrive.android.ui.adapters.NewContentSubSelectionAdapter;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningResultActivity;
import com.bridato.syncdrive.android.ui.util.WifiAnalyser;
import com.minonia.cloudsdk.impl.configuration.DebugProperties;
import com.minonia.android.ui.widgets.DialogButtons;
import com.minonia.android.ui.widgets.DialogTitle;
import com.minonia.mct.sdk.messaging.DefaultMessagingAppUtils;
import com.minonia.mct.ui.adapters.ContentSelectionAdapter;
import com.minonia.mct.ui.adapters.ContentSelectionAdapter$OnItemListener;
import com.minonia.mct.ui.adapters.MctSelection;
import com.minonia.mct.ui.adapters.MctSelection$SelectionType;
import com.minonia.mct.ui.controls.TransferContentSpinner;
import com.minonia.p2p.containers.Item;
import com.minonia.p2p.containers.TransferableCategory;
import com.minonia.p2p.utilities.BandWidthCalculator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * Also acts as the list's click listener. In grouped mode, tapping a group opens a dialog with
 * that group's categories.
 */
public abstract class AbstractSelectContentActivity extends ContentTransferBaseActivity implements AdapterView.OnItemClickListener {

    @Inject
    protected DefaultMessagingAppUtils mDefaultMessagingAppUtils;

    @Inject
    protected DialogFactory mDialogFactory;

    @Inject
    protected ToastFactory mToastFactory;

    @Inject
    protected DebugProperties mDebugProperties;

    protected BandWidthCalculator bandwidthCalculator;

    protected TextView totalSizeText;
    protected TextView statusText;

    protected TextView selectedCountText;
    protected TextView transferTimeText;

    protected TextView firstInfoText;
    protected TextView secondInfoText;
    protected TextView thirdInfoText;
    protected TextView limitText;

    protected Button transferButton;

    protected TransferContentSpinner transferSpinner;
    protected ListView listView;

    /**
     * Limit in bytes, set by updateTransferLimit. A value of 0 means updateButtonState applies no
     * limit.
     */
    protected long transferLimit = 0L;
    /**
     * Mirrors whether the transfer button is enabled. onPrepareOptionsMenu reads it to enable the
     * menu action.
     */
    private boolean menuEnabled = true;

    /**
     * Read from resources. When true, the transfer action lives in the options menu and the button
     * is hidden.
     */
    private boolean useMenu;
    /**
     * Set when a non-transferable contacts row is listed. onProceed then shows its warning until
     * the user accepts it.
     */
    private boolean hasNonTransferable = false;

    /**
     * Set by tapping the non-transferable row, so onProceed skips its own copy of the warning.
     */
    boolean nonTransferableAccepted = false;

    protected ContentSelectionAdapter contentAdapter;
    protected NewContentSelectAdapter newContentAdapter;

    protected ContentSelectionAdapter$OnItemListener itemListener;

    protected List<String> categoryNames;

    protected View warningView;

    /**
     * Becomes true in loadSelections when any SMS or MMS items exist, and follows the messages row
     * from then on.
     */
    boolean messagesSelected = false;
    /**
     * Starts true because contacts rows are created selected. The non-transferable warning
     * therefore applies unless the user deselects contacts.
     */
    boolean contactsSelected = true;

    /**
     * Gates onProceed and the direction listener until rows exist.
     */
    boolean contentLoaded = false;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // The base bindToTransferService returns false, so content loads at once. A subclass that
        // returns true defers loading until loadSelections is called.
        contentLoaded = !bindToTransferService();

        setContentView(R.layout.activity_select_content);

        // Must be read before initViews, which hides the transfer button or wires its listener
        // depending on this value.
        useMenu = getResources().getBoolean(R.bool.select_content_use_menu);

        categoryNames = Arrays.asList(getResources().getStringArray(R.array.content_categories));

        initViews();
        if (contentLoaded) {
            loadSelections();
        } else {
            // Until content loads, both the button and the menu action are disabled.
            // invalidateOptionsMenu makes onPrepareOptionsMenu run again with menuEnabled false.
            transferButton.setEnabled(false);
            menuEnabled = false;
            invalidateOptionsMenu();
            warningView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onServiceReady() {
        try {
            bandwidthCalculator = new BandWidthCalculator();
            // Seeds the estimate with one sample taken from the service's current transfer rate.
            bandwidthCalculator.add(1000, transferService.getTransferRate());

            // Rows may already exist when the service becomes ready, so each row's detail is
            // rebuilt from its byte count and the list is redrawn.
            if (contentAdapter != null) {
                for (int i = 0; i < contentAdapter.getCount(); i++) {
                    MctSelection selection = contentAdapter.getItem(i);
                    selection.setDetail(formatTransferSize(selection.getBytes()));
                }
                contentAdapter.notifyDataSetChanged();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // Runs whether or not the service call above failed.
        new WifiAnalyser().collectWifiInfo().sendDataCollection();
    }

    protected final String formatDuration(long secondsRemaining) {
        long timeRemaining = secondsRemaining;
        // Without a calculator, that is before the service is ready, the estimate is 0 before
        // formatting.
        long estimatedDuration = bandwidthCalculator != null ? bandwidthCalculator.calculateMilliseconds(timeRemaining) : 0L;
        return mMobileContentTransferUtils.formatDuration(estimatedDuration);
    }

    public void loadSelections() {
        contentLoaded = true;
        // The limit is recomputed on every load, because getTransferLimitMb belongs to the
        // subclass.
        updateTransferLimit();

        if (getResources().getBoolean(R.bool.new_content_selection)) {

            HashMap<String, MctSelection> selectionMap = new HashMap<String, MctSelection>();
            long mmsBytes = 0;
            int messages = 0;

            // SMS and MMS counts are merged into messages, and attachments add bytes only.
            // Non-transferable contacts are listed only if the subclass reports any, and are
            // deselected. SIM contacts are never listed; they are deselected and their count is
            // stored. Example: sms 10 items of 2000 bytes, mms 3 items of 500 bytes and
            // attachments of 4000 bytes give a messages row of 13 items and 6500 bytes.
            for (Map.Entry<String, Item> entry : getItems().entrySet()) {
                Item item = entry.getValue();
                if (!entry.getKey().equals("sms.sync") && !entry.getKey().equals("mms.sync")) {
                    if (entry.getKey().equals("mms.sync.attachments")) {
                        mmsBytes += item.getSize();
                    } else if (entry.getKey().equals("contacts.sync.nonTransferrable")) {
                        if (hasNonTransferableItems()) {
                            selectionMap.put(entry.getKey(),
                                    new MctSelection(entry.getKey(), getCategoryLabel(entry.getKey(), false), item.getCount(),
                                            getCategoryIcon(entry.getKey()), MctSelection$SelectionType.NON_TRANSFERABLE));
                            mMobileContentTransfer.setCategorySelected("contacts.sync.nonTransferrable", false, 0);
                            hasNonTransferable = true;
                        }
                    } else if (entry.getKey().equals("sim.contacts")) {
                        mMobileContentTransfer.setCategorySelected("sim.contacts", false, 0);
                        setAdditionalValue("SIMCardContactsAvailable",
                                String.valueOf(item.getCount()));
                    } else {
                        selectionMap.put(entry.getKey(),
                                new MctSelection(entry.getKey(), getCategoryLabel(entry.getKey(), true),
                                        item.getCount(), 0, item.getSize(), true, getCategoryIcon(entry.getKey()),
                                        formatTransferSize(item.getSize())));
                    }
                } else {
                    messages += item.getCount();
                    mmsBytes += item.getSize();
                }
            }

            // SMS and MMS are shown together as one messages entry
            if (messages > 0) {
                messagesSelected = true;
                selectionMap.put("messages.sync",
                        new MctSelection("messages.sync", getCategoryLabel("messages.sync", true),
                                messages, 0, mmsBytes, true, getCategoryIcon("messages.sync"),
                                formatTransferSize(mmsBytes)));
            }

            // Categories are read with direction -1. put replaces any item-based row that has the
            // same key, so category data takes precedence.
            for (TransferableCategory category : getCategories(-1)) {
                selectionMap.put(category.getName(),
                        new MctSelection(category.getName(), getCategoryLabel(category.getName(), true), category.getCount(),
                                category.getTransferredFiles(), category.getSizeInBytes(), true,
                                getCategoryIcon(category.getName()), formatTransferSize(category.getSizeInBytes())));
            }

            Collection<MctSelection> contentData = selectionMap.values();

            List<ContentSelectData> contentSelectDatas = new ArrayList<ContentSelectData>();

            // Group types 1, 2 and 3 match the dialog titles for own data, shared data, and apps
            // and settings in showSubSelectionDialog.
            ContentSelectData contentData1 = new ContentSelectData(1);
            ContentSelectData contentData2 = new ContentSelectData(2);
            ContentSelectData contentData3 = new ContentSelectData(3);

            // Keys in none of the three lists, such as contacts.sync.nonTransferrable, do not
            // appear in the grouped view.
            for (MctSelection contentDatum : contentData) {

                if ("contacts.sync".equals(contentDatum.getKey()) || "messages.sync".equals(contentDatum.getKey())
                        || "calllogs.sync".equals(contentDatum.getKey())) {
                    contentData1.add(contentDatum);
                } else if ("videos.sync".equals(contentDatum.getKey()) || "photos.sync".equals(contentDatum.getKey())
                        || "document.sync".equals(contentDatum.getKey()) || "music.sync".equals(contentDatum.getKey())) {
                    contentData2.add(contentDatum);
                } else if ("wallpapers".equals(contentDatum.getKey())
                        || "bookmarks".equals(contentDatum.getKey())
                        || "ringtones".equals(contentDatum.getKey())
                        || "userdictionary".equals(contentDatum.getKey())
                        || "wifi".equals(contentDatum.getKey()) || "applications".equals(contentDatum.getKey())) {
                    contentData3.add(contentDatum);
                }
            }
            // Each group's detail shows the formatted total size of its rows.
            contentData2.setDetail(formatTransferSize(contentData2.getSize()));
            contentData1.setDetail(formatTransferSize(contentData1.getSize()));
            contentData3.setDetail(formatTransferSize(contentData3.getSize()));

            contentSelectDatas.add(contentData1);
            contentSelectDatas.add(contentData2);
            contentSelectDatas.add(contentData3);

            newContentAdapter = new NewContentSelectAdapter(this, contentSelectDatas);

            listView.setAdapter(newContentAdapter);
            // Grouped mode works with direction -1, so the direction spinner is hidden.
            transferSpinner.setVisibility(View.INVISIBLE);
            // Pushes the initial selections into the transfer and refreshes the totals.
            applySelections(newContentAdapter.getData());
        } else {
            itemListener = new AbstractSelectContentActivity$ContentItemListener(this);
            contentAdapter = new ContentSelectionAdapter(this, itemListener, 0);

            HashMap<String, MctSelection> selectionMap = new HashMap<String, MctSelection>();
            // Placeholder rows of type NOT_FOUND for the standard categories. Any category found
            // later in items or categories replaces its placeholder. Rows that stay placeholders
            // explain themselves when tapped.
            if (hasContentSupport()) {
                putSelection(selectionMap, "contacts.sync");
                putSelection(selectionMap, "messages.sync");
                putSelection(selectionMap, "calllogs.sync");
                putSelection(selectionMap, "photos.sync");
                putSelection(selectionMap, "videos.sync");
                putSelection(selectionMap, "music.sync");
                putSelection(selectionMap, "document.sync");
            }

            // With messaging transfer disabled, the messaging categories and call logs are
            // deselected in the transfer from the start.
            if (mApiConfigManager.isMessagingTransferDisabled()) {
                mMobileContentTransfer.setCategorySelected("sms.sync", false, 0);
                mMobileContentTransfer.setCategorySelected("mms.sync", false, 0);
                mMobileContentTransfer.setCategorySelected("mms.sync.attachments", false, 0);
                mMobileContentTransfer.setCategorySelected("messages.sync", false, 0);
                mMobileContentTransfer.setCategorySelected("calllogs.sync", false, 0);
            }

            long mmsBytes = 0;
            int messages = 0;

            for (Map.Entry<String, Item> entry : getItems().entrySet()) {
                Item item = entry.getValue();
                if (!entry.getKey().equals("sms.sync") && !entry.getKey().equals("mms.sync")) {
                    if (entry.getKey().equals("mms.sync.attachments")) {
                        mmsBytes += item.getSize();
                    } else if (entry.getKey().equals("contacts.sync.nonTransferrable")) {
                        if (hasNonTransferableItems()) {
                            selectionMap.put(entry.getKey(),
                                    new MctSelection(entry.getKey(), getCategoryLabel(entry.getKey(), false),
                                            item.getCount(), getCategoryIcon(entry.getKey()),
                                            MctSelection$SelectionType.NON_TRANSFERABLE));
                            mMobileContentTransfer.setCategorySelected("contacts.sync.nonTransferrable", false, 0);
                            hasNonTransferable = true;
                        }
                    } else if (entry.getKey().equals("sim.contacts")) {
                        mMobileContentTransfer.setCategorySelected("sim.contacts", false, 0);
                        setAdditionalValue("SIMCardContactsAvailable",
                                String.valueOf(item.getCount()));
                    } else {
                        selectionMap.put(entry.getKey(),
                                new MctSelection(entry.getKey(), getCategoryLabel(entry.getKey(), true),
                                        item.getCount(), 0, item.getSize(), true, getCategoryIcon(entry.getKey()),
                                        formatTransferSize(item.getSize())));
                    }
                } else {
                    messages += item.getCount();
                    mmsBytes += item.getSize();
                }
            }

            if (messages > 0) {
                messagesSelected = true;
                selectionMap.put("messages.sync",
                        new MctSelection("messages.sync", getCategoryLabel("messages.sync", true),
                                messages, 0, mmsBytes, true, getCategoryIcon("messages.sync"),
                                formatTransferSize(mmsBytes)));
            }

            // verifyTransfer runs before getCategories for the same direction.
            int transferDirection = transferSpinner.getDirection();
            verifyTransfer(transferDirection);

            for (TransferableCategory category : getCategories(transferDirection)) {
                selectionMap.put(category.getName(), new MctSelection(category.getName(),
                        getCategoryLabel(category.getName(), true), category.getCount(), category.getTransferredFiles(),
                        category.getSizeInBytes(), true, getCategoryIcon(category.getName()),
                        formatTransferSize(category.getSizeInBytes())));
            }

            for (MctSelection selection : selectionMap.values()) {
                // Items without a known size are estimated at 1 KB each
                if (selection.getBytes() == 0 && (selection.getKey().equals("contacts.sync")
                        || selection.getKey().equals("messages.sync") || selection.getKey().equals("calllogs.sync"))) {
                    // Example: 250 contacts with 0 known bytes are counted as 256000 bytes.
                    selection.setBytes(1024L * selection.getRemaining());
                }

                contentAdapter.add(selection);
            }
            contentAdapter.sort(new AbstractSelectContentActivity$MCTSelectionSortComparator(this));

            listView.setAdapter(contentAdapter);
            refreshList();
        }
    }

    /**
     * Override to return true when the screen must wait for a transfer service before loading
     * content.
     */
    protected boolean bindToTransferService() {
        return false;
    }

    /**
     * Builds a not-found placeholder that stays in the map unless a real row for the same key
     * replaces it.
     */
    private void putSelection(HashMap<String, MctSelection> map, String key) {
        MctSelection sel = new MctSelection(key, getCategoryLabel(key, false),
                getCategoryIcon(key), MctSelection$SelectionType.NOT_FOUND);
        map.put(key, sel);
    }

    /**
     * Converts megabytes to bytes, so 50 becomes 52428800. A result of 0 means no limit.
     */
    protected void updateTransferLimit() {
        transferLimit = getTransferLimitMb();
        transferLimit *= 1048576L;
    }

    protected void initViews() {
        totalSizeText = (TextView) findViewById(R.id.total_size);
        selectedCountText = (TextView) findViewById(R.id.selected_count);
        firstInfoText = (TextView) findViewById(R.id.first_info);
        thirdInfoText = (TextView) findViewById(R.id.third_info);
        limitText = (TextView) findViewById(R.id.transfer_limit);
        transferTimeText = (TextView) findViewById(R.id.transfer_time);
        secondInfoText = (TextView) findViewById(R.id.second_info);

        statusText = (TextView) findViewById(R.id.status);

        transferButton = (Button) findViewById(R.id.transfer_button);
        // In menu mode the button stays in the layout, but it is invisible, 1 pixel high and has
        // no listener.
        if (useMenu) {
            transferButton.setVisibility(View.INVISIBLE);
            transferButton.setHeight(1);
        } else {
            transferButton.setOnClickListener(new AbstractSelectContentActivity$TransferClickListener(this));
        }
        transferSpinner = (TransferContentSpinner) findViewById(R.id.transfer_spinner);
        // Direction changes trigger a background recount through DirectionSelectedListener.
        transferSpinner.setOnItemSelectedListener(new AbstractSelectContentActivity$DirectionSelectedListener(this));

        listView = (ListView) findViewById(R.id.content_list);
        // List taps go to onItemClick, which acts only on grouped rows.
        listView.setOnItemClickListener(this);

        warningView = findViewById(R.id.limit_warning);
    }

    protected abstract String formatTransferSize(long bytes);

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no menu is shown when the screen uses the button instead.
        boolean result = false;
        if (useMenu) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.select_content, menu);
            result = super.onCreateOptionsMenu(menu);
        }
        return result;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.action_transfer);
        boolean result = true;
        if (item != null) {
            item.setEnabled(menuEnabled);
            // When the transfer action is present, returning menuEnabled keeps the menu hidden
            // while transferring is not possible.
            result = menuEnabled;
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // Any menu item proceeds, because the inflated menu serves only the transfer action.
        if (useMenu) {
            onProceed();
        } else {
            result = false;
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Result of the default messaging app question that onProceed opens. If accepted, the
            // transfer starts. If declined, messages are deselected in the transfer and a toast
            // explains why. No transfer starts, so the user can proceed again without messages.
            case 49199:
                if (resultCode == Activity.RESULT_OK) {
                    startTransfer();
                } else {
                    if (getResources().getBoolean(R.bool.new_content_selection)) {
                        if (newContentAdapter != null) {
                            MctSelection messages = newContentAdapter.findSelection("messages.sync");
                            if (messages != null) {
                                messages.setSelected(false);
                                newContentAdapter.notifyDataSetChanged();
                                mToastFactory.makeToast(getString(R.string.category_deselected, getString(R.string.messages)), Toast.LENGTH_LONG).show();
                            }
                            applySelections(newContentAdapter.getData());
                        }
                    } else {
                        if (contentAdapter != null) {
                            MctSelection messages = contentAdapter.findSelection("messages.sync");
                            if (messages != null) {
                                messages.setSelected(false);
                                if (itemListener != null) {
                                    ((AbstractSelectContentActivity$ContentItemListener) itemListener).onSelectionToggled(messages);
                                }
                                contentAdapter.notifyDataSetChanged();
                                mToastFactory.makeToast(getString(R.string.category_deselected, getString(R.string.messages)), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
                // Falls through to the superclass handler after the messaging result.
                break;
            // Result of the non-transferable warning from onProceed. If accepted, it goes straight
            // to startTransfer without the default messaging app check.
            case 53271:
                if (resultCode == Activity.RESULT_OK) {
                    startTransfer();
                }
                // Returns early, so the superclass does not see this request code.
                return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Checks run in order: the non-transferable contacts warning, then the default messaging app
     * question, then the transfer itself. Each of the first two screens leaves the rest to
     * onActivityResult.
     */
    void onProceed() {
        if (contentLoaded) {
            // Stays true unless the messaging app question screen has been opened.
            boolean needScreen = true;

            if (hasNonTransferable && !nonTransferableAccepted && contactsSelected) {
                String title = getString(R.string.non_transferable_title);
                String body = getString(R.string.non_transferable_message);
                Intent intent = new Intent(getApplicationContext(), WarningResultActivity.class);
                intent.putExtra("TITLE_FULL", title);
                intent.putExtra("BODY_FULL", body);
                startActivityForResult(intent, 53271);
            } else {
                if (needsDefaultMessagingApp(messagesSelected)) {
                    if (mDefaultMessagingAppUtils.isNotDefaultApp()) {
                        Intent intent = new Intent(this, SetDefaultMessagingAppQuestionActivity.class);

                        MctSelection messages;
                        if (getResources().getBoolean(R.bool.new_content_selection)) {
                            messages = newContentAdapter.findSelection("messages.sync");
                        } else {
                            messages = contentAdapter.findSelection("messages.sync");
                        }
                        if (messages != null) {
                            // Passes the number of messages to the question screen when a messages
                            // row exists.
                            intent.putExtra("messages_count", messages.getRemaining());
                        }
                        startActivityForResult(intent, 49199);
                        needScreen = false;
                    }
                }
                if (needScreen) {
                    startTransfer();
                }
            }
        }
    }

    /**
     * The button is enabled only if something is selected with a nonzero size. With a limit set,
     * the selection must also fit. Example: a 50 MB limit is 52428800 bytes, so a limitSelected of
     * 60 MB disables the button and, because rows are selected, shows the warning.
     */
    @SuppressLint("NewApi")
    protected final void updateButtonState(final long totalSelected, final long limitSelected) {
        boolean isEnabled = false;

        if (getResources().getBoolean(R.bool.new_content_selection)) {
            if (newContentAdapter.countSelected() > 0 && totalSelected > 0) {
                isEnabled = true;
            }
        } else {
            if (contentAdapter.countSelected() > 0 && totalSelected > 0) isEnabled = true;
        }

        if (isEnabled && transferLimit > 0) {
            isEnabled = limitSelected <= transferLimit;
        }

        if (getResources().getBoolean(R.bool.new_content_selection)) {
            // The warning appears when rows are selected but transferring is blocked, either
            // because the total size is zero or because it exceeds the limit.
            warningView.setVisibility(!isEnabled && newContentAdapter.countSelected() != 0 ? View.VISIBLE : View.GONE);
        } else {
            warningView.setVisibility(!isEnabled && contentAdapter.countSelected() != 0 ? View.VISIBLE : View.GONE);
        }

        limitText.setText(formatSize(transferLimit));

        transferButton.setEnabled(isEnabled);

        // The menu is redrawn only when its enabled state actually changes.
        if (menuEnabled != isEnabled) {
            menuEnabled = isEnabled;
            invalidateOptionsMenu();
        }
    }

    protected abstract void onSelectionChanged(MctSelection selection);

    protected abstract void verifyTransfer(int transferDirection);

    protected abstract void startTransfer();

    protected abstract int getTransferLimitMb();

    protected abstract boolean hasContentSupport();

    protected abstract boolean hasNonTransferableItems();

    protected abstract Map<String, Item> getItems();

    protected abstract String formatSize(long bytes);

    protected abstract List<TransferableCategory> getCategories(int transferDirection);

    protected boolean needsDefaultMessagingApp(boolean messagesSelected) {
        // A debug property can force the requirement. When it is unset, its default of "false" is
        // passed.
        return messagesSelected && mDefaultMessagingAppUtils.isDefaultAppRequired(
                Boolean.parseBoolean(mDebugProperties.getOverrideValue(DebugProperties.FORCE_NEED_TO_BE_DEFAULT_SMS_APP, "false")));
    }

    @Override
    protected final Object getScreenTag() {
        return "MCT_SelectContent";
    }

    /**
     * Grouped-mode counterpart of onSelectionToggled. It refreshes each group's size text, then
     * copies every row's selection into the transfer with direction -1. When messaging transfer is
     * disabled, messages and call logs are forced off even if their rows are selected.
     */
    public final void applySelections(List<ContentSelectData> data) {
        for (ContentSelectData datum : data) {
            datum.setDetail(formatTransferSize(datum.getSize()));
        }
        for (ContentSelectData datum : data) {
            for (MctSelection selection : datum.getSelections()) {
                if ("messages.sync".equals(selection.getKey())) {
                    boolean messagesOn = selection.isSelected() && !mApiConfigManager.isMessagingTransferDisabled();
                    mMobileContentTransfer.setCategorySelected("sms.sync", messagesOn, -1);
                    mMobileContentTransfer.setCategorySelected("mms.sync", messagesOn, -1);
                    mMobileContentTransfer.setCategorySelected("mms.sync.attachments", messagesOn, -1);

                    messagesSelected = messagesOn;
                } else {
                    mMobileContentTransfer.setCategorySelected(selection.getKey(), selection.isSelected()
                            && !("calllogs.sync".equals(selection.getKey()) && mApiConfigManager.isMessagingTransferDisabled()), -1);
                }
                if (selection.getKey().equals("contacts.sync")) {
                    contactsSelected = selection.isSelected();
                }
            }
        }

        refreshList();
    }

    protected abstract void refreshList();

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        return super.onContextItemSelected(item);
    }

    /** Whether the user may change what is selected; a screen that only shows the content says false. */
    protected boolean allowsSelection() {
        return true;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // A screen that shows the content without letting the user choose opens no selection dialog.
        if (!allowsSelection()) {
            return;
        }

        // Flat-mode rows are MctSelection objects, so taps on them are ignored here.
        if (!(parent.getAdapter().getItem(position) instanceof NewContentSelectAdapter.ContentSelectData)) {
            return;
        }
        final NewContentSelectAdapter.ContentSelectData item = (NewContentSelectAdapter.ContentSelectData) parent.getAdapter().getItem(position);

        // The dialog works on copies, so edits made in it do not change the group's own rows.
        List<MctSelection> datums = new ArrayList<>();
        for (MctSelection selection : item.getSelections()) {
            datums.add(new MctSelection(selection.getKey(), selection.getLabel(), selection.getRemaining(),
                    selection.getTransferred(), selection.getBytes(), selection.isSelected(),
                    selection.getIconRes()));
        }

        showSubSelectionDialog(this, item.getType(), position, datums, new AbstractSelectContentActivity$ApplySubSelection(this));
    }

    /**
     * Shows a non-cancelable dialog listing one group's categories, titled by group type. An empty
     * group shows a toast and opens no dialog. The OK listener receives the position and the sub
     * adapter, and passes the edited rows to the callback.
     */
    private static void showSubSelectionDialog(final Activity activity, int data, final int position, List<MctSelection> list, final AbstractSelectContentActivity$SubContentSelectionCallBack subContentSelectionCallBack) {
        final List<MctSelection> inboundItems = list;
        String title = "";
        if (data == 1) {
            title = activity.getString(R.string.own_data);
        } else if (data == 2) {
            title = activity.getString(R.string.shared_data);
        } else if (data == 3) {
            title = activity.getString(R.string.apps_and_settings);
        }

        if (inboundItems.isEmpty()) {
            Toast.makeText(activity, "No sub data classes for " + title, Toast.LENGTH_SHORT).show();
            return;
        }

        View v = LayoutInflater.from(activity).inflate(R.layout.dialog_sub_selection, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        ListView subSelectList = (ListView) v.findViewById(R.id.sub_selection_list);
        DialogButtons mDialogButtons = (DialogButtons) v.findViewById(R.id.dialog_buttons);
        DialogTitle mDialogTitle = (DialogTitle) v.findViewById(R.id.dialog_title);
        mDialogTitle.setTitle(title);

        mDialogButtons.setPositiveButton("OK", null);
        mDialogButtons.setNegativeButton("Cancel", null);

        NewContentSubSelectionAdapter mSubAdapter = new NewContentSubSelectionAdapter(activity);
        final List<MctSelection> newerItems = new ArrayList<>();
        for (MctSelection item : inboundItems) {
            newerItems.add(item);
        }
        subSelectList.setAdapter(mSubAdapter);
        mSubAdapter.setItems(inboundItems);
        builder.setView(v);
        final AlertDialog dialog = builder.create();
        // Back presses and taps outside do not close the dialog, so it is closed only through its
        // buttons' listeners.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        mDialogButtons.setOnPositiveClickListener(new AbstractSelectContentActivity$SubSelectionOkListener(dialog, subContentSelectionCallBack, position, mSubAdapter));

        mDialogButtons.setOnNegativeClickListener(new AbstractSelectContentActivity$SubSelectionCancelListener(dialog));
        dialog.show();
    }

    protected final long getSelectedSize() {
        long total = 0;
        // Flat mode adds the bytes of selected pending rows. For example, selected rows of 1000
        // and 2000 bytes plus an unselected row of 5000 bytes give 3000. Grouped mode adds each
        // group's reported size.
        if (!getResources().getBoolean(R.bool.new_content_selection)) {
            for (int i = 0; i < contentAdapter.getCount(); i++) {
                MctSelection selection = contentAdapter.getItem(i);
                if (selection.isPending()) {
                    if (selection.isSelected()) {
                        total += selection.getBytes();
                    }
                }
            }
        } else {
            for (ContentSelectData datum : newContentAdapter.getData()) {
                total += datum.getSize();
            }
        }

        return total;
    }
}
