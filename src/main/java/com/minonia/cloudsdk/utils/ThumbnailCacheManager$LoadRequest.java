package com.minonia.cloudsdk.utils;

/**
 * Describes one thumbnail load. getKey is the key as given, and getHashedKey is the form used for
 * cached file names.
 */
public interface ThumbnailCacheManager$LoadRequest {
        public Object getTag();

        public Object getExtra(String name);

        public void setTag(Object tag);

        /**
         * Named extras are stored apart from the unnamed tag that setTag(Object) sets.
         */
        public void putExtra(String name, Object extra);

        /**
         * The object the loaded thumbnail is meant for (for example a weak reference to its view);
         * null when none was set.
         */
        public Object getTarget();

        public String getKey();

        public String getHashedKey();

        public boolean getToIgnore();

        public void setToIgnore(boolean toIgnorePar);

        public boolean getForeground();

        public void setForeground(boolean isForegroundPar);

        public void setSubmitTimeStamp(long timeStamp);

        public void setToScaleIfHaveCachedBitmap(boolean scale);

        /**
         * Sets the average velocity during captured scrolling.
         * 
         * @param velocity for prioritizing
         */
        public void setVelocity(float velocity);

        /**
         * To load the original(non cached) resolution image
         * @param loadOriginal load original
         */
        public void setLoadOriginal(boolean loadOriginal);
    }
