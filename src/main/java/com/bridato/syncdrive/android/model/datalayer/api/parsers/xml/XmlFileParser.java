/*
 * Adapts the CloudSDK's file-XML parser to the app. parse checks that the SDK exists and runs the
 * SDK parser over the stream given at construction. It then copies each SDK file node, field by
 * field, into a new app FileNode. The returned list is newly built on each call, so a caller can
 * change it without touching the SDK parser's own list.
 */
package com.bridato.syncdrive.android.model.datalayer.api.parsers.xml;

import com.bridato.syncdrive.android.model.datalayer.api.dv.user.repo.FileNode;
import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.impl.api.CloudSDKShareObjectImpl;
import com.minonia.cloudsdk.impl.api.ICloudSDKShareObject;
import com.minonia.cloudsdk.impl.configuration.ApiConfigManager;
import com.minonia.cloudsdk.impl.configuration.CloudSDKConfigurationManager;
import com.minonia.cloudsdk.utils.TypeRecognized;
import com.minonia.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the file nodes of one vault XML reply with the CloudSDK's file parser and gives them as
 * the app's file nodes.
 */
public class XmlFileParser {

    private final Log log;
    /**
     * Handed unchanged to the SDK parser; no code in this class reads or closes it.
     */
    private final InputStream inputStream;

    XmlFileParser(Log log, InputStream inputStream) {
        this.log = log;
        this.inputStream = inputStream;
    }

    /**
     * @return the files of the reply, in document order; empty when it holds none
     */
    public List<FileNode> parse() throws IOException, XmlPullParserException {
        ICloudSDKShareObject shareObject = CloudSDKShareObjectImpl.getInstance();
        // Without the SDK there is no converter or configuration to parse with. This is reported
        // as an IOException, which parse already declares, rather than as a separate exception
        // type.
        if (CloudSDK.getInstance() == null || shareObject == null) {
            throw new IOException("CloudSDK is not created");
        }
        ApiConfigManager config = ((CloudSDKConfigurationManager) CloudSDK.getInstance().getConfigurationManager())
                .getApiConfigManager();
        // A new TypeRecognized is built from the same configuration on every call and passed to
        // the SDK parser together with the stream.
        List<com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.FileNode> parsed =
                new com.minonia.cloudsdk.impl.pdstorage.media.dv.user.xml.XmlFileParser(shareObject.getConverter(), log,
                        config, new TypeRecognized(config), inputStream).parse();
        List<FileNode> nodes = new ArrayList<FileNode>();
        // A null result from the SDK parser yields an empty list, never null.
        if (parsed != null) {
            for (com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.FileNode source : parsed) {
                nodes.add(toModel(source));
            }
        }
        return nodes;
    }

    /**
     * Builds one new node per source and copies each field this method names. Fields of FileNode
     * that are not set here keep the values a new FileNode starts with.
     */
    private static FileNode toModel(com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.FileNode source) {
        FileNode node = new FileNode();
        node.setName(source.getName());
        node.setParentPath(source.getParentPath());
        node.setSize(source.getSize());
        node.setChecksum(source.getChecksum());
        node.setContentToken(source.getContentToken());
        node.setExtension(source.getExtension());
        node.setId(source.getId());
        node.setCid(source.getCid());
        node.setLastModified(source.getLastModified());
        node.setCaptureDate(source.getCaptureDate());
        node.setRepository(source.getRepository());
        node.setTimelineDate(source.getTimelineDate());
        node.setMimeType(source.getMimeType());
        node.setAlbum(source.getAlbum());
        node.setWidth(source.getWidth());
        node.setHeight(source.getHeight());
        node.setArtist(source.getArtist());
        node.setTitle(source.getTitle());
        node.setTrack(source.getTrack());
        node.setGenre(source.getGenre());
        node.setDuration(source.getDuration());
        node.setFavorite(source.isFavorite());
        node.setShare(source.isShare());
        node.setContentPermissions(source.getContentPermissions());
        node.setContentPermissionsDetail(source.getContentPermissionsDetail());
        node.setLinks(source.getLinks());
        return node;
    }
}
