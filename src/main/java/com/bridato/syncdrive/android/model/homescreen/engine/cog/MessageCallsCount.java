package com.bridato.syncdrive.android.model.homescreen.engine.cog;

/**
 * Number of backed-up calls and messages (SMS and MMS together) in one time interval.
 */
public class MessageCallsCount {

    private int callsCount;

    private int messagesCount;

    public final int getCallsCount() {
        return callsCount;
    }

    public final int getMessagesCount() {
        return messagesCount;
    }

    final void addCalls(int count) {
        callsCount += count;
    }

    final void addMessages(int count) {
        messagesCount += count;
    }
}
