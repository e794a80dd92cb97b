package com.minonia.p2p.containers.datacollector;

/**
 * The network record of a data collection: how the phones were linked ("link_type": qr, manual,
 * cloud ...) and the Wi-Fi link's "ssid", "link_speed" and "channel_width".
 */
public class Network extends Section {
}
