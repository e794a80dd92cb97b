package com.minonia.p2p.containers.datacollector;

/**
 * The device record of a data collection: operating system, its version, the maker and the model.
 */
public class Device extends Section {
}
