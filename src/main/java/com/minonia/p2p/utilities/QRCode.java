/*
 * Holds a peer's connection details and converts them to and from a comma-separated text form: OS
 * code, peer name, port, secret, pairing code and a pipe-separated endpoint list. The parsing
 * constructor fills each field by position, with missing ones left empty or zero, and takes the
 * primary endpoint from the list's first entry. toString writes the fields back in the same order,
 * with the primary endpoint first.
 */
package com.minonia.p2p.utilities;

public class QRCode {

    private final Os os;
    private final String peerName;
    private final int port;
    private final String secret;
    private final String pairingCode;
    private final String endpoints; //separated by |
    private final String primaryEndpoint;

    public enum Os {
        unknown, ios, android, blackberry, windows
    }

    public QRCode(Os os, String peerName, int port, String secret, String pairingCode, String endpoints, String primaryEndpoint) {
        this.os = os;
        this.peerName = peerName;
        this.port = port;
        this.secret = secret;
        this.pairingCode = pairingCode;
        this.endpoints = endpoints;
        this.primaryEndpoint = primaryEndpoint;
    }

    public QRCode(String qrCode) {
        //i,device-name,random-port,random-secret,reserved‐for‐future‐use,192.168.11.3:43456|10.0.0.210:54213|[fd07:b51a:cc66:f0::]:12345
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
        // Integer.valueOf throws NumberFormatException when the third part is not a decimal
        // number, so such input fails construction.
        this.port = (parts.length > 2 ? Integer.valueOf(parts[2]) : 0);
        this.secret = (parts.length > 3 ? parts[3] : "");
        this.pairingCode = (parts.length > 4 ? parts[4] : "");
        this.endpoints = (parts.length > 5 ? parts[5] : "");
        this.primaryEndpoint = parsePrimary();
    }

    String parsePrimary() {
        //use the first endpoint in the list as the primary one
        String primary = null;
        if (endpoints.length() > 0) {
            int sep = endpoints.indexOf("|");
            if (sep > 0) {
                primary = endpoints.substring(0, sep);
            }
        }
        return primary;
    }

    @Override
    public String toString() {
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
                // Os.unknown writes an empty code, which the parsing constructor reads back as
                // unknown because it matches no letter.
                osStr = "";
                break;
        }

        //i,device-name,random-port,random-secret,reserved‐for‐future‐use,192.168.11.3:43456|10.0.0.210:54213|[fd07:b51a:cc66:f0::]:12345
        return String.format("%s,%s,%d,%s,%s,%s", osStr, peerName, port, secret, pairingCode, buildEndpoints());
    }

    String buildEndpoints() {
        String result = endpoints;
        if (primaryEndpoint != null && primaryEndpoint.length() > 0) {
            // Skips the primary's length plus one separator in endpoints, so a primary parsed from
            // the list reproduces the original string unchanged.
            int shift = primaryEndpoint.length();
            result = primaryEndpoint + "|" + endpoints.substring(shift + 1);
        }
        return result;
    }

    public Os getOs() {
        return os;
    }

    public String getPeerName() {
        return peerName;
    }

    public int getPort() {
        return port;
    }

    public String getSecret() {
        return secret;
    }

    public String getEndpoints() {
        return endpoints;
    }

    public String getPairingCode() {
        return pairingCode;
    }

    public String getPrimaryEndpoint() {
        return primaryEndpoint;
    }

}
