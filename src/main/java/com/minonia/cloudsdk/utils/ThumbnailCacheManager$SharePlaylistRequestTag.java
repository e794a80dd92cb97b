package com.minonia.cloudsdk.utils;

/**
 * Tag for a share playlist load, used to build the content URL. All fields are final and are set
 * only by the constructor, which accepts nulls.
 */
public class ThumbnailCacheManager$SharePlaylistRequestTag {

        public final String mShareUid;
        public final String mServer;
        public final String mShareLocation;

        /**
         * When loading the share playlist set the data here, this will be used
         * to get the content url
         * @param shareUid An id of a shared album
         * @param server A server which was using for this time
         * @param shareLocation share location
         */
        public ThumbnailCacheManager$SharePlaylistRequestTag(String shareUid, String server, String shareLocation) {
            mShareUid = shareUid;
            mServer = server;
            mShareLocation = shareLocation;
        }
    }
