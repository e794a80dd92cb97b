/*
 * Runs one count query against the message manager in the background and lets MMCountHandler
 * record the raw counts. It then wraps them in an immutable MMCountData for the callback. Any
 * RuntimeException along the way becomes the task result and is reported through onError instead.
 */
package com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks;

import com.bridato.lcc.mm.model.MessagesCounts;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.AbstractListGuiCallback;
import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.bridato.syncdrive.android.model.util.sync.mm.MMCountHandler;
import com.bridato.syncdrive.android.model.util.sync.mm.MessageManager;
import com.minonia.util.Log;

/**
 * Reads in the background how many messages and call logs the cloud message store holds, keeps
 * the counts (MMCountHandler) and hands them to the callback's onDataReceived.
 */
public class MMCountTask extends AsyncTask<Void, Void, Object> {

    /**
     * The counts of the message store.
     */
    public static class MMCountData {
        private final int smsCount;
        private final int mmsCount;
        private final int callsCount;

        public MMCountData(MessagesCounts counts) {
            // Each count the store leaves null becomes 0, so a reply with only calls set, say to
            // 12, gives sms=0 mms=0 calls=12.
            smsCount = counts.getSmsCount() != null ? counts.getSmsCount().intValue() : 0;
            mmsCount = counts.getMmsCount() != null ? counts.getMmsCount().intValue() : 0;
            callsCount = counts.getCallsCount() != null ? counts.getCallsCount().intValue() : 0;
        }

        public int getSmsCount() {
            return smsCount;
        }

        public int getMmsCount() {
            return mmsCount;
        }

        public int getCallsCount() {
            return callsCount;
        }

        @Override
        public String toString() {
            return "sms=" + smsCount + " mms=" + mmsCount + " calls=" + callsCount;
        }
    }

    private final MessageManager messageManager;
    private final MMCountHandler countHandler;
    private final AbstractListGuiCallback<MMCountData> callback;

    public MMCountTask(Log log, MessageManager messageManager, MMCountHandler countHandler,
            AbstractListGuiCallback<MMCountData> callback) {
        super(log);
        this.messageManager = messageManager;
        this.countHandler = countHandler;
        this.callback = callback;
    }

    @Override
    protected Object doInBackground(Void... params) {
        try {
            // If the store returns null counts, the MMCountData constructor at the latest throws a
            // NullPointerException, which the catch below hands to onError.
            MessagesCounts counts = messageManager.getMessagesCounts();
            // The handler is told before the wrapper is built, so it has seen the counts whenever
            // onDataReceived fires.
            countHandler.handle(counts);
            return new MMCountData(counts);
        } catch (RuntimeException e) {
            return e;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        if (result instanceof Exception) {
            callback.onError((Exception) result);
        } else {
            // The cast holds because doInBackground returns only an MMCountData or an exception.
            callback.onDataReceived((MMCountData) result);
        }
    }
}
