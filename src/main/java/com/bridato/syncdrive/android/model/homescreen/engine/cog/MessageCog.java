package com.bridato.syncdrive.android.model.homescreen.engine.cog;

import android.content.Context;

import com.bridato.syncdrive.android.model.homescreen.engine.DataSet;
import com.bridato.syncdrive.android.model.homescreen.engine.TimeInterval;
import com.bridato.syncdrive.android.model.homescreen.engine.Utils;
import com.bridato.syncdrive.android.model.util.sync.mm.ServerMessageStore;
import com.minonia.mct.sdk.content.extraction.messages.MessageType;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Counts the calls and messages backed up to the server in each time interval, for the types the
 * data set shows.
 */
public class MessageCog extends Cog {

    static final String TAG = "Homescreen." + MessageCog.class.getSimpleName();

    final DataSet dataSet;

    final ServerMessageStore messageStore;

    /**
     * One entry per interval passed to loadCounts.
     */
    final Map<TimeInterval, MessageCallsCount> countsByInterval = new HashMap<TimeInterval, MessageCallsCount>();

    public MessageCog(Context context, DataSet dataSet, ServerMessageStore messageStore, Log log) {
        super(context, null, null, log);
        this.dataSet = dataSet;
        this.messageStore = messageStore;
    }

    /**
     * CALL when the data set has calls; SMS and MMS when it has messages.
     */
    public final List<MessageType> getMessageTypes() {
        List<MessageType> types = new ArrayList<MessageType>();
        if (dataSet.hasCalls()) {
            types.add(MessageType.CALL);
        }
        if (dataSet.hasMessages()) {
            types.add(MessageType.SMS);
            types.add(MessageType.MMS);
        }
        return types;
    }

    /**
     * Counts each type between the interval start (exclusive) and now (inclusive).
     */
    public final void loadCounts(TimeInterval interval, List<MessageType> messageTypes) {
        Calendar[] range = Utils.getIntervalRange(interval);
        long since = range[0].getTimeInMillis();
        long until = range[1].getTimeInMillis();
        MessageCallsCount counts = new MessageCallsCount();
        for (MessageType type : messageTypes) {
            int count = messageStore.getCount(type, since, until);
            if (type == MessageType.CALL) {
                counts.addCalls(count);
            } else {
                counts.addMessages(count);
            }
        }
        countsByInterval.put(interval, counts);
    }
}
