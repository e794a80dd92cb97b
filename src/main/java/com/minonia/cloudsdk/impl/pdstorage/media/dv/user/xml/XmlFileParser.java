/*
 * Turns an XML listing into FileNode objects with a single forward pass of an Android
 * XmlPullParser. A file element opens a new node. Later child elements (name, repository,
 * parentPath, size, versionCreated, systemAttribute, fileAttribute, checksum, contentToken,
 * extension, link) fill that node. The closing file tag attaches the collected links and appends
 * the node to the result list. A searchResults element's totalCount attribute is stored as
 * instance state for getTotalCount, so that value is only meaningful after parse() has run. The
 * input stream is closed when parsing ends, so each instance parses its stream once.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.user.xml;

import android.text.TextUtils;
import android.util.Xml;

import com.minonia.cloudsdk.impl.configuration.ApiConfigManager;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.sync.SystemAttributeKeys;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.FileNode;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Link;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Path;
import com.minonia.cloudsdk.utils.Converter;
import com.minonia.cloudsdk.utils.TypeRecognized;
import com.minonia.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlFileParser extends BaseParser implements SystemAttributeKeys {
	private static final String TAG = XmlFileParser.class.getSimpleName();
	
	/**
	 * Only the link attributes mimeType, width and height are looked up in this namespace. Every
	 * other attribute is read with a null namespace.
	 */
	public static final String NAMESPACE = "http://alternate.bridato.com/ns/1.0";
	public static final String NODE_FILE = "file";
	public static final String NODE_NAME = "name";
	public static final String NODE_PARENT_PATH = "parentPath";
	public static final String NODE_SIZE = "size";
	public static final String NODE_SEARCH_RESULTS = "searchResults";
	public static final String NODE_TOTAL_COUNT = "totalCount";
	public static final String NODE_LAST_MODIFIED = "versionCreated";
	public static final String NODE_SYSTEM_ATTRIBUTE = "systemAttribute";
	public static final String NODE_FILE_ATTRIBUTE = "fileAttribute";
	public static final String NODE_CHECKSUM = "checksum";
	public static final String NODE_CONTENT_TOKEN = "contentToken";
    public static final String NODE_EXTENSION = "extension";
    public static final String NODE_REPOSITORY = "repository";
    /**
     * Four characters long, which is why the cid is taken with substring(4). For example,
     * "cid:abc" becomes "abc".
     */
    public static final String CID_ELEMENT = "cid:";
    public static final String NODE_LINK = "link";
	
	private final ApiConfigManager mApiConfigManager;
	private final TypeRecognized mTypeRecognized;
	
	/**
	 * Stays 0 when the document has no searchResults element carrying a totalCount.
	 */
	private int mTotalCount = 0;

    public XmlFileParser(Converter converter, Log log, ApiConfigManager apiConfigManager,
            TypeRecognized typeRecognized, InputStream inputStream) {
        super(converter, log, inputStream);
        mApiConfigManager = apiConfigManager;
        mTypeRecognized = typeRecognized;
    }

    /**
     * Overrides the erased parse() of the raw BaseParser with a List<FileNode> return type.
     */
    @Override
    public List<FileNode> parse()
    {
        // Becomes non-null on the START_DOCUMENT event, which is the first event a freshly set
        // input reports.
        List<FileNode> list = null;
        // Shared across file elements and replaced with a new list only when a file element closes
        // with alternates included, so each node receives only the links collected since the
        // previous node.
        List<Link> links = new ArrayList<Link>();
        FileNode fileNode = null;

        try
        {
            // create an instance of XmlPullParser
            XmlPullParser parser = Xml.newPullParser();
            // A null encoding lets the pull parser detect the encoding from the document itself.
            parser.setInput(mInputStream, null);
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                String name = null;
                switch (eventType)
                {
                    case XmlPullParser.START_DOCUMENT:
                        list = new ArrayList<FileNode>();
                        break;
                    case XmlPullParser.START_TAG:
                        name = parser.getName();
                        // This is not part of the else-chain below, so a searchResults tag is also
                        // run through the file checks, though none of them match its name.
                        if (name.equalsIgnoreCase(NODE_SEARCH_RESULTS))
                        {
                            setTotalCount(
                                    parser.getAttributeValue(
                                            null,
                                            NODE_TOTAL_COUNT));
                        }
                        if (name.equalsIgnoreCase(NODE_FILE))
                        {
                            fileNode = new FileNode();
                        }
                        else if (fileNode != null)
                        {
                            // Links are skipped entirely when the configuration excludes
                            // alternates. In that case the node's link list is also never set.
                            if (name.equalsIgnoreCase(NODE_LINK)
                                    && !mApiConfigManager.getExcludeAlternates()) {
                                String mimetype = parser.getAttributeValue(
                                        NAMESPACE,
                                        "mimeType");
                                String rel = parser.getAttributeValue(null,
                                        "rel");
                                String href = parser.getAttributeValue(null,
                                        "href");
                                
                                String width = parser.getAttributeValue(
                                        NAMESPACE,
                                        "width");
                                String height = parser.getAttributeValue(
                                        NAMESPACE,
                                        "height");
                                
                                // Both attributes must be present and equal the configured
                                // thumbnail size as decimal strings. For example, a width of 160
                                // only matches "160", not "160.0".
                                if (width != null && height != null
                                        && width.equals(String.valueOf(
                                                mApiConfigManager.getCloudThumbnailWidth()))
                                        && height.equals(String.valueOf(
                                                mApiConfigManager.getCloudThumbnailHeight())))
                                {
                                    // nextText consumes the link's text and advances to its
                                    // END_TAG, so this element's text can be read only once.
                                    String nhref = parser.nextText();
                                    if (nhref.startsWith(CID_ELEMENT))
                                    {
                                        // A cid text sets the node's cid and leaves href as the
                                        // attribute value.
                                        fileNode.setCid(nhref.substring(4,
                                                nhref.length()));
                                    } else if (TextUtils.isEmpty(href))
                                    {
                                        // A non-cid text becomes the href only when the href
                                        // attribute was missing or empty.
                                        href = nhref;
                                    }
                                } else if (href == null)
                                {
                                    // When the size does not match, the element text is used only
                                    // if the href attribute is absent. An empty href attribute is
                                    // kept as it is.
                                    href = parser.nextText();
                                }

                                // A link whose rel is "file" supplies the node's id, and one whose
                                // rel is "folder" supplies its parent path. Any other rel is only
                                // recorded in the link list.
                                if ("file".equals(rel))
                                {
                                    fileNode.setId(href);
                                } else if ("folder".equals(rel))
                                {
                                    final String key = "?path=";
                                    // When "?path=" is absent, indexOf returns -1 and keyIndex
                                    // becomes 5. When it sits at position 0, keyIndex is 6.
                                    // Neither passes the check below, so only a key found past the
                                    // first character is used.
                                    int keyIndex = href.indexOf(key) + key
                                            .length();

                                    // For example, "x?path=%2Fa%2Fb" gives keyIndex 1 + 6 = 7,
                                    // which is greater than 6, so the text after the key is
                                    // decoded.
                                    if (keyIndex > key.length())
                                    {
                                        String encodedPathKey = href
                                                .substring(keyIndex);
                                        String pathKey = mConverter
                                                .decodeUrl(encodedPathKey);
                                        String folderName = "";

                                        // Everything before the last slash is the folder. For
                                        // example, "/a/b" gives index 2 and parent "/a", while
                                        // "/b" gives index 0 and an empty parent path. A key with
                                        // no slash leaves the parent path unchanged.
                                        int index = pathKey.lastIndexOf("/");
                                        if (index >= 0)
                                        {
                                            folderName = pathKey.substring(0,
                                                    index);
                                            fileNode.setParentPath(
                                                    new Path(folderName));
                                        }
                                    }
                                }

                                // Recorded even when its rel set an id or parent path, with href
                                // taken from either the attribute or the element text as resolved
                                // above.
                                links.add(new Link(
                                        href,
                                        rel,
                                        mimetype,
                                        width,
                                        height));
                            }
                            if (name.equalsIgnoreCase(NODE_NAME))
                            {
                                // Each nextText here moves past this element's END_TAG, so only
                                // one of the following name checks can act on a given tag.
                                fileNode.setName(parser.nextText());
                            }
                            if (name.equalsIgnoreCase(NODE_REPOSITORY))
                            {
                                fileNode.setRepository(parser.nextText());
                            }
                            if (name.equalsIgnoreCase(NODE_PARENT_PATH))
                            {
                                fileNode.setParentPath(
                                        new Path(parser.nextText()));
                            }
                            if (name.equalsIgnoreCase(NODE_SIZE))
                            {
                                // When the size text fails to parse, the node's size is left as it
                                // was.
                                try
                                {
                                    fileNode.setSize(
                                            mConverter.stringToLong(
                                                    parser.nextText()));
                                }
                                catch (ParseException e)
                                {
                                }
                            }
                            if (name.equalsIgnoreCase(NODE_LAST_MODIFIED))
                            {
                                try
                                {
                                    // The versionCreated element fills the node's last-modified
                                    // date. Unparseable text falls back to the current time
                                    // instead of failing.
                                    fileNode.setLastModified(
                                            mConverter.stringDateToDate(
                                                    parser.nextText()));
                                }
                                catch (ParseException e)
                                {
                                    fileNode.setLastModified(new Date());
                                }
                            }
                            if (name.equalsIgnoreCase(NODE_SYSTEM_ATTRIBUTE))
                            {
                                // The name attribute is dereferenced directly, so every
                                // systemAttribute element is expected to carry one. Names that
                                // match none of the branches below are ignored.
                                String systemAttributeName = parser
                                        .getAttributeValue(null, NODE_NAME);
                                if (systemAttributeName
                                        .equalsIgnoreCase("Timeline-Date"))
                                {
                                    // Unlike versionCreated, a ParseException here has no local
                                    // catch. It reaches the generic catch below and ends the whole
                                    // parse.
                                    fileNode.setTimelineDate(
                                            mConverter.stringDateToDate(
                                                    parser.nextText()));
                                }
                                else if (systemAttributeName
                                        .equalsIgnoreCase("Mime-Type"))
                                {
                                    fileNode.setMimeType(parser.nextText());
                                }
                                else if (systemAttributeName
                                        .equalsIgnoreCase("Favorite"))
                                {
                                    // parseBoolean gives true only for "true" in any letter case.
                                    // Any other text, including empty, gives false.
                                    fileNode.setFavorite(
                                            Boolean.parseBoolean(
                                                    parser.nextText()));
                                }
                                else if (systemAttributeName
                                        .equalsIgnoreCase("Album"))
                                {
                                    fileNode.setAlbum(parser.nextText());
                                }
                                else if (systemAttributeName
                                        .equalsIgnoreCase("Artist"))
                                {
                                    fileNode.setArtist(parser.nextText());
                                }
                                else if (systemAttributeName.equalsIgnoreCase(
                                        "Duration"))
                                {
                                    fileNode.setDuration(parser.nextText());
                                }
                                else if (systemAttributeName
                                        .equalsIgnoreCase("Genre"))
                                {
                                    fileNode.setGenre(parser.nextText());
                                }
                                else if (systemAttributeName
                                        .equalsIgnoreCase("Width"))
                                {
                                    fileNode.setWidth(parser.nextText());
                                }
                                else if (systemAttributeName
                                        .equalsIgnoreCase("Height"))
                                {
                                    fileNode.setHeight(parser.nextText());
                                }
                                else if (systemAttributeName
                                        .equalsIgnoreCase("Title"))
                                {
                                    fileNode.setTitle(parser.nextText());
                                }
                                else if (systemAttributeName
                                        .equalsIgnoreCase("Track")) {
                                    fileNode.setTrack(parser.nextText());
                                }
                            }
                            if (name.equalsIgnoreCase(NODE_FILE_ATTRIBUTE))
                            {
                                // Like systemAttribute, this relies on a name attribute being
                                // present. Only the two permission names are stored.
                                String fileAttributeName = parser
                                        .getAttributeValue(null, NODE_NAME);
                                if (fileAttributeName
                                        .equalsIgnoreCase("ContentPermissions"))
                                {
                                    fileNode.setContentPermissions(
                                            parser.nextText());
                                }
                                else if (fileAttributeName
                                        .equalsIgnoreCase(
                                                "ContentPermissionsDetail"))
                                {
                                    fileNode.setContentPermissionsDetail(
                                            parser.nextText());
                                }
                            }
                            if (name.equalsIgnoreCase(NODE_CHECKSUM))
                            {
                                fileNode.setChecksum(parser.nextText());
                            }
                            if (name.equalsIgnoreCase(NODE_CONTENT_TOKEN))
                            {
                                fileNode.setContentToken(parser.nextText());
                            }
                            if (name.equalsIgnoreCase(NODE_EXTENSION))
                            {
                                fileNode.setExtension(parser.nextText());
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        name = parser.getName();
                        // Only a closing file tag commits the node. A document that ends before
                        // that tag has closed leaves that node out of the list.
                        if (name.equalsIgnoreCase(NODE_FILE) &&
                                fileNode != null) {
                            // Hands over the current list and starts a fresh one, so the next node
                            // does not share this node's links.
                            if (!mApiConfigManager.getExcludeAlternates()) {
                                fileNode.setLinks(links);
                                links = new ArrayList<Link>();
                            }
                            list.add(fileNode);
                        }
                        break;
                }

                // Advances to the next event. After a nextText call this moves past the END_TAG
                // that nextText stopped on.
                eventType = parser.next();
            }
        }
        catch (IOException e)
        {
            // IOException and XmlPullParserException reach the caller unchanged, even though
            // parse() declares neither.
            throw rethrowUnchecked(e);
        }
        catch (XmlPullParserException e)
        {
            throw rethrowUnchecked(e);
        }
        catch (Exception e)
        {
            // Any other exception, including a runtime one such as a NullPointerException, is
            // rethrown as an XmlPullParserException that keeps only the original message.
            throw rethrowUnchecked(new XmlPullParserException(e.getMessage()));
		} finally {
			try {
				// Runs on both success and failure, so the stream is always closed once parse()
				// returns or throws.
				closeInputStream();
			} catch (Exception e) {
				// Omit
			}
		}
        // A list is returned only when parsing completes. The empty-document case returns the list
        // made on START_DOCUMENT.
        return list;
    }

    public int getTotalCount()
    {
        return mTotalCount;
    }

    private void setTotalCount(String count)
    {
        // The count text is converted with mConverter.stringToInt. A missing attribute passes null
        // to that call.
        mTotalCount = mConverter.stringToInt(count);
    }

    private void fixMimeType(FileNode fileNode, String extension) {
        // if the node is a zip file, try to determine whether it is actually
        // a Microsoft office file by looking into the extension
        if (extension == null || extension.length() != 4) {
            return;
        }
        String mimeType = fileNode.getMimeType();
        if (mimeType == null || !mimeType.equalsIgnoreCase("application/zip")) {
            return;
        }
        final String[] DOCUMENT_EXTENSION = {
                "docx", "dotx", "xlsx", "xltx", "pptx", "potx", "ppsx"
        };
        for (String ms: DOCUMENT_EXTENSION) {
            if (extension.equalsIgnoreCase(ms)) {
                fileNode.setMimeType(mTypeRecognized.getMimeType(ms));
                break;
            }
        }
    }

    // Passes checked exceptions to the caller without declaring them on parse()
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable) throws T {
        // At each call site T is inferred as RuntimeException, so the compiler asks for no throws
        // clause, while the original exception object is thrown at run time. The declared return
        // value is never produced, which lets callers write "throw rethrowUnchecked(e)".
        throw (T) throwable;
    }
}
