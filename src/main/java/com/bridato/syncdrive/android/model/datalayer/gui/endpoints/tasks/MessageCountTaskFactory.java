/*
 * Runs the same query as MMCountTask, but each call builds a new anonymous task. The counts are
 * read, passed to MMCountHandler and handed unwrapped to the raw callback's onSuccess, without
 * replacing null counts by 0. A RuntimeException goes to onError instead.
 */
package com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks;

import com.bridato.syncdrive.android.model.datalayer.gui.callback.AbstractGuiCallback;
import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.bridato.syncdrive.android.model.util.sync.mm.MMCountHandler;
import com.bridato.syncdrive.android.model.util.sync.mm.MessageManager;
import com.minonia.util.Log;

import javax.inject.Inject;

/**
 * Makes tasks that read in the background how many messages and call logs the cloud message store
 * holds; the callback's onSuccess gets the MessagesCounts.
 */
public class MessageCountTaskFactory {

    private final Log log;
    private final MessageManager messageManager;
    private final MMCountHandler countHandler;

    @Inject
    public MessageCountTaskFactory(Log log, MessageManager messageManager, MMCountHandler countHandler) {
        this.log = log;
        this.messageManager = messageManager;
        this.countHandler = countHandler;
    }

    /**
     * The callback is a raw type, so onSuccess accepts the MessagesCounts as a plain Object; the
     * suppression covers that unchecked call.
     */
    @SuppressWarnings("unchecked")
    public AsyncTask<Void, Void, Object> create(final AbstractGuiCallback callback) {
        return new AsyncTask<Void, Void, Object>(log) {
            @Override
            protected Object doInBackground(Void... params) {
                try {
                    Object counts = messageManager.getMessagesCounts();
                    // The handler receives the counts before they are returned, so it has seen
                    // them by the time onSuccess runs. If it fails, onSuccess is skipped and
                    // onError reports the failure.
                    countHandler.handle((com.bridato.lcc.mm.model.MessagesCounts) counts);
                    return counts;
                } catch (RuntimeException e) {
                    return e;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                if (result instanceof Exception) {
                    callback.onError((Exception) result);
                } else {
                    callback.onSuccess(result);
                }
            }
        };
    }
}
