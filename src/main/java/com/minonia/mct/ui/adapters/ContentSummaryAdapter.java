/*
 * Builds an expandable summary of a transfer with one group per ItemCategory. Each group header
 * shows the completed file count, a label and an icon chosen through
 * ContentSummaryAdapter$Callback. Child 0 is a summary line of counts or sizes, and any further
 * children list the file names of that category's items. The contacts.sync category instead reads
 * RestoreManager's contacts info and lists the contacts that were not transferred or only partly
 * transferred. The constructor registers a local broadcast receiver that redraws the list, so the
 * owner must call unregisterReceiver when it is done with the adapter.
 */
package com.minonia.mct.ui.adapters;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallevel.transfer.EPIMNotTransferredReason;
import com.vallevel.transfer.IPIMNotTransferredField;
import com.vallevel.transfer.IPIMNotTransferredItem;
import com.vallevel.transfer.IPIMPartiallyTransferredItem;
import com.minonia.mct.sdk.R;
import com.minonia.mct.sdk.content.restore.RestoreManager;
import com.minonia.p2p.containers.Item;
import com.minonia.p2p.containers.ItemCategory;
import com.minonia.storage.factory.FileFactory;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

public class ContentSummaryAdapter extends BaseExpandableListAdapter {

    private final Context context;
    private final LayoutInflater inflater;
    private final ContentSummaryAdapter$Callback callback;
    private final List<ItemCategory> categories;
    /**
     * Keyed by category name. A category with no list, or an empty list, shows only its summary
     * child.
     */
    private final Map<String, List<Item>> itemsByCategory;
    private final FileFactory fileFactory;
    /**
     * When true, the summary child also shows a failure message taken from the flags of the
     * category's first item.
     */
    private final boolean showFailureStatus;
    private final BroadcastReceiver receiver;
    public ContentSummaryAdapter(final Context context, final List<ItemCategory> categories,
                                 final Map<String, List<Item>> itemsByCategory,
                                 final ContentSummaryAdapter$Callback callback, FileFactory fileFactory, boolean showFailureStatus) {
        super();
        this.context = context;
        this.callback = callback;
        inflater = LayoutInflater.from(this.context);
        this.categories = categories;
        this.itemsByCategory = itemsByCategory;
        this.fileFactory = fileFactory;
        this.showFailureStatus = showFailureStatus;
        // Any local broadcast about partially transferred contacts redraws the whole list, until
        // unregisterReceiver is called.
        LocalBroadcastManager.getInstance(context).registerReceiver(
                receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        notifyDataSetChanged();
                    }
                }, new IntentFilter("com.minonia.mct.sdk.content.restore.partiallyTransferredContacts"));
    }

    /**
     * Called by the screen that created this adapter when it is destroyed.
     */
    public void unregisterReceiver() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    /**
     * getChild and getChildId return placeholders; getChildView builds each child straight from
     * the group and child positions instead.
     */
    @Override
    public Object getChild(final int groupPosition, final int childPosition) {
        return null;
    }

    @Override
    public long getChildId(final int groupPosition, final int childPosition) {
        return 0;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             final boolean isLastChild, final View convertView, final ViewGroup parent) {
        // A fresh view is inflated on every call and convertView is ignored. This is why the
        // status view, which is only ever made visible here, starts in the layout's default state
        // each time.
        View cv = inflater.inflate(R.layout.summary_child, null);
        CharSequence text;

        final String categoryName = categories.get(groupPosition).getName();
        if (childPosition == 0) {
            // getGroup returns the same list entry as the line above, so ic is null only if the
            // categories list holds a null.
            final ItemCategory ic = (ItemCategory) getGroup(groupPosition);

            if (ic == null) {
                text = context.getString(R.string.summary_files_and_bytes, 0, 0, 0, 0);
            } else {
                // Contacts are summarised from RestoreManager's transfer info rather than from the
                // category's file and byte counts.
                if ("contacts.sync".equals(ic.getName())) {
                    final SpannableStringBuilder sb = new SpannableStringBuilder();
                    text = sb;
                    final Resources r = context.getResources();
                    // When info is null, both counts stay 0 and hasProblems stays false, so the
                    // "none" string is shown.
                    RestoreManager.ContactsTransferInfo info = RestoreManager.getContactsTransferInfo();
                    int notTransferredCount = 0;
                    int transferredCount = 0;
                    boolean hasProblems = false;
                    if (info != null) {
                        // Contacts already present on the device are moved from the transferred
                        // count to the not-transferred count. For example, 10 transferred, 3 not
                        // transferred and 2 already present display as 8 and 5.
                        int alreadyPresent = countAlreadyPresent(info);
                        notTransferredCount = info.getNotTransferredCount() + alreadyPresent;
                        transferredCount = info.getTransferredCount() - alreadyPresent;
                        hasProblems = info.getPartiallyTransferredCount() > 0 || info.getNotTransferredItemCount() > 0;
                    }
                    // This branch runs only when info is non-null, since a null info leaves both
                    // conditions false, so appendNotTransferred always gets real data here.
                    if (notTransferredCount != 0 || hasProblems) {
                        String stats = r.getString(R.string.summary_contacts_stats, transferredCount, notTransferredCount);
                        final StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
                        sb.append(stats).append("\n");
                        // Only the stats text is bold; the newline that follows it is outside the
                        // span.
                        sb.setSpan(boldSpan, 0, (stats).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        appendNotTransferred(sb, r, info);
                    } else if (transferredCount == 0){
                        text = r.getString(R.string.summary_contacts_none);
                    } else {
                        text = r.getString(R.string.summary_contacts_transferred, transferredCount);
                    }
                } else {

                    // When both byte totals are 0, only file counts are shown; otherwise the sizes
                    // are formatted by formatSize.
                    if (0L == ic.getCompletedBytes() && (0L == ic.getTotalBytes())) {
                        text = context.getString(R.string.summary_files, ic.getCompletedFiles(),
                                ic.getTotalFiles());
                    } else {
                        String completed = formatSize(ic.getCompletedBytes());
                        String total = formatSize(ic.getTotalBytes());
                        text = context.getString(R.string.summary_files_and_bytes,
                                ic.getCompletedFiles(), ic.getTotalFiles(), completed, total);
                    }
                }
            }

            if (showFailureStatus) {
                if (itemsByCategory.get(categoryName) != null && itemsByCategory.get(categoryName).size() > 0) {
                    // The first item's flags stand for the whole category, and 0 or a negative
                    // value shows no message.
                    int flags = itemsByCategory.get(categoryName).get(0).getFlags();

                    if (flags > 0) {
                        String failureMessage;

                        // The values 200 to 203 and 206 select the server failure string, and any
                        // other positive value selects the generic one.
                        switch (flags) {
                            case 200:
                            case 201:
                            case 202:
                            case 203:
                            case 206:
                                failureMessage = context.getString(R.string.summary_failure_server);
                                break;
                            default:
                                failureMessage = context.getString(R.string.summary_failure_generic);
                        }

                        TextView statusTextView = ((TextView) cv.findViewById(R.id.summary_child_status));
                        statusTextView.setVisibility(View.VISIBLE);
                        statusTextView.setText(failureMessage);
                    }
                }
            }
        } else {
            final List<Item> items = itemsByCategory.get(categoryName);
            if (items != null) {
                // Child 0 is the summary line, so child n shows item n - 1. getChildrenCount adds
                // that extra row.
                final Item item = items.get(childPosition - 1);
                // Only the last path component is shown, as given by the File built from the
                // item's path.
                text = fileFactory.createFile(item.getPath()).getName();
            } else {
                text = "";
            }
        }
        final TextView textViewEntryText = (TextView) cv.findViewById(R.id.summary_child_text);
        textViewEntryText.setText(text);

        return cv;
    }

    /**
     * Counts the not-transferred items whose reason is ALREADY_PRESENT. A null item list gives 0.
     */
    private static int countAlreadyPresent(RestoreManager.ContactsTransferInfo info) {
        int result = 0;
        if (info.getNotTransferredItems() != null) {
            for (IPIMNotTransferredItem item : info.getNotTransferredItems()) {
                if (item.getReason() == EPIMNotTransferredReason.ALREADY_PRESENT) {
                    result++;
                }
            }
        }
        return result;
    }

    /**
     * Appends one line per not-transferred contact and one line per missing field of each partly
     * transferred contact. Each line is the display name followed by a reason coloured as error
     * text.
     */
    private static void appendNotTransferred(SpannableStringBuilder sb,
                                             Resources r, RestoreManager.ContactsTransferInfo info) {
        String notSupported = r.getString(R.string.summary_not_supported);
        // Tested before each append, so up to 50 entries appear before the ellipsis.
        final int max = 50;
        int count = 0;

        for (IPIMNotTransferredItem notTransferredItem : info.getNotTransferredItems()) {
            if (count >= max) {
                sb.append("\u2026");
                // Returning here also skips the partly transferred list, so the ellipsis is
                // appended only once.
                return;
            }
            sb.append(notTransferredItem.getDisplayName());

            String reason;
            switch (notTransferredItem.getReason()) {
                case ALREADY_PRESENT:
                    reason = r.getString(R.string.summary_already_present);
                    break;

                case NOT_SUPPORTED:
                    reason = r.getString(R.string.summary_not_transferred_format, notSupported);
                    break;

                default:
                    reason = r.getString(R.string.summary_not_transferred);
                    break;
            }

            // The colour span starts after the name, so only the reason text is coloured and the
            // newline is left out.
            int start = sb.length();
            sb.append(reason).append("\n");

            sb.setSpan(new ForegroundColorSpan(r.getColor(R.color.summary_error_text)), start, start + reason.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            ++count;
        }

        for (IPIMPartiallyTransferredItem item : info.getPartiallyTransferredItems()) {
            // The limit is checked once per item, so once an item starts, all of its fields are
            // listed.
            if (count >= max) {
                sb.append("\u2026");
                break;
            }
            String tag = item.getDisplayName();
            for (IPIMNotTransferredField notTransferredField : item.getNotTransferredFields()) {
                sb.append(tag);

                // turn the field type into a readable label
                String type = notTransferredField.getFieldType().name().toLowerCase();
                type = type.replace("x_", "");
                type = type.replace("_", ". ");
                String reason = r.getString(R.string.summary_not_transferred_format, type);

                int start = sb.length();
                sb.append(reason).append("\n");

                sb.setSpan(new ForegroundColorSpan(r.getColor(R.color.summary_error_text)), start, start + reason.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                ++count;
            }
        }
    }

    @Override
    public int getChildrenCount(final int groupPosition) {
        // The count is the number of items plus one for the summary line, or just 1 when the
        // category has no items.
        final ItemCategory categoryName = categories.get(groupPosition);
        final List<Item> items = itemsByCategory.get(categoryName.getName());
        if (items != null && !items.isEmpty()) {
            return items.size() + 1; // Plus one for the summary line
        } else {
            return 1;
        }
    }

    @Override
    public Object getGroup(final int groupPosition) {
        return categories.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return categories.size();
    }

    @Override
    public long getGroupId(final int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, final ViewGroup parent) {
        // Group views are reused, unlike child views; the title, icon and icon visibility are all
        // set again on every call, so no earlier state shows through.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.summary_group, null);
        }
        final ItemCategory ic = (ItemCategory) getGroup(groupPosition);

        // The header is the completed file count, a space and the callback's label; for example,
        // 12 completed files give "12 " followed by the label.
        final StringBuffer headerString = new StringBuffer();
        headerString.append(ic.getCompletedFiles());
        headerString.append(" ");
        headerString.append(callback.getCategoryLabel(ic.getName()));

        ((TextView) convertView.findViewById(R.id.summary_group_title)).setText(headerString.toString());

        final ImageView imageViewEntry = (ImageView) convertView.findViewById(R.id.summary_group_icon);
        // A contacts group with partly transferred contacts always uses the error icon, whatever
        // its file counts are.
        if ("contacts.sync".equals(ic.getName()) && RestoreManager.hasPartialContacts()) {
            int iconResource = callback.getErrorIcon();
            // A resource id of 0 from the callback hides the icon instead of showing an empty
            // image.
            if (iconResource == 0) {
                imageViewEntry.setVisibility(View.GONE);
            } else {
                imageViewEntry.setVisibility(View.VISIBLE);
            }

            imageViewEntry.setImageResource(iconResource);
        } else {
            int iconResource;
            // The error icon takes priority, then the complete icon when every file is done, and
            // otherwise the category's own icon.
            if (ic.getErrorFiles() > 0) {
                iconResource = callback.getErrorIcon();
            } else if (ic.getTotalFiles() == ic.getCompletedFiles()) {
                iconResource = callback.getCompleteIcon();
            } else {
                iconResource = callback.getCategoryIcon(ic.getName());
            }
            if (iconResource == 0) {
                imageViewEntry.setVisibility(View.GONE);
            } else {
                imageViewEntry.setVisibility(View.VISIBLE);
            }

            imageViewEntry.setImageResource(iconResource);
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(final int groupPosition,
                                     final int childPosition) {
        return false;
    }

    /**
     * Picks the largest 1024-based unit that is not above the size. For example, 1536 gives
     * log10(1536)/log10(1024) ≈ 1.06, so the unit is KB and the result is "1.5 KB", while 1023
     * gives "1,023 B". A size of 0 or less gives "0" with no unit.
     */
    private static String formatSize(final long sizeInBytes) {
        if (sizeInBytes <= 0) {
            return "0";
        }

        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(sizeInBytes) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(sizeInBytes
                / Math.pow(1024, digitGroups))
                + " " + units[digitGroups];
    }

}
