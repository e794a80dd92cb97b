/*
 * Classifies a file as "SONG", "PICTURE", "MOVIE" or "DOCUMENT" from its MIME type or its
 * extension, and maps extensions to MIME types. MIME checks use prefixes or fixed lists. Picture
 * and video extensions also come from fixed lists. Audio and document extensions are read from the
 * ApiConfigManager as comma-separated strings, but only after its last config change type is
 * CARRIER_AND_CLIENT or CLIENT. Until then, the audio and document extension checks return false,
 * and loading is tried again on each call. The extension-to-MIME table is built separately, on the
 * first getMimeType call.
 */
package com.minonia.cloudsdk.utils;

import com.minonia.cloudsdk.impl.configuration.ApiConfigManager;
import com.minonia.cloudsdk.impl.configuration.ApiConfigUpdater;

import java.util.HashMap;
import java.util.Map;

public class TypeRecognized {

    /**
     * Matched exactly by isDocument, so a MIME type with parameters such as "text/plain;
     * charset=utf-8" matches no entry.
     */
    private final String[] documentMimeTypes = {
            "text/css", "text/html", "text/plain", "text/richtext", "text/rtf", "text/sgml",
            "text/tab-separated-values", "text/vnd.sun.j2me.app-descriptor", "text/x-setext",
            "text/xml",
            "application/excel",
            "application/msword",
            "application/pdf",
            "application/zip",
            "application/rtf",
            "application/vnd.ms-excel xlc",
            "application/vnd.ms-powerpoint",
            "application/vnd.ms-excel",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation"
    };

    /**
     * Prefix tests: for example "image/png" counts as a picture, and any "video/..." type counts
     * as video whatever its subtype.
     */
    private final static String imageMimeTypeStartsWith = "image/";
    private final static String audioMimeTypeStartsWith = "audio/";
    private final static String videoMimeTypeStartsWith = "video/";

    /**
     * A narrower exact-match list than the "video/" prefix, so "video/webm" passes isVideo but
     * fails isVideoSupportedByAndroid.
     */
    private final String[] videoSupportedMimeTypes = {
            "video/mp4", "video/3gpp2" , "video/3gpp"
    };

    /**
     * Extensions are compared case-insensitively and without a leading dot, so "JPG" matches but
     * ".jpg" does not.
     */
    private final String[] pictureExtentions = {
            "jpeg", "jpg", "gif", "png", "bmp"
    };

    /**
     * Stays null until initIfNeeded succeeds, which is why isAudioByExtension calls initIfNeeded
     * before iterating over it.
     */
    private String[] audioExtentions;
    private final String[] videoExtentions = {
            "mov", "mp4", "mpeg", "mpg", "wmv", "3gp", "flv", "asf", "3g2", "avi"
    };

    /**
     * Filled from the config together with audioExtentions, and likewise null before that.
     */
    private String[] documentExtentions;

    /**
     * Holds the extension-to-MIME table; getExtensionMap fills it on first use.
     */
    private Map<String, String> mExtensionToMimeType;

    private final ApiConfigManager mApiConfigManager;
    /**
     * mIsCreated tracks the extension table and mInitialised tracks the config-driven lists; the
     * two are set independently.
     */
    private boolean mIsCreated = false;
    private boolean mInitialised = false;

    public TypeRecognized(ApiConfigManager apiConfigManager) {
        mApiConfigManager = apiConfigManager;
    }

    /**
     * Once it has returned true it always returns true, so a later config change is not picked up.
     * The split entries are not trimmed: a config string of "mp3,aac" gives {"mp3", "aac"}, while
     * "mp3, aac" keeps the space in " aac".
     */
    private boolean initIfNeeded() {
        if (mInitialised) {
            return mInitialised;
        }

        if (mApiConfigManager.getLastConfigChangedType() == ApiConfigUpdater.ConfigChangedType.CARRIER_AND_CLIENT
                || mApiConfigManager.getLastConfigChangedType() == ApiConfigUpdater.ConfigChangedType.CLIENT) {
            audioExtentions = mApiConfigManager.getAudioFileExtensions().split(",");
            documentExtentions = mApiConfigManager.getDocumentFileExtensions().split(",");
            mInitialised = true;
        }

        return mInitialised;
    }

    public boolean isPicture(String mimeType) {
        if (mimeType == null) {
            return false;
        }
        return mimeType.startsWith(imageMimeTypeStartsWith);
    }

    public boolean isAudio(String mimeType) {
        if (mimeType == null) {
            return false;
        }
        // "application/ogg" is counted as audio in addition to every "audio/" type.
        return mimeType.startsWith(audioMimeTypeStartsWith) || mimeType.equals("application/ogg");
    }

    public boolean isVideo(String mimeType) {
        if (mimeType == null) {
            return false;
        }
        return mimeType.startsWith(videoMimeTypeStartsWith);
    }

    /**
     * Null or any unlisted type returns false.
     */
    public boolean isDocument(String mimeType) {

        if (mimeType != null) {
            for (String m : documentMimeTypes) {
                if (mimeType.equals(m)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isVideoSupportedByAndroid(String mimeType) {
        if (mimeType != null) {
            for (String type : videoSupportedMimeTypes) {
                if (mimeType.equals(type)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isPictureByExtension(String extension) {

        if (extension != null) {
            for (String ext : pictureExtentions) {
                if (extension.equalsIgnoreCase(ext)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isAudioByExtension(String extension) {

        // Short-circuits, so a null extension never triggers loading from the config.
        if (extension != null && initIfNeeded()) {
            for (String ext : audioExtentions) {
                if (extension.equalsIgnoreCase(ext)) {
                    return true;
                }
            }
        }

        return false;
    }

    public boolean isVideoByExtension(String extension) {

        if (extension != null) {
            for (String ext : videoExtentions) {
                if (extension.equalsIgnoreCase(ext)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isDocumentByExtension(String extension) {

        // Returns false while the config lists are not loaded, even for extensions such as "pdf".
        if (extension != null && initIfNeeded()) {
            for (String ext : documentExtentions) {
                if (extension.equalsIgnoreCase(ext)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The order decides ties: any MIME match wins over the extension, and audio is tried before
     * picture. For example, ("application/octet-stream", "mp4") matches no MIME list, then falls
     * through the audio and picture extension checks (unless the config lists "mp4" as audio) and
     * returns "MOVIE". Video is reported as "MOVIE", not "VIDEO".
     */
    public String recognizeType(String mimeType, String extension) {

        if (isAudio(mimeType)) {
            return "SONG";
        }
        else if (isPicture(mimeType)) {
            return "PICTURE";
        }
        else if (isVideo(mimeType)) {
            return "MOVIE";
        }
        else if (isDocument(mimeType)) {
            return "DOCUMENT";
        }

        // Reached only when the MIME type matched nothing, including when it is null. This step
        // may be the first to load the config-driven lists.
        if (isAudioByExtension(extension)) {
            return "SONG";
        }
        else if (isPictureByExtension(extension)) {
            return "PICTURE";
        }
        else if (isVideoByExtension(extension)) {
            return "MOVIE";
        }
        else if (isDocumentByExtension(extension)) {
            return "DOCUMENT";
        }
        // Both inputs unrecognised, or both null.
        return null;
    }

    /**
     * Fills the extension to mime type table.
     */
    private void initMimeTypes() {
        // The table is separate from the recognition lists above. For example, "mov" is a video
        // extension here but has no entry, so getMimeType("mov") returns null.
        mExtensionToMimeType = new HashMap<String, String>();
        addType("pdf", "application/pdf");
        addType("rar", "application/rar");
        addType("rdf", "application/rdf+xml");
        addType("rss", "application/rss+xml");
        addType("zip", "application/zip");
        addType("doc", "application/msword");
        addType("dot", "application/msword");
        addType("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        addType("dotx", "application/vnd.openxmlformats-officedocument.wordprocessingml.template");
        addType("xls", "application/vnd.ms-excel");
        addType("xlt", "application/vnd.ms-excel");
        addType("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        addType("xltx", "application/vnd.openxmlformats-officedocument.spreadsheetml.template");
        addType("ppt", "application/vnd.ms-powerpoint");
        addType("pot", "application/vnd.ms-powerpoint");
        addType("pps", "application/vnd.ms-powerpoint");
        addType("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
        addType("potx", "application/vnd.openxmlformats-officedocument.presentationml.template");
        addType("ppsx", "application/vnd.openxmlformats-officedocument.presentationml.slideshow");
        addType("ps", "application/postscript");
        addType("xhtml", "application/xhtml+xml");
        addType("xmf", "audio/midi");
        addType("mxmf", "audio/mobile-xmf");
        addType("mpga", "audio/mpeg");
        addType("mpega", "audio/mpeg");
        addType("mp2", "audio/mpeg");
        addType("mp3", "audio/mpeg");
        addType("m4a", "audio/mpeg");
        addType("wav", "audio/x-wav");
        addType("bmp", "image/bmp");
        addType("gif", "image/gif");
        addType("jpeg", "image/jpeg");
        addType("jpg", "image/jpeg");
        addType("jpe", "image/jpeg");
        addType("png", "image/png");
        addType("csv", "text/comma-separated-values");
        addType("css", "text/css");
        addType("htm", "text/html");
        addType("html", "text/html");
        addType("323", "text/h323");
        addType("uls", "text/iuls");
        addType("txt", "text/plain");
        addType("asc", "text/plain");
        addType("text", "text/plain");
        addType("diff", "text/plain");
        addType("po", "text/plain");
        addType("rtx", "text/richtext");
        addType("rtf", "text/rtf");
        addType("phps", "text/text");
        addType("tsv", "text/tab-separated-values");
        addType("xml", "text/xml");
        addType("cls", "text/x-tex");
        addType("vcs", "text/x-vcalendar");
        addType("vcf", "text/x-vcard");
        addType("3g2", "video/3gpp");
        addType("dv", "video/dv");
        addType("m4v", "video/m4v");
        addType("mpeg", "video/mpeg");
        addType("mpg", "video/mpeg");
        addType("mpe", "video/mpeg");
        addType("mp4", "video/mp4");
        addType("wm", "video/x-ms-wm");
        addType("wmv", "video/x-ms-wmv");
        addType("wmx", "video/x-ms-wmx");
        addType("wvx", "video/x-ms-wvx");
        addType("avi", "video/x-msvideo");
        addType("wpd","application/wordperfect");
        addType("wps", "application/vnd.ms-works");
        addType("wpt", "application/octet-stream");
    }

    private void addType(final String extension, final String type) {
        mExtensionToMimeType.put(extension, type);
    }

    /**
     * Builds the table on the first call only; later calls return the same map.
     */
    private Map<String, String> getExtensionMap() {
        if (!mIsCreated) {
            initMimeTypes();
            mIsCreated = true;
        }
        return mExtensionToMimeType;
    }

    /**
     * The lookup is exact and case-sensitive: "pdf" gives "application/pdf", while "PDF", an
     * unknown extension or null gives null.
     */
    public String getMimeType(String extension) {
        return getExtensionMap().containsKey(extension) == false ? null : getExtensionMap()
                .get(extension);
    }
}
