package com.bridato.syncdrive.android.ui.gui.fragments;

import com.bridato.lcc.mm.model.MessagesCounts;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks.MediaRestoreScanState;

/**
 * Implemented by the activity hosting RestoreScannerFragment: told once the media scan and the
 * message counts are both in.
 */
public interface RestoreScanListener {

    void onScanCompleted(MediaRestoreScanState scanState, MessagesCounts messagesCounts);
}
