/*
 * A plain holder for four per-type message counts, each a nullable Integer that stays null until
 * it is set; the class does no checking or arithmetic of its own.
 */
package com.bridato.lcc.mm.model;

/**
 * How many SMS, MMS and call log entries the user has stored, and their total.
 */
public class MessagesCounts extends MMObject {

    protected Integer smsCount;
    protected Integer mmsCount;
    protected Integer callsCount;
    /**
     * Stored as its own field and never computed from the other three, so it can differ from their
     * sum if the values set do.
     */
    protected Integer totalCount;

    public MessagesCounts() {
        _className = "MessagesCounts";
    }

    public Integer getSmsCount() {
        return smsCount;
    }

    public void setSmsCount(Integer value) {
        this.smsCount = value;
    }

    public Integer getMmsCount() {
        return mmsCount;
    }

    public void setMmsCount(Integer value) {
        this.mmsCount = value;
    }

    public Integer getCallsCount() {
        return callsCount;
    }

    public void setCallsCount(Integer value) {
        this.callsCount = value;
    }

    public Integer getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(Integer value) {
        this.totalCount = value;
    }
}
