package com.minonia.cloudsdk.impl.pdstorage.cloudshare;

import com.minonia.cloudsdk.CloudTestSetup;

/**
 * Test helper (not a test) for the share and object-store tests: the signed-in CloudSDK of
 * {@link CloudTestSetup}, whose configuration gives the share (/cs/) and object-store (/osg/)
 * addresses with the trailing "/" that the service configurations drop.
 */
public final class ShareTestSetup {

    public static final String CS_TYPE = "application/vnd.bridato.cloud.share-1.0+xml";
    public static final String CS_NS = "http://cloud.share.bridato.com/ns/1.0";
    public static final String OSG_TYPE = "application/vnd.bridato.object-1.0+json";

    private ShareTestSetup() {
    }

    /** A CloudSDK signed in against a loopback server; the caller closes it. */
    public static CloudTestSetup signIn() throws Exception {
        CloudTestSetup cloud = new CloudTestSetup();
        cloud.server.route("GET /config/acme", 200, "application/xml",
                "<sncConfig version=\"1\"><handsetConfig>" + cloud.server.url("/config/client")
                        + "</handsetConfig><services>" + service(cloud, "atp", "/latp") + service(cloud, "dv", "/dv/")
                        + service(cloud, "osg", "/osg/") + service(cloud, "cs", "/cs/")
                        + service(cloud, "dvext", "/dvext/") + service(cloud, "mm", "/mm/")
                        + service(cloud, "media", "/media/") + service(cloud, "msg", "/msg/") + "</services></sncConfig>");
        cloud.signIn();
        return cloud;
    }

    private static String service(CloudTestSetup cloud, String name, String path) {
        return "<service name=\"" + name + "\">" + cloud.server.url(path) + "</service>";
    }
}
