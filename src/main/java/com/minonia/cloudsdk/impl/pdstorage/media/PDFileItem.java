package com.minonia.cloudsdk.impl.pdstorage.media;

import com.minonia.cloudsdk.api.EPDItemType;
import com.minonia.cloudsdk.api.pdstorage.media.IPDAlternateContent;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileKey;
import com.minonia.cloudsdk.impl.api.PDKey;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model.Link;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A file item identified by an IPDFileKey. Its size, paths, checksum, mime type, alternate
 * contents and hidden flag are kept on the item, not on the key.
 */
public class PDFileItem extends PDMediaItem<IPDFileKey> implements IPDFileItem {

    /**
     * Used when the caller gives no size, so getSize() returns -1 rather than 0 for an unknown
     * length.
     */
    private static final long SIZE_UNKNOWN = -1;
    private long mSize;
    private String mLocalPath;
    /**
     * Transient, so the stream is not serialized and is null on a deserialized item until it is
     * set again.
     */
    private transient InputStream mInputStream;
    private String mRemotePath;
    private String mChecksum;
    private String mMimeType;
    private List<IPDAlternateContent> mAlternateContents;
    private boolean mIsHidden;
    private String mLocalURL;

    /**
     * An {@link IPDFileItem} is described with an {@link IPDFileKey} object instance
     */
    public PDFileItem(IPDFileKey pdpfkey) {
        super(pdpfkey);
        // The local path is copied from the key once, so later changes to the key's path are not
        // seen here.
        mLocalPath = pdpfkey.getPath();
    }

    /**
     * Initialize an {@link IPDFileItem} with the name and media type specified, where the data will be retrieved
     *
     * @param name
     * @param localPath path inside the sandbox where the file data will be retrieved from
     * @param type
     * @param size
     */
    public PDFileItem(String name, String localPath, EPDItemType type, long size) {
        super(new PDFileKey(name,localPath));

        mSize = size;
        mLocalPath = localPath;
    }

    /**
     * Initialize an {@link IPDFileItem} with the name of the file.
     *
     * @param name
     */
    public PDFileItem(String name) {
        this(name, null, EPDItemType.FILE, SIZE_UNKNOWN);
    }

    /**
     * Initialize an {@link IPDFileItem} with the name and path on the device to retrieve the related data
     *
     * @param name
     * @param localPath
     */
    public PDFileItem(String name, String localPath) {
        this(name, localPath, EPDItemType.FILE, SIZE_UNKNOWN);
    }

    /**
     * Initialize an {@link IPDFileItem} with the file and its mime type specified in order to build the related instance
     *
     * @param f
     * @param mimeType
     */
    public PDFileItem(File f, String mimeType) {
        // The name is null and the size is taken from File.length() now, which is 0 for a missing
        // file. Later growth of the file is not tracked.
        this(null, f.getAbsolutePath(), EPDItemType.FILE, f.length());
        mMimeType = mimeType;
    }

    @Override
    public String getLocalPath() {
        return mLocalPath;
    }

    @Override
    public long getSize() {
        return mSize;
    }

    public void setSize(long size) {
        mSize = size;
    }

    @Override
    public String toString() {
        return String.format("<FILE> %s size=%d", super.toString(), mSize);
    }

    /**
     *
     * @return the content token of the file
     */
    @Override
    public String getContentToken() {
        return mKey.getContentToken();
    }

    /**
     * Set the content token of the file
     * @param token
     */
    public void setContentToken(String token) {
        ((PDKey)mKey).setContentToken(token);
    }

    /**
     *
     * @return the {@link InputStream} associated to the file
     */
    @Override
    public InputStream getInputStream() {
        return mInputStream;
    }

    /**
     * Set the {@link InputStream} associated to the file
     * @param inputStream
     */
    public void setInputStream(InputStream inputStream) {
        mInputStream = inputStream;
    }

    @Override
    public String getChecksum() {
        return mChecksum;
    }

    public void setChecksum(String checksum) {
        mChecksum = checksum;
    }

    @Override
    public String getRemotePath() {
        return mRemotePath;
    }

    public void setLocalPath(String localPath) {
        mLocalPath = localPath;
    }

    public void setRemotePath(String remotePath) {
        mRemotePath = remotePath;
    }

    public void setMimeType(String mimeType) {
        mMimeType = mimeType;
    }

    public String getMimeType() {
        return mMimeType;
    }

    public void addAlternateContent(IPDAlternateContent alternateContent) {
        // The list is created on the first add, so getAlternateContents() returns null for an item
        // with none.
        if (mAlternateContents == null) {
            mAlternateContents = new ArrayList<IPDAlternateContent>();
        }

        mAlternateContents.add(alternateContent);
    }

    @Override
    public List<IPDAlternateContent> getAlternateContents() {
        // Returns the item's own list, not a copy, or null if nothing was added.
        return mAlternateContents;
    }

    /**
     * Set the alternate content to be associate to the current file
     * @param links
     */
    public void setAlternateContent(List<Link> links) {
        // Null input is ignored. Matching links are appended to any existing ones, so calling this
        // twice adds duplicates.
        if (links != null) {
            for (Link link : links) {
                if ("content.alternate".equals(link.rel)) {
                    addAlternateContent(new PDAlternateContent(link.width, link.height, link.mimeType, link.size, link.value, getRepository()));
                }
            }
        }
    }

    public boolean isHidden() {
        return mIsHidden;
    }

    public void setHidden(boolean isHidden) {
        mIsHidden = isHidden;
    }

}
