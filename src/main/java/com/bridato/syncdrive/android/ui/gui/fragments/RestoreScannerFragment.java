/*
 * Runs a media scan over an optional folder and a message-count lookup side by side, then reports
 * both results to the host activity. Both callbacks write into shared fields (scanState,
 * messagesCounts) and set a readiness flag. After each write, updateCounts redraws the scanner
 * view text and notifyListenerIfReady checks both flags. The listener call and every view update
 * are posted through runOnUiThread. If message counting is disabled by configuration, zero counts
 * stand in and countsReady is set at once. onDestroy cancels the scan task.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import com.bridato.lcc.mm.model.MessagesCounts;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.AbstractGuiCallback;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks.AllMediaScanTask;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks.AllMediaScanTaskFactory;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks.MediaRestoreScanState;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks.MessageCountTaskFactory;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks.RestoreUtils;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.widget.RestoreScannerView;

import javax.inject.Inject;

public class RestoreScannerFragment extends AbstractBaseFragment implements OnClickListener {

	static final String TAG = RestoreScannerFragment.class.getSimpleName();
	
	@Inject AllMediaScanTaskFactory mAllMediaScanTaskFactory;
    @Inject MessageCountTaskFactory mMessagesCountTaskFactory;

	private int visibility = View.VISIBLE;
	private Button button;
	RestoreScannerView scannerView;
    
    /**
     * Stays null when the arguments have no "folder" key, and is passed to the scan factory in
     * that state.
     */
    private RestoreUtils.MobileFolder folder;
    
    private AllMediaScanTask scanTask;
	
	/**
	 * Null until the first scan progress, success or error, and updateCounts shows zero group
	 * sizes while it is null.
	 */
	MediaRestoreScanState scanState;
    MessagesCounts messagesCounts;

    /**
     * Both flags must be true before the listener is told; each is set by its own task's success
     * or error path.
     */
    boolean scanComplete;
    boolean countsReady;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			visibility = args.getInt("fragment_visibility", View.VISIBLE);	
			if (args.containsKey("folder")) {
                folder = args.getParcelable("folder");
            }
		}
	}	
	
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		View view = null;
		if ( container != null ) {			
			view = inflater.inflate(R.layout.restore_scanner_fragment, null);
			scannerView = (RestoreScannerView)view.findViewById(R.id.restore_scanner_view);
			view.setVisibility(visibility);			
			button = (Button)view.findViewById(R.id.close_button);
			button.setOnClickListener(this);
		
            // Drawing before either task reports shows zero counts immediately, as long as an
            // activity is attached.
            updateCounts();
            scanTask = mAllMediaScanTaskFactory.create(new AbstractGuiCallback() {
                @Override
                public final void onSuccess(final Object result) {
                    scanState = (MediaRestoreScanState)result;
                    scanComplete = true;
                    updateCounts();
                    notifyListenerIfReady();
                }

                @Override
                public final void onProgress(final Object result) {
                    if (result instanceof MediaRestoreScanState) {
                        scanState = (MediaRestoreScanState)result;
                        // A progress update marks the scan as unfinished, so notifyListenerIfReady
                        // stays silent until onSuccess or onError.
                        scanComplete = false;
                        updateCounts();
                        notifyListenerIfReady();
                    }
                }

                @Override
                public final boolean onError(Exception e) {
                    // A failed scan is replaced by an empty state and still counts as complete, so
                    // the listener is reached even on error.
                    scanState = new MediaRestoreScanState();
                    scanComplete = true;
                    updateCounts();
                    notifyListenerIfReady();
                    return false;
                }
            }, folder);
            scanTask.execute();

            if (!mApiConfigManager.isMessageCountDisabled()) {
                mMessagesCountTaskFactory.create(new AbstractGuiCallback() {
                    @Override
                    public final void onSuccess(final Object result) {
                        messagesCounts = (MessagesCounts) result;
                        countsReady = true;
                        updateCounts();
                        notifyListenerIfReady();
                    }

                    @Override
                    public final boolean onError(final Exception e) {
                        // A failed count lookup falls back to zeros and still sets countsReady, so
                        // the scan result alone never stalls the listener.
                        messagesCounts = createEmptyCounts();
                        countsReady = true;
                        updateCounts();
                        notifyListenerIfReady();
                        return false;
                    }
                }).execute();
            } else {
                // Message counts are not fetched; zero counts are shown instead.
                messagesCounts = createEmptyCounts();
                countsReady = true;
                updateCounts();
                notifyListenerIfReady();
            }
		}
		return view;
	}

    /**
     * Does nothing until both scanComplete and countsReady are true, then posts the
     * onScanCompleted call with the current scan state and counts to the UI thread.
     */
    final void notifyListenerIfReady() {
        if (scanComplete && countsReady) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The activity is checked again inside the runnable because the fragment
                        // can detach between posting and running.
                        if (getActivity() != null) {
                            if (getActivity() instanceof RestoreScanListener) {
                                ((RestoreScanListener) getActivity()).onScanCompleted(scanState, messagesCounts);
                            }
                        }
                    }
                });
            }
        }
    }

    final void updateCounts() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        // The progress line is only rewritten when there is a positive total:
                        // scanned 3 of total 10 formats the string with 3 and 10, while a total of
                        // 0 leaves the previous text.
                        if (scanState != null && scanState.getTotalCount() > 0) {
                            scannerView.setFirstLine(getString(R.string.restore_scan_progress, scanState.getScannedCount(), scanState.getTotalCount()));
                        }

                        // Lines two to five show the sizes of the four media groups, or 0 each
                        // before any scan state exists.
                        scannerView.setSecondLine(getString(R.string.restore_scan_first_media, (scanState != null)?
                                scanState.getFirstGroup().size() : 0));
                        scannerView.setThirdLine(getString(R.string.restore_scan_second_media, (scanState != null)?
                                scanState.getSecondGroup().size() : 0));
                        scannerView.setFourthLine(getString(R.string.restore_scan_third_media, (scanState != null)?
                                scanState.getThirdGroup().size() : 0));
                        scannerView.setFifthLine(getString(R.string.restore_scan_fourth_media, (scanState != null)?
                                scanState.getFourthGroup().size() : 0));

                        int smsCount = 0;
                        int mmsCount = 0;
                        int callsCount = 0;
                        if (messagesCounts != null) {
                            // Null Integer counts are read as 0 so the sums below cannot fail on
                            // unboxing.
                            smsCount = (messagesCounts.getSmsCount() != null)?messagesCounts.getSmsCount() : 0;
                            mmsCount = (messagesCounts.getMmsCount() != null)?messagesCounts.getMmsCount() : 0;
                            callsCount = (messagesCounts.getCallsCount() != null)?messagesCounts.getCallsCount() : 0;
                        }

                        // The status line shows SMS plus MMS, for example 5 + 2 = 7, and its
                        // visibility depends on shouldShowMessageCounts.
                        scannerView.setStatus(getString(R.string.restore_scan_messages, smsCount + mmsCount), mApiConfigManager.shouldShowMessageCounts());
                        scannerView.setFooter(getString(R.string.restore_scan_calls, callsCount), mApiConfigManager.shouldShowMessageCounts());
                    }
                }
            });
        }
    }

    /**
     * Builds a counts object whose four totals are zero, used when counting is disabled or fails.
     */
    static MessagesCounts createEmptyCounts() {
        MessagesCounts counts = new MessagesCounts();
        counts.setCallsCount(Integer.valueOf(0));
        counts.setSmsCount(Integer.valueOf(0));
        counts.setMmsCount(Integer.valueOf(0));
        counts.setTotalCount(0);
        return counts;
    }

	public final void hideView(int delay) {
		// Storing GONE makes a later onCreateView hide the whole view, while the current view only
		// has its scanner frame hidden.
		visibility = View.GONE;		
		
		View mainView = getView();
		if (mainView != null) {
			View frameLayout = mainView.findViewById(R.id.restore_scanner_frame);
			if (frameLayout != null) {
				frameLayout.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.close_button) {
			if (getActivity() != null) {
				getActivity().finish();
			}
		}
	}

    @Override
    public void onDestroy() {
        if (scanTask != null) {
            // The scan task is cancelled and its reference dropped before the superclass teardown
            // runs.
            scanTask.cancel(true);
            scanTask = null;
        }
        super.onDestroy();
    }

}
