package com.minonia.cloudsdk.utils;

/**
 * Data used to build a thumbnail URL. Fields are public and not final, so they can change after
 * the tag is attached to a request.
 */
public class ThumbnailCacheManager$ThumbnailRequestTag {

        public ThumbnailCacheManager$MediaType mMediaType;
        public boolean mForPicture;
        public String mContentToken;
        public long mItemId;
        public String mUri;
        public String mLocalFilePath;
        public String mOrientation;

        /**
         * When loading the thumbnail set the data here, this will be used to get the thumbnail url.
         * 
         * @param mediaType type of the media
         * @param contentToken content token
         * @param publishUrl uri of the item
         * @param localFilePath local file path
         */
        public ThumbnailCacheManager$ThumbnailRequestTag(ThumbnailCacheManager$MediaType mediaType,
                String contentToken,
                String publishUrl,
                String localFilePath) {
            mMediaType = mediaType;
            mContentToken = contentToken;
            // The publish URL is stored as mUri.
            mUri = publishUrl;
            mLocalFilePath = localFilePath;
        }

        /**
         * Full form. The four-argument constructor leaves mItemId at 0, mForPicture false and
         * mOrientation null, so readers must treat those values as unset.
         */
        public ThumbnailCacheManager$ThumbnailRequestTag(ThumbnailCacheManager$MediaType mediaType,
                                   String contentToken,
                                   String publishUrl,
                                   long itemId,
                                   boolean forPicture,
                                   String orientation,
                                   String localFilePath
                                   ) {
            mMediaType = mediaType;
            mContentToken = contentToken;
            mUri = publishUrl;
            mItemId = itemId;
            mForPicture = forPicture;
            mOrientation = orientation;
            mLocalFilePath = localFilePath;
        }

    }
