/*
 * Parses the server's playlist XML and playlist-definition XML from one input stream into
 * PlaylistNode and PlaylistDefinitions objects. Each parse method is a single forward pass of an
 * Android pull parser, and a switch on the event type drives it. Start tags open or fill the
 * current element, and end tags hand the collected links, attribute maps and path lists to that
 * element and start fresh collections. The ApiConfigManager decides whether alternate links are
 * kept and supplies the thumbnail size and the URL parts used to rebuild repository paths. Results
 * are attached only once the next event is END_DOCUMENT, and the stream is closed in a finally
 * block.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.user.xml;

import android.util.Xml;

import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.impl.configuration.ApiConfigManager;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Link;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Path;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.PlaylistDefinition;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.PlaylistDefinitions;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.PlaylistElement;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.PlaylistNode;
import com.minonia.cloudsdk.utils.Converter;
import com.minonia.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlPlaylistParser extends BaseParser<PlaylistNode> {

	static final String NODE_PLAYLIST_DEFINITIONS = "playlistDefinitions";
	public static final String NODE_PLAYLIST_DEFINITION = "playlistDefinition";
	public static final String NODE_NAME = "name";
	public static final String NODE_TYPE = "type";
	public static final String NODE_EMAIL = "email";
	static final String NODE_CREATION_DATE = "creationDate";
	static final String NODE_SYSTEM_ATTRIBUTE = "systemAttribute";
	public static final String NODE_REPOSITORY_PATH = "repositoryPath";
	public static final String NODE_UID = "uid";

	static final String ATTR_TOTAL_COUNT = "totalCount";
	static final String NODE_LINK = "link";
	static final String NODE_TITLE = "title";
	static final String NODE_FILENAME = "filename";
	static final String NODE_ORDER = "order";
	static final String NODE_EXTENSION = "extension";
	static final String NODE_SIZE = "size";
	static final String NODE_PLAYLIST = "playlist";
	static final String NODE_PLAYLIST_ELEMENT = "playlistElement";

	public static final String ATTR_CI_COMPLETE = "CI_COMPLETE";
	static final String ATTR_CONTENT_PERMISSION = "contentPermissions";
	static final String ATTR_CONTENT_PERMISSION_DETAIL = "contentPermissionsDetail";
	static final String CID_ELEMENT = "cid:";
	static final String NODE_ARTIST = "artist";
	static final String NODE_MIME_TYPE = "mimeType";

	/**
	 * Read on every pass: the exclude-alternates flag, the configured thumbnail width and height,
	 * and the address and URI segments that repository paths are rebuilt from.
	 */
	private final ApiConfigManager mApiConfigManager;

	public XmlPlaylistParser(final Converter aConverter, final Log aLog, final ApiConfigManager apiConfigManager,
			final InputStream aInputStream) {
		super(aConverter, aLog, aInputStream);
		mApiConfigManager = apiConfigManager;
	}

	public PlaylistNode parsePlaylist() throws IOException, XmlPullParserException {
		PlaylistNode playlistNode = new PlaylistNode();
		List<PlaylistElement> playlistElements = null;
		PlaylistElement playlistElement = null;
		Link link = null;
		List<Link> links = new ArrayList<Link>();
		// Links of the playlist element currently open; they are handed to that element at its end
		// tag and then replaced by a new list.
		List<Link> plyListlinks = new ArrayList<Link>();
		XmlPullParser parser = Xml.newPullParser();

		// Per-element fileAttribute entries that have no dedicated setter; like the link list,
		// this map is swapped for a new one at each element end tag.
		Map<String, String> fileAttributeMap = new HashMap<String, String>();
		try {
		parser.setInput(mInputStream, null);
		int eventType = parser.getEventType();
		String name = null;
		String attType;
		String rel;
		String width;
		String href;
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT: {
				playlistElements = new ArrayList<PlaylistElement>();
				break;
			}
			case XmlPullParser.START_TAG: {
				name = parser.getName();
				// playlist level links
				if (playlistElement == null && name.equalsIgnoreCase(NODE_LINK)
						&& !mApiConfigManager.getExcludeAlternates()) {
					// Only links before the first playlistElement start tag count as
					// playlist-level, because playlistElement is never reset to null. Any link
					// after it, including one between elements, goes to the element-level branch
					// below.
					attType = parser.getAttributeValue(null, "type");
					rel = parser.getAttributeValue(null, "rel");
					href = parser.getAttributeValue(null, "href");
					width = parser.getAttributeValue("http://alternate.bridato.com/ns/1.0", "width");
					if (href == null) {
						// With no href attribute, the URL is taken from the element text; nextText
						// also moves the parser onto the link's end tag.
						href = parser.nextText();
					}
					link = new Link(href, rel, attType, width);
					links.add(link);

				}

				// account playlist information
				if (name.equalsIgnoreCase(NODE_PLAYLIST)) {
					String totalCount = parser.getAttributeValue(null, ATTR_TOTAL_COUNT);
					try {
						playlistNode.setTotalCount(mConverter.stringToLong(totalCount));
					} catch (ParseException e) {
						// A totalCount that the converter cannot parse leaves the count at 0
						// instead of aborting the parse.
						playlistNode.setTotalCount(0);
					}
				}
				// playlist elements information
				if (name.equalsIgnoreCase(NODE_PLAYLIST_ELEMENT)) {
					playlistElement = new PlaylistElement();
				} else if (playlistElement != null) {

					if (name.equalsIgnoreCase(NODE_LINK) && !mApiConfigManager.getExcludeAlternates()) {
						// These mimeType, width and height attributes are read from the alternate
						// namespace, not the default one.
						String planMediaType = parser.getAttributeValue("http://alternate.bridato.com/ns/1.0", "mimeType");
						String plyListRel = parser.getAttributeValue(null, "rel");
						String plyListWidth = parser.getAttributeValue("http://alternate.bridato.com/ns/1.0", "width");
						String plyListHref = "";
						if (planMediaType != null && planMediaType.equalsIgnoreCase("image/jpeg")) {
							String plyListHeight = parser.getAttributeValue("http://alternate.bridato.com/ns/1.0",
									"height");

							if (plyListWidth != null
									&& plyListHeight != null
									&& plyListWidth.equals(Integer.toString(mApiConfigManager
											.getCloudThumbnailWidth()))
									&& plyListHeight.equals(Integer.toString(mApiConfigManager
											.getCloudThumbnailHeight()))) {
								// check for cid; the thumbnail itself is not kept as a link
								String cidHref = parser.nextText();
								if (cidHref.startsWith(CID_ELEMENT)) {
									// The offset 4 is the length of the "cid:" prefix, so
									// "cid:abc" stores "abc". Because plyListHref stays empty in
									// this branch, the check below adds no link.
									playlistElement.setCid(cidHref.substring(4, cidHref.length()));
								}
							} else {
								plyListHref = parser.nextText();
							}

						} else {
							plyListHref = parser.nextText();
						}

						// Links whose text is empty are dropped.
						if (plyListHref != null && plyListHref.length() > 0) {
							Link plyListLink = new Link(plyListHref, plyListRel, planMediaType, plyListWidth);
							plyListlinks.add(plyListLink);
						}

					}
					if (name.equalsIgnoreCase(NODE_FILENAME))
						playlistElement.setFilename(parser.nextText());
					if (name.equalsIgnoreCase(NODE_MIME_TYPE))
							playlistElement.setMimeType(parser.nextText());

					if (name.equalsIgnoreCase("fileAttribute")) {
						// Three attribute names (matched case-insensitively) go to their own
						// setters. Every other name lands in fileAttributeMap, and a repeated name
						// keeps its last value.
						String value = parser.getAttributeValue(null, "name");
						String contentPermissions = parser.nextText();
						if(value.equalsIgnoreCase(ATTR_CONTENT_PERMISSION)) {
							playlistElement.setContentPermission(contentPermissions);
						} else if(value.equalsIgnoreCase(ATTR_CONTENT_PERMISSION_DETAIL)) {
							playlistElement.setContentPermissionDetail(contentPermissions);
						} else if (value.equalsIgnoreCase(ATTR_CI_COMPLETE)) {
							playlistElement.setCiComplete(contentPermissions);
						} else {
							fileAttributeMap.put(value, contentPermissions);
						}
					}
					if (name.equalsIgnoreCase("contentToken")) {
						String contentToken = parser.nextText();
						playlistElement.setContentToken(contentToken);
					}

					// PLAYLIST ELEMENT FIELDS
					if (name.equalsIgnoreCase(NODE_REPOSITORY_PATH)) {
						String path = parser.nextText();
						String repoName = "";
						String urlPath = path;
						// Worked example: for "Music:/Albums/a.mp3", colon is 5, repoName is
						// "Music", and retPath "Albums/a.mp3" becomes "/Albums/a.mp3" before it is
						// URL-encoded into the content URL. A path with no ":/" after position 0
						// is used as the URL unchanged, with an empty repoName.
						int colon = path.indexOf(":/");
						if (colon > 0) {
							repoName = path.substring(0, colon);
							String retPath = path.substring(colon + 2);
							if (!retPath.startsWith("/") && !retPath.startsWith("%2F")) {
								retPath = "/" + retPath;
							}
							urlPath = mApiConfigManager.getDvAddr() + mApiConfigManager.getUriUser()
									+ CloudSDK.getInstance().getAuthenticationManager().getAuthenticationInfo().getUserid()
									+ mApiConfigManager.getUriRepository() + repoName + mApiConfigManager.getUriFile()
									+ mApiConfigManager.getUriContent() + "?" + "path="
									+ mConverter.encodeUrl(retPath);

						}
						// Continuing the example, the last slash is at 13, so the parent path is
						// substring(6, 13) = "/Albums". For "Music:/a.mp3" the last slash is at 6,
						// which is not past colon+1, so the parent becomes "/".
						int i = path.lastIndexOf("/");
						if (i > 0 && i > (colon+1)) {
							playlistElement.setParentPath(path.substring(colon+1, i));
						} else {
							playlistElement.setParentPath("/");
						}

						playlistElement.setRepoName(repoName);
						playlistElement.setPath(mConverter.stringToPath(urlPath));
						// Only the first link collected so far is rewritten to point at the
						// repository URL, so only links that appear before repositoryPath inside
						// the element are affected.
						if(plyListlinks.size() > 0) {
							Link redirectLink = plyListlinks.get(0);
							if(urlPath == null || urlPath.length() <= 0) {
								// urlPath is empty only when the repositoryPath text was empty. In
								// that case the URL is derived from the first link, turning a
								// "playlist/<id>/content" segment into
								// "repository/<repoName>/file".
								urlPath = redirectLink.getPath().replaceAll("(playlist/\\w+/content)", "repository/" + repoName + "/file").replace("/dv/ext/user/", "/dv/api/user/");
							}
							plyListlinks.set(0, new Link(urlPath, redirectLink.getRel(), redirectLink.getContentType(), redirectLink.getWidth()));
						}
					}
					
					if (name.equalsIgnoreCase(NODE_SIZE)) {
						// Size is parsed directly with Long.parseLong, so non-numeric text throws
						// NumberFormatException out of the method; the finally block still closes
						// the stream.
						playlistElement.setSize(Long.parseLong(parser.nextText()));
					}
					
					if (name.equalsIgnoreCase(NODE_ORDER)) {
						playlistElement.setOrder(mConverter.stringToInt(parser.nextText()));
					}
					if (name.equalsIgnoreCase(NODE_EXTENSION))
						playlistElement.setExtension(parser.nextText());
					if (name.equalsIgnoreCase(NODE_TITLE))
						playlistElement.setTitle(parser.nextText());
					if (name.equalsIgnoreCase(NODE_ARTIST))
						playlistElement.setArtist(parser.nextText());
				}
				break;

			}
			case XmlPullParser.END_TAG: {

				name = parser.getName();
				// The null check skips an element end tag that has no matching start tag.
				if (name.equalsIgnoreCase(NODE_PLAYLIST_ELEMENT) && playlistElement != null) {
					// When alternates are excluded, the element's links are never set, and
					// plyListlinks is not replaced either.
					if(!mApiConfigManager.getExcludeAlternates()) {
						playlistElement.setLinks(plyListlinks);
						plyListlinks = new ArrayList<Link>();
					}
					playlistElement.setFileAttributes(fileAttributeMap);
					fileAttributeMap = new HashMap<String, String>();

					// The same list object built at START_DOCUMENT collects every element, in
					// document order.
					playlistElements.add(playlistElement);
				}

				break;
			}
			default:
				break;
			}
			eventType = parser.next();

			// The results are set only here, so an exception part-way through returns nothing to
			// the caller.
			if (XmlPullParser.END_DOCUMENT == eventType) {
				if(!mApiConfigManager.getExcludeAlternates()) {
					playlistNode.setLinks(links);
				}
				playlistNode.setPlaylistElements(playlistElements);
			}

		}
		} finally {
			// Runs on normal completion and also when an exception is thrown above.
			closeInputStream();
		}
		return playlistNode;
	}

	/**
	 * Uses the same single-pass pattern for a list of playlist definitions. Four parallel lists
	 * (path, repoName, itemsName, reposPath) get exactly one entry per repositoryPath, so the same
	 * index refers to the same repository item in each list.
	 */
	public PlaylistDefinitions parsePlaylistDefinitions() throws IOException, XmlPullParserException {
		PlaylistDefinitions playlistDefinitions = new PlaylistDefinitions();
		PlaylistDefinition playlistDefinition = null;
		List<PlaylistDefinition> PlaylistDefinitionsList = null;
		List<Path> path = new ArrayList<Path>();
		List<String> repoName = new ArrayList<String>();
		List<String> itemsName = new ArrayList<String>();
		List<String> reposPath = new ArrayList<String>();
		Map<String, String> systemAttributesMap = new HashMap<String, String>();
		XmlPullParser parser = Xml.newPullParser();
		try {
		parser.setInput(mInputStream, null);
		int eventType = parser.getEventType();
		String name;

		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT: {
				PlaylistDefinitionsList = new ArrayList<PlaylistDefinition>();
				break;
			}
			case XmlPullParser.START_TAG: {
				name = parser.getName();

				if (name.equalsIgnoreCase(NODE_PLAYLIST_DEFINITIONS)) {

					String totalCount = parser.getAttributeValue(null, ATTR_TOTAL_COUNT);

					try {
						playlistDefinitions.setTotalCount(mConverter.stringToLong((totalCount)));
					} catch (ParseException e) {
						playlistDefinitions.setTotalCount(0);
					}
				}
				if (name.equalsIgnoreCase(NODE_PLAYLIST_DEFINITION)) {
					playlistDefinition = new PlaylistDefinition();
				} else if (playlistDefinition != null) {
					if (name.equalsIgnoreCase(NODE_UID))
						playlistDefinition.setUid(parser.nextText());
					if (name.equalsIgnoreCase(NODE_NAME))
						playlistDefinition.setName(parser.nextText());
					if (name.equalsIgnoreCase(NODE_TYPE))
						playlistDefinition.setType(parser.nextText());
					// REPOLIST
					if (name.equalsIgnoreCase(NODE_REPOSITORY_PATH)) {
						// reposPath keeps the raw text. Worked example: "Photos:/trip/x.jpg" gives
						// nameRepo "Photos" and item "trip/x.jpg", and the URL is built from
						// "/trip/x.jpg". Without ":/" after position 0, the name and item stay
						// empty and the path is taken from the raw text.
						String repoPath = parser.nextText();
						reposPath.add(repoPath);
						String nameRepo = "";
						String item = "";
						int colon = repoPath.indexOf(":/");
						if (colon > 0) {
							nameRepo = repoPath.substring(0, colon);
							item = repoPath.substring(colon + 2);
							// the item name is kept as given, only the url gets a leading slash
							String itemPath = item;
							if (!itemPath.startsWith("/")&& !itemPath.startsWith("%2F")) {
								itemPath = "/" + itemPath;
							}
							repoPath = mApiConfigManager.getDvAddr() + mApiConfigManager.getUriUser()
									+ CloudSDK.getInstance().getAuthenticationManager().getAuthenticationInfo().getUserid()
									+ mApiConfigManager.getUriRepository() + nameRepo + mApiConfigManager.getUriFile()
									+ mApiConfigManager.getUriContent() + "?" + "path=" + mConverter.encodeUrl(itemPath);
						}

						repoName.add(nameRepo);
						path.add(mConverter.stringToPath(repoPath));
						itemsName.add(item);
					}

					if (name.equalsIgnoreCase(NODE_EMAIL))
						playlistDefinition.setEmail(parser.nextText());
					if (name.equalsIgnoreCase(NODE_CREATION_DATE)) {
						try {
							playlistDefinition.setCreationDate(mConverter.stringDateToDate(parser.nextText()));
						} catch (ParseException e) {
							// An unparseable creation date is replaced by the current time.
							playlistDefinition.setCreationDate(new Date());
						}
					}
					// systemAttributes
					if (name.equalsIgnoreCase(NODE_SYSTEM_ATTRIBUTE)) {
						// Keyed by the name attribute; a repeated name keeps its last value.
						systemAttributesMap.put(parser.getAttributeValue(null, "name"), parser.nextText());
					}

				}
				break;

			}
			case XmlPullParser.END_TAG: {
				name = parser.getName();
				// The four lists and the map are handed over and then replaced, so each definition
				// owns its own collections.
				if (name.equalsIgnoreCase(NODE_PLAYLIST_DEFINITION) && playlistDefinition != null) {
					playlistDefinition.setSystemAttributes(systemAttributesMap);
					systemAttributesMap = new HashMap<String, String>();
					playlistDefinition.setPath(path);
					playlistDefinition.setRepoName(repoName);
					playlistDefinition.setItemsName(itemsName);
					playlistDefinition.setReposPath(reposPath);
					path = new ArrayList<Path>();
					repoName = new ArrayList<String>();
					itemsName = new ArrayList<String>();
					reposPath = new ArrayList<String>();
					PlaylistDefinitionsList.add(playlistDefinition);
				}

				break;
			}
			}
			eventType = parser.next();

			if (XmlPullParser.END_DOCUMENT == eventType) {
				// If the stream never reaches END_DOCUMENT, the definitions list is never set.
				playlistDefinitions.setPlaylistDefinitions(PlaylistDefinitionsList);
			}

		}
		} finally {
			closeInputStream();
		}
		return playlistDefinitions;
	}

	@Override
	public PlaylistNode parse() throws IOException, XmlPullParserException {

		return parsePlaylist();
	}

}
