/*
 * Extends the peer code format with an optional extra field placed before the endpoint list, and
 * accepts both the six-field and seven-field forms. The class keeps its own copies of every field
 * and parses the string again after the base constructor runs. Each getter is overridden to return
 * these copies, because the base fields can hold different values for seven-field input. toString
 * writes the seven-field form only when extra is non-empty.
 */
package com.minonia.p2p.utilities;

import android.text.TextUtils;

@Deprecated
public class QRCodeP2P extends QRCode {

    private final Os os;
    private final String peerName;
    private final int port;
    private final String secret;

    private final String pairingCode;

    private final String endpoints; //separated by |
    private final String primaryEndpoint;

    private String extra;

    public QRCodeP2P(Os os, String peerName, int port, String secret, String pairingCode, String endpoints, String extra, String primaryEndpoint) {
        super(os, peerName, port, secret, pairingCode, endpoints, primaryEndpoint);
        this.os = os;
        this.peerName = peerName;
        this.port = port;
        this.secret = secret;
        this.pairingCode = pairingCode;
        this.endpoints = endpoints;
        this.extra = extra;
        this.primaryEndpoint = primaryEndpoint;
    }

    public QRCodeP2P(String qrCode) {
        // The base constructor parses the same string but takes part six as endpoints, which is
        // the extra in the seven-field form. Its parsePrimary call dispatches here while this
        // class's endpoints is still null.
        super(qrCode);
        String parts[] = qrCode.split(",");
        Os os = Os.unknown;
        if (0 < parts.length) {
            String systemType = parts[0];
            if (0 == systemType.compareToIgnoreCase("i")) {
                os = Os.ios;
            } else if (0 == systemType.compareToIgnoreCase("a")) {
                os = Os.android;
            } else if (0 == systemType.compareToIgnoreCase("b")) {
                os = Os.blackberry;
            } else if (0 == systemType.compareToIgnoreCase("w")) {
                os = Os.windows;
            }
        }

        this.os = os;
        this.peerName = (parts.length > 1 ? parts[1] : "");
        this.port = (parts.length > 2 ? Integer.valueOf(parts[2]) : 0);
        this.secret = (parts.length > 3 ? parts[3] : "");
        this.pairingCode = (parts.length > 4 ? parts[4] : "");
        if (parts.length == 6) {
            this.endpoints = parts[5];
            this.extra = "";
        } else {
            this.extra = (parts.length > 5 ? parts[5] : "");
            this.endpoints = (parts.length > 6 ? parts[6] : "");
        }
        this.primaryEndpoint = parsePrimary();
    }

    @Override
    final String parsePrimary() {
        //use the first endpoint in the list as the primary one
        String primary = null;
        // The null check covers the call from the base constructor, which runs before endpoints is
        // assigned. That call returns null for the base copy of the primary endpoint.
        if (endpoints != null && endpoints.length() > 0) {
            int sep = endpoints.indexOf("|");
            if (sep > 0) {
                primary = endpoints.substring(0, sep);
            } else if (sep < 0) {
                primary = endpoints;
            }
        }
        return primary;
    }

    @Override
    public String toString() {
        // TextUtils.isEmpty is true for null or empty, so in both cases the extra field and its
        // comma are omitted.
        if (TextUtils.isEmpty(extra)) {
            //i,device-name,random-port,random-secret,pairing-code,
            // 192.168.11.3:43456|10.0.0.210:54213|[fd07:b51a:cc66:f0::]:12345
            return String.format("%s,%s,%d,%s,%s,%s",
                    toCode(os), peerName, port, secret, pairingCode, buildEndpoints());
        } else {
            //i,device-name,random-port,random-secret,pairing-code,s,
            // 192.168.11.3:43456|10.0.0.210:54213|[fd07:b51a:cc66:f0::]:12345
            return String.format("%s,%s,%d,%s,%s,%s,%s",
                    toCode(os), peerName, port, secret, pairingCode, extra, buildEndpoints());
        }
    }

    @Override
    final String buildEndpoints() {
        String result = endpoints;
        if (primaryEndpoint != null && primaryEndpoint.length() > 0) {
            int shift = primaryEndpoint.length();
            result = shift < endpoints.length()
                    ? primaryEndpoint + "|" + endpoints.substring(shift + 1) : primaryEndpoint;
        }
        return result;
    }

    private static String toCode(Os os) {
        String osStr;
        switch (os) {
            case ios:
                osStr = "i";
                break;
            case android:
                osStr = "a";
                break;
            case blackberry:
                osStr = "b";
                break;
            case windows:
                osStr = "w";
                break;
            default:
                osStr = "";
                break;
        }
        return osStr;
    }

    @Override
    public final Os getOs() {
        return os;
    }

    @Override
    public final String getPeerName() {
        return peerName;
    }

    @Override
    public final int getPort() {
        return port;
    }

    @Override
    public final String getSecret() {
        return secret;
    }

    @Override
    public final String getEndpoints() {
        return endpoints;
    }

    @Override
    public final String getPairingCode() {
        return pairingCode;
    }

    @Override
    public final String getPrimaryEndpoint() {
        return primaryEndpoint;
    }

    public final String getExtra() {
        return extra;
    }

}
