/*
 * Fills RestoreActionFragment's selection view on the UI thread after updateSummaryUi posts it.
 * For each of the four file groups it sets a count label, unchecks and disables a group whose
 * total size is 0, and shows an estimated time and size; it then sums the sizes of the selected
 * groups. The message and other-message sections are sized as per-item sizes times counts, and
 * selected messages count only when SMS permissions are granted. The run ends by setting the total
 * size, the total time and the restore button's enabled state.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.model.permission.PermissionConstant;
import com.bridato.syncdrive.android.model.util.Converter;

class SummaryUpdateRunnable implements Runnable {
    final RestoreActionFragment fragment;

    SummaryUpdateRunnable(RestoreActionFragment rFragment) {
        fragment = rFragment;
    }

    @Override
    public void run() {
        // Checked again here because the fragment may detach between posting and running.
        if (fragment.getActivity() != null) {
            long totalFileSize = 0L;
            // Without a scan state, the file groups keep their current display and add nothing to
            // the total.
            if (fragment.scanState != null) {
                fragment.restoreActionView.setFirstGroupLabel(fragment.getString(R.string.restore_first_group_count,
                        fragment.scanState.getFirstGroup().size()));
                long sizeOfThisGroup = RestoreActionFragment.totalSize(fragment.scanState.getFirstGroup());
                // A group made only of zero-size items is disabled even though its label shows a
                // count above 0. Example: 3 items of size 0 show a count of 3 but cannot be
                // selected.
                if(sizeOfThisGroup == 0){
                     fragment.restoreActionView.setFirstGroupChecked(false);
                     fragment.restoreActionView.setFirstGroupEnabled(false);
                }
                fragment.restoreActionView.setFirstGroupDetails(fragment.formatSizeAndCount(
                        fragment.mApiConfigManager.getFileTransferRate(), sizeOfThisGroup));

                fragment.restoreActionView.setSecondGroupLabel(fragment.getString(R.string.restore_second_group_count,
                        fragment.scanState.getSecondGroup().size()));
                sizeOfThisGroup = RestoreActionFragment.totalSize(fragment.scanState.getSecondGroup());
                if(sizeOfThisGroup == 0){
                    fragment.restoreActionView.setSecondGroupChecked(false);
                    fragment.restoreActionView.setSecondGroupEnabled(false);
                }
                fragment.restoreActionView.setSecondGroupDetails(fragment.formatSizeAndCount(
                        fragment.mApiConfigManager.getFileTransferRate(), sizeOfThisGroup));

                fragment.restoreActionView.setThirdGroupLabel(fragment.getString(R.string.restore_third_group_count,
                        fragment.scanState.getThirdGroup().size()));
                sizeOfThisGroup = RestoreActionFragment.totalSize(fragment.scanState.getThirdGroup());
                if(sizeOfThisGroup == 0){
                    fragment.restoreActionView.setThirdGroupChecked(false);
                    fragment.restoreActionView.setThirdGroupEnabled(false);
                }
                fragment.restoreActionView.setThirdGroupDetails(fragment.formatSizeAndCount(
                        fragment.mApiConfigManager.getFileTransferRate(), sizeOfThisGroup));

                fragment.restoreActionView.setFourthGroupLabel(fragment.getString(R.string.restore_fourth_group_count,
                        fragment.scanState.getFourthGroup().size()));
                sizeOfThisGroup = RestoreActionFragment.totalSize(fragment.scanState.getFourthGroup());
                if(sizeOfThisGroup == 0){
                    fragment.restoreActionView.setFourthGroupChecked(false);
                    fragment.restoreActionView.setFourthGroupEnabled(false);
                }
                fragment.restoreActionView.setFourthGroupDetails(fragment.formatSizeAndCount(
                        fragment.mApiConfigManager.getFileTransferRate(), sizeOfThisGroup));

                // Use only what user selected
                if(fragment.restoreActionView.isFirstGroupSelected()) {
                    totalFileSize += RestoreActionFragment.totalSize(fragment.scanState.getFirstGroup());
                }
                if(fragment.restoreActionView.isSecondGroupSelected()) {
                    totalFileSize += RestoreActionFragment.totalSize(fragment.scanState.getSecondGroup());
                }
                if(fragment.restoreActionView.isThirdGroupSelected()) {
                    totalFileSize += RestoreActionFragment.totalSize(fragment.scanState.getThirdGroup());
                }
                if(fragment.restoreActionView.isFourthGroupSelected()) {
                    totalFileSize += RestoreActionFragment.totalSize(fragment.scanState.getFourthGroup());
                }
            }

            long totalMessageSize = 0L;
            if (fragment.messagesCounts != null) {
                // Message size is the configured per-item size times the count, with a missing
                // count taken as 0. Example: primary size 2 with 100 SMS and secondary size 50
                // with 4 MMS give 200 + 200 = 400.
                long messageSize = fragment.mApiConfigManager.getPrimaryMessageSize() * RestoreActionFragment.count(fragment.messagesCounts.getSmsCount());
                messageSize += fragment.mApiConfigManager.getSecondaryMessageSize() * RestoreActionFragment.count(fragment.messagesCounts.getMmsCount());

                // The label shows SMS plus MMS as one count, and the config's section-enabled flag
                // is passed along with it.
                fragment.restoreActionView.setMessagesLabel(
                        fragment.getString(R.string.restore_messages_count,
                                RestoreActionFragment.count(fragment.messagesCounts.getSmsCount()) + RestoreActionFragment.count(fragment.messagesCounts.getMmsCount())),
                        fragment.mApiConfigManager.isMessagesSectionEnabled());

                // A size of 0 unchecks and disables the section; this happens when both counts are
                // 0 or the configured sizes are 0.
                if(messageSize == 0){
                    fragment.restoreActionView.setMessagesChecked(false, fragment.mApiConfigManager.isMessagesSectionEnabled());
                    fragment.restoreActionView.setMessagesEnabled(false, fragment.mApiConfigManager.isMessagesSectionEnabled());
                }
                fragment.restoreActionView.setMessagesDetails(fragment.formatSizeAndCount(
                        fragment.mApiConfigManager.getMessageTransferRate(), messageSize),
                        fragment.mApiConfigManager.isMessagesSectionEnabled());

                // Other messages are sized as the calls count times the other-message size.
                long otherMessageSize = fragment.mApiConfigManager.getOtherMessageSize() * RestoreActionFragment.count(fragment.messagesCounts.getCallsCount());
                fragment.restoreActionView.setOtherMessagesLabel(
                        fragment.getString(R.string.restore_other_messages_count, RestoreActionFragment.count(fragment.messagesCounts.getCallsCount())),
                        fragment.mApiConfigManager.isOtherMessagesSectionEnabled());
                if(otherMessageSize == 0){
                    fragment.restoreActionView.setOtherMessagesChecked(false, fragment.mApiConfigManager.isOtherMessagesSectionEnabled());
                    fragment.restoreActionView.setOtherMessagesEnabled(false, fragment.mApiConfigManager.isOtherMessagesSectionEnabled());
                }

                // Use only what user selected
                if(fragment.restoreActionView.isMessagesSelected()
                        && fragment.mPermissionManager.hasAllPermissions(fragment.getActivity(), PermissionConstant.SMS_PERMISSIONS)) {
                    // Selected messages add to the total only when all SMS permissions are
                    // granted. Without them the size is left out and the permission check below
                    // runs.
                    totalMessageSize += messageSize;
                }

                if(fragment.restoreActionView.isOtherMessagesSelected()) {
                    // Other messages are counted whenever they are selected, with no permission
                    // check.
                    totalMessageSize += otherMessageSize;
                }

                if (fragment.restoreActionView.isMessagesSelected()
                        && (!fragment.mPermissionManager.hasAllPermissions(fragment.getActivity(), PermissionConstant.SMS_PERMISSIONS))) {
                    // Requested on every summary pass for as long as messages stay selected
                    // without SMS permissions.
                    fragment.mPermissionManager.checkMessagesPermission(fragment.getActivity());
                }

                // Other-message details use the message transfer rate, the same rate as the
                // messages section.
                fragment.restoreActionView.setOtherMessagesDetails(fragment.formatSizeAndCount(
                        fragment.mApiConfigManager.getMessageTransferRate(), otherMessageSize),
                        fragment.mApiConfigManager.isOtherMessagesSectionEnabled());
            }

            // The files-only resource flag decides whether the shown total includes message sizes;
            // totalSizeText applies the same flag to the time.
            if (fragment.getResources().getBoolean(R.bool.restore_totals_files_only)) {
                fragment.restoreActionView.setTotalSize(
                        Converter.formatSize(Math.round((double) totalFileSize)).toString());
            } else {
                fragment.restoreActionView.setTotalSize(
                        Converter.formatSize(Math.round((double) (totalFileSize + totalMessageSize))).toString());
            }

            fragment.restoreActionView.setTotalTime(RestoreActionFragment.totalSizeText(fragment, totalFileSize, totalMessageSize));
            // The button uses files plus messages even when the shown total counts files only.
            // Example: a selected file size of 0 and a selected message size of 400 enable the
            // button while the files-only total shows 0.
            fragment.restoreButton.setEnabled((totalFileSize + totalMessageSize) > 0L);
        }
    }
}
