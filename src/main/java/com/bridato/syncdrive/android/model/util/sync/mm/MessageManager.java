package com.bridato.syncdrive.android.model.util.sync.mm;

import com.bridato.lcc.mm.model.MessagesCounts;
import com.minonia.mct.sdk.content.extraction.messages.MessageType;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The user's messages and call logs in the cloud message store: how many of each kind are backed
 * up. Blocks on the server, so it is called off the UI thread.
 */
@Singleton
public class MessageManager {

    private final ServerMessageStore serverMessageStore;

    @Inject
    public MessageManager(ServerMessageStore serverMessageStore) {
        this.serverMessageStore = serverMessageStore;
    }

    /**
     * The counts of the SMS, MMS and call logs backed up so far.
     */
    public MessagesCounts getMessagesCounts() {
        long now = System.currentTimeMillis();
        int sms = serverMessageStore.getCount(MessageType.SMS, 0L, now);
        int mms = serverMessageStore.getCount(MessageType.MMS, 0L, now);
        int calls = serverMessageStore.getCount(MessageType.CALL, 0L, now);
        MessagesCounts counts = new MessagesCounts();
        counts.setSmsCount(Integer.valueOf(sms));
        counts.setMmsCount(Integer.valueOf(mms));
        counts.setCallsCount(Integer.valueOf(calls));
        counts.setTotalCount(Integer.valueOf(sms + mms + calls));
        return counts;
    }
}
