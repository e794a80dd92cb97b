package com.minonia.p2p.containers.datacollector;

/**
 * The account record of a data collection: the subscriber's identifiers ("imei", "msisdn",
 * "iccid", "imsi"). The peer blanks "imei" before it shares the collection outside compatibility
 * mode.
 */
public class Account extends Section {
}
