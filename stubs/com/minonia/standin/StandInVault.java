/*
 * Keeps all content in memory and answers four sets of HTTP routes: vault repositories with their
 * files and folders, playlists of vault files, picture thumbnails, and an object store with
 * resumable uploads. Each piece of content is stored once per distinct SHA-256 and found by a
 * content token, and vault files and store objects share these tokens. Each repository counts a
 * version that rises with every change and logs the path changed at each version, which is how
 * full sync and changes-since-a-version are answered. The entry methods dv, playlists, thumbnail
 * and osg return null when a request is not one of their routes.
 */
package com.minonia.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.minonia.standin.CloudStandIn.Call;
import com.minonia.standin.CloudStandIn.Reply;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import javax.imageio.ImageIO;

/**
 * Stand-in part: the vault "DV" (repositories, folders and files, full and delta sync, usage), its
 * playlists "DV-ext", the object store "OSG" and the thumbnails of the media server of the cloud
 * stand-in server
 * ({@link CloudStandIn}). Content is kept in memory by content token; DV files and OSG objects share
 * it, so a file uploaded through OSG is attached to the vault by its token, and identical content is
 * found again by its SHA-256 (content query and challenge).
 */
final class StandInVault {

    static final String DV_NS = "http://dv.bridato.com/ns/1.0";
    private static final String DV_TYPE = "application/vnd.bridato.dv-1.11+xml";
    private static final String PLAYLIST_NS = "http://playlist.dv.bridato.com/ns/1.0";
    private static final String PLAYLIST_TYPE = "application/vnd.bridato.dv-1.10+xml";
    private static final String OSG_TYPE = "application/vnd.bridato.object-1.0+json";
    private static final long QUOTA = 5L * 1024 * 1024 * 1024;

    /** Stored content, found by its token. */
    static final class Blob {
        final String token;
        final byte[] data;
        final String checksum;
        String type;
        String name;

        Blob(String token, byte[] data, String checksum) {
            this.token = token;
            this.data = data;
            this.checksum = checksum;
        }
    }

    /** A file or folder of a repository. */
    private static final class Entry {
        final String path;
        final boolean folder;
        long size;
        String contentToken;
        String checksum;
        final Map<String, String> systemAttributes = new LinkedHashMap<String, String>();
        final Map<String, String> clientAttributes = new LinkedHashMap<String, String>();
        final long created;
        long modified;

        Entry(String path, boolean folder, long now) {
            this.path = path;
            this.folder = folder;
            created = now;
            modified = now;
        }
    }

    /** A repository: its entries by path, its version (the sync etag) and the paths changed per version. */
    static final class Repo {
        String owner;
        String name;
        final String type;
        long maxSize;
        long modified;
        String shareUid;
        final TreeMap<String, Entry> entries = new TreeMap<String, Entry>();
        long version;
        final List<Object[]> changes = new ArrayList<Object[]>();

        Repo(String owner, String name, String type, long maxSize, long now) {
            this.owner = owner;
            this.name = name;
            this.type = type;
            this.maxSize = maxSize;
            modified = now;
        }

        void changed(String path, long now) {
            version++;
            changes.add(new Object[] {Long.valueOf(version), path});
            modified = now;
        }
    }

    private static final class Playlist {
        final String uid;
        String name;
        String type;
        final long created;
        final List<String> paths = new ArrayList<String>();

        Playlist(String uid, long created) {
            this.uid = uid;
            this.created = created;
        }
    }

    /** A resumable upload in progress. */
    private static final class Upload {
        final String owner;
        final ByteArrayOutputStream data = new ByteArrayOutputStream();
        long total = -1;
        String etag;
        String type;

        Upload(String owner) {
            this.owner = owner;
        }
    }

    private static final class Challenge {
        final Blob blob;
        final int offset;
        final int length;

        Challenge(Blob blob, int offset, int length) {
            this.blob = blob;
            this.offset = offset;
            this.length = length;
        }
    }

    private final CloudStandIn mServer;
    private final Map<String, Blob> mBlobs = new HashMap<String, Blob>();
    private final Map<String, Blob> mBlobsByChecksum = new HashMap<String, Blob>();
    private final Map<String, Map<String, Repo>> mRepos = new HashMap<String, Map<String, Repo>>();
    private final Map<String, Repo> mGroupRepos = new HashMap<String, Repo>();
    private final Map<String, Map<String, Playlist>> mPlaylists = new HashMap<String, Map<String, Playlist>>();
    private final Map<String, Upload> mUploads = new HashMap<String, Upload>();
    private final Map<String, Challenge> mChallenges = new HashMap<String, Challenge>();
    private final Random mRandom = new Random();

    StandInVault(CloudStandIn server) {
        mServer = server;
    }

    // ---- content ---------------------------------------------------------------------------------

    /** Stores content (once per distinct SHA-256) and returns it. */
    Blob store(byte[] data, String type, String name) {
        String checksum = CloudStandIn.sha256(data, 0, data.length);
        Blob blob = mBlobsByChecksum.get(checksum);
        if (blob == null) {
            blob = new Blob("ct" + checksum.substring(0, 40), data, checksum);
            mBlobs.put(blob.token, blob);
            mBlobsByChecksum.put(checksum, blob);
        }
        if (blob.type == null) {
            blob.type = type;
        }
        if (blob.name == null) {
            blob.name = name;
        }
        return blob;
    }

    /** A hex SHA-256 without its "SHA256-" prefix, lower case. */
    private static String bareChecksum(String checksum) {
        if (checksum == null) {
            return null;
        }
        String c = checksum.trim();
        if (c.regionMatches(true, 0, "SHA256-", 0, 7)) {
            c = c.substring(7);
        }
        return c.toLowerCase(Locale.US);
    }

    /** The whole content, or the byte range a Range: bytes=n-[m] header asks for. */
    private static Reply content(Call c, byte[] data, String type) {
        String range = c.header("Range");
        if (range != null && range.startsWith("bytes=")) {
            String spec = range.substring(6).split(",")[0].trim();
            int dash = spec.indexOf('-');
            try {
                long start;
                long end;
                if (dash == 0) {
                    start = Math.max(0, data.length - Long.parseLong(spec.substring(1)));
                    end = data.length - 1;
                } else {
                    start = Long.parseLong(spec.substring(0, dash));
                    end = dash == spec.length() - 1 ? data.length - 1 : Math.min(data.length - 1, Long.parseLong(spec.substring(dash + 1)));
                }
                if (start >= data.length || start > end) {
                    return Reply.empty(416).header("Content-Range", "bytes */" + data.length);
                }
                byte[] part = new byte[(int) (end - start + 1)];
                System.arraycopy(data, (int) start, part, 0, part.length);
                return new Reply(206, type, part).header("Content-Range", "bytes " + start + "-" + end + "/" + data.length)
                        .header("Accept-Ranges", "bytes");
            } catch (NumberFormatException e) {
                // an unreadable range gets the whole content
            }
        }
        return new Reply(200, type, data).header("Accept-Ranges", "bytes");
    }

    // ---- repositories ----------------------------------------------------------------------------

    private Map<String, Repo> repos(String owner) {
        Map<String, Repo> repos = mRepos.get(owner);
        if (repos == null) {
            repos = new LinkedHashMap<String, Repo>();
            mRepos.put(owner, repos);
        }
        return repos;
    }

    Repo createRepository(String owner, String name, String type, long maxSize) {
        Repo repo = new Repo(owner, name, type, maxSize, System.currentTimeMillis());
        if ("GRP".equals(type)) {
            mGroupRepos.put(name, repo);
        } else {
            repos(owner).put(name, repo);
        }
        return repo;
    }

    /** The owner's repository of that name, or a group space's repository (reached by any member). */
    private Repo findRepo(String owner, String name) {
        Repo repo = repos(owner).get(name);
        return repo != null ? repo : mGroupRepos.get(name);
    }

    /** Removes a group space's repository when its share goes. */
    void deleteGroupRepository(String name) {
        mGroupRepos.remove(name);
    }

    /** Used and allowed bytes of the user's own repositories and group spaces. */
    long[] usage(String owner) {
        long used = 0;
        List<Repo> all = new ArrayList<Repo>(repos(owner).values());
        for (Repo repo : mGroupRepos.values()) {
            if (owner.equals(repo.owner)) {
                all.add(repo);
            }
        }
        for (Repo repo : all) {
            used += repoUsage(repo);
        }
        return new long[] {used, QUOTA};
    }

    private static long repoUsage(Repo repo) {
        long used = 0;
        for (Entry entry : repo.entries.values()) {
            used += entry.folder ? 0 : entry.size;
        }
        return used;
    }

    private String dvBase() {
        return mServer.serviceUrl("dv");
    }

    private Reply dvError(Call c, int status, String code, String message) {
        return CloudStandIn.xmlError(c, status, DV_NS, DV_TYPE, code, message);
    }

    private Reply dvXml(Call c, int status, StandInXml.Writer w) {
        return Reply.text(status, c.type(DV_TYPE), w.toString());
    }

    /** /dv/api/user/{u}/...; index points at "user". */
    Reply dv(Call c, int i) {
        if (!"user".equals(c.seg(i)) || c.rest(i) < 3) {
            return null;
        }
        String caller = mServer.authorized(c);
        if (caller == null) {
            return dvError(c, 401, "4001", "Missing or expired token");
        }
        String owner = c.seg(i + 1);
        String what = c.seg(i + 2);
        if ("usage".equals(what) && c.rest(i) == 3 && c.is("GET")) {
            return usageXml(c, owner);
        }
        if ("file".equals(what) && c.rest(i) == 3 && c.is("GET") && c.param("sharePath") != null) {
            // a shared file of the owner's vault, read with a share token; its location is "repository:path"
            String location = c.param("sharePath");
            if (!owner.equals(mServer.sharesOf().ownerOfSharedLocation(c.token(), location))) {
                return dvError(c, 403, "2117", "Not shared: " + location);
            }
            int colon = location.indexOf(':');
            Repo repo = colon > 0 ? findRepo(owner, location.substring(0, colon)) : null;
            Entry entry = repo != null ? repo.entries.get(norm(location.substring(colon + 1))) : null;
            if (entry == null || entry.folder) {
                return dvError(c, 404, "2102", "No file " + location);
            }
            StandInXml.Writer w = new StandInXml.Writer();
            fileXml(w, repo, entry);
            return dvXml(c, 200, w);
        }
        if (!"repository".equals(what)) {
            return null;
        }
        int n = c.rest(i + 3);
        if (n == 0) {
            if (c.is("GET")) {
                StandInXml.Writer w = new StandInXml.Writer().open("repositories", "xmlns", DV_NS);
                for (Repo repo : repos(owner).values()) {
                    repoXml(w, repo);
                }
                for (Repo repo : mGroupRepos.values()) {
                    if (owner.equals(repo.owner)) {
                        repoXml(w, repo);
                    }
                }
                return dvXml(c, 200, w.close("repositories"));
            } else if (c.is("POST")) {
                return createRepository(c, owner);
            }
            return null;
        }
        Repo repo = findRepo(owner, c.seg(i + 3));
        if (repo == null) {
            return dvError(c, 404, "2101", "No repository " + c.seg(i + 3));
        }
        if (n == 1) {
            if (c.is("GET")) {
                return dvXml(c, 200, repoXml(new StandInXml.Writer(), repo));
            } else if (c.is("POST")) {
                return updateRepository(c, repo);
            } else if (c.is("DELETE")) {
                if ("GRP".equals(repo.type)) {
                    mGroupRepos.remove(repo.name);
                    mServer.sharesOf().deleteGroupspaceShare(repo.shareUid);
                } else {
                    repos(repo.owner).remove(repo.name);
                }
                return Reply.empty(200);
            }
            return null;
        }
        String sub = c.seg(i + 4);
        if ("file".equals(sub) && n == 2) {
            if (c.is("POST")) {
                return createFiles(c, repo);
            } else if (c.is("GET")) {
                return fileInfo(c, repo);
            } else if (c.is("DELETE")) {
                return deleteEntries(c, repo, false);
            }
        } else if ("file".equals(sub) && n == 3 && "content".equals(c.seg(i + 5)) && c.is("GET")) {
            Entry entry = repo.entries.get(norm(c.param("path")));
            if (entry == null || entry.folder) {
                return dvError(c, 404, "2102", "No file " + c.param("path"));
            }
            Blob blob = mBlobs.get(entry.contentToken);
            return content(c, blob.data, mimeType(entry, blob));
        } else if ("folder".equals(sub) && n == 2) {
            if (c.is("POST")) {
                return createFolder(c, repo);
            } else if (c.is("GET")) {
                return listFolder(c, repo);
            } else if (c.is("DELETE")) {
                return deleteEntries(c, repo, true);
            }
        } else if ("fullsync".equals(sub) && n == 2 && c.is("GET")) {
            return commands(c, repo, -1);
        } else if ("changes".equals(sub) && n == 2 && c.is("GET")) {
            long since;
            try {
                since = Long.parseLong(c.param("version").trim());
            } catch (RuntimeException e) {
                return Reply.empty(205);
            }
            if (since == repo.version) {
                return dvError(c, 412, "2103", "No changes since version " + since);
            }
            if (since < 0 || since > repo.version) {
                return Reply.empty(205);
            }
            return commands(c, repo, since);
        } else if ("operations".equals(sub) && n == 3 && "copy".equals(c.seg(i + 5)) && c.is("POST")) {
            return copy(c, repo);
        }
        return null;
    }

    private StandInXml.Writer repoXml(StandInXml.Writer w, Repo repo) {
        w.open("repository", "xmlns", DV_NS).leaf("name", repo.name).leaf("type", repo.type)
                .leaf("maxSize", repo.maxSize > 0 ? Long.valueOf(repo.maxSize) : null)
                .leaf("totalUsage", Long.valueOf(repoUsage(repo)))
                .leaf("lastModified", CloudStandIn.date(repo.modified, true));
        if (repo.shareUid != null) {
            w.open("shareAssociation").leaf("uid", repo.shareUid).close("shareAssociation");
        }
        return w.close("repository");
    }

    private Reply usageXml(Call c, String owner) {
        long[] usage = usage(owner);
        StandInXml.Writer w = new StandInXml.Writer().open("usage", "xmlns", DV_NS)
                .leaf("total", Long.valueOf(usage[0])).leaf("allowed", Long.valueOf(usage[1]))
                .leaf("notificationThreshold", "0.9");
        // one link per repository of the user
        List<Repo> own = new ArrayList<Repo>(repos(owner).values());
        for (Repo repo : own) {
            String href = dvBase() + "user/" + owner + "/repository/" + CloudStandIn.encode(repo.name);
            w.leaf("link", href, "rel", "repository", "href", href);
        }
        if (own.isEmpty()) {
            String href = dvBase() + "user/" + owner + "/repository";
            w.leaf("link", href, "rel", "repositories", "href", href);
        }
        return dvXml(c, 200, w.close("usage"));
    }

    private Reply createRepository(Call c, String owner) {
        StandInXml.Node body = StandInXml.parse(c.body);
        String name = body != null ? body.text("name") : null;
        String type = body != null && body.text("type") != null ? body.text("type") : "DFN";
        long maxSize = body != null && body.text("maxSize") != null ? Long.parseLong(body.text("maxSize")) : 0L;
        if (name == null) {
            return dvError(c, 400, "2104", "A repository needs a name");
        }
        Repo repo;
        if ("GRP".equals(type)) {
            // A group space: its repository gets a fresh id, and a share of its own carries the name.
            repo = createRepository(owner, "grp" + CloudStandIn.randomHex(8), "GRP", maxSize);
            repo.shareUid = mServer.sharesOf().createGroupspaceShare(owner, name, repo.name);
        } else {
            if (repos(owner).containsKey(name)) {
                return dvError(c, 409, "2105", "The repository " + name + " exists already");
            }
            repo = createRepository(owner, name, type, maxSize);
        }
        return dvXml(c, 201, repoXml(new StandInXml.Writer(), repo));
    }

    private Reply updateRepository(Call c, Repo repo) {
        String name = c.param("name");
        if (c.param("maxSize") != null) {
            repo.maxSize = Long.parseLong(c.param("maxSize").trim());
        }
        if (name != null && !name.isEmpty()) {
            if ("GRP".equals(repo.type)) {
                mServer.sharesOf().renameShare(repo.shareUid, name);
            } else if (!name.equals(repo.name)) {
                if (repos(repo.owner).containsKey(name)) {
                    return dvError(c, 409, "2105", "The repository " + name + " exists already");
                }
                repos(repo.owner).remove(repo.name);
                repo.name = name;
                repos(repo.owner).put(name, repo);
            }
        }
        repo.modified = System.currentTimeMillis();
        return dvXml(c, 200, repoXml(new StandInXml.Writer(), repo));
    }

    // ---- files and folders -----------------------------------------------------------------------

    /** An absolute path with single slashes and no trailing slash ("/" for the root). */
    static String norm(String path) {
        if (path == null) {
            return "/";
        }
        String p = ("/" + path.trim()).replaceAll("/+", "/");
        return p.length() > 1 && p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
    }

    private static String parentOf(String path) {
        int slash = path.lastIndexOf('/');
        return slash <= 0 ? "/" : path.substring(0, slash);
    }

    private static String nameOf(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static String join(String parent, String name) {
        return norm(norm(parent) + "/" + name);
    }

    /** Creates the folder at path and its missing ancestors. */
    private void ensureFolder(Repo repo, String path, long now) {
        if ("/".equals(path) || repo.entries.containsKey(path)) {
            return;
        }
        ensureFolder(repo, parentOf(path), now);
        repo.entries.put(path, new Entry(path, true, now));
        repo.changed(path, now);
    }

    private static String mimeType(Entry entry, Blob blob) {
        String type = entry.systemAttributes.get("Mime-Type");
        if (type == null && blob != null) {
            type = blob.type;
        }
        return type != null ? type : "application/octet-stream";
    }

    private String contentUrl(Repo repo, String path) {
        return dvBase() + "user/" + repo.owner + "/repository/" + CloudStandIn.encode(repo.name) + "/file/content?path="
                + CloudStandIn.encode(path);
    }

    private void fileXml(StandInXml.Writer w, Repo repo, Entry entry) {
        String content = contentUrl(repo, entry.path);
        String file = dvBase() + "user/" + repo.owner + "/repository/" + CloudStandIn.encode(repo.name) + "/file?path="
                + CloudStandIn.encode(entry.path);
        w.open("file").leaf("name", nameOf(entry.path)).leaf("parentPath", parentOf(entry.path))
                .leaf("size", Long.valueOf(entry.size)).leaf("checksum", entry.checksum).leaf("contentToken", entry.contentToken)
                .leaf("versionCreated", CloudStandIn.date(entry.modified, true))
                .leaf("link", content, "rel", "content", "href", content, "mimeType", mimeType(entry, null))
                .leaf("link", file, "rel", "file", "href", file);
        for (Map.Entry<String, String> a : entry.systemAttributes.entrySet()) {
            w.leaf("systemAttribute", a.getValue(), "name", a.getKey());
        }
        for (Map.Entry<String, String> a : entry.clientAttributes.entrySet()) {
            w.leaf("clientAttribute", a.getValue(), "name", a.getKey());
        }
        w.close("file");
    }

    private void folderXml(StandInXml.Writer w, Repo repo, Entry entry) {
        w.open("folder").leaf("name", nameOf(entry.path)).leaf("parentPath", parentOf(entry.path)).leaf("repository", repo.name);
        for (Map.Entry<String, String> a : entry.clientAttributes.entrySet()) {
            w.leaf("clientAttribute", a.getValue(), "name", a.getKey());
        }
        w.close("folder");
    }

    /** The parts of a multipart/form-data body by their name. */
    private static Map<String, byte[]> multipart(Call c) {
        Map<String, byte[]> parts = new LinkedHashMap<String, byte[]>();
        String type = c.header("Content-Type");
        int at = type != null ? type.indexOf("boundary=") : -1;
        if (at < 0) {
            return parts;
        }
        String boundary = type.substring(at + 9).split(";")[0].trim().replace("\"", "");
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = c.body;
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int headersStart = pos + delimiter.length;
            if (headersStart + 1 < body.length && body[headersStart] == '-' && body[headersStart + 1] == '-') {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            if (headersEnd < 0) {
                break;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.ISO_8859_1);
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headersEnd + 4);
            if (next < 0) {
                break;
            }
            byte[] data = new byte[next - (headersEnd + 4)];
            System.arraycopy(body, headersEnd + 4, data, 0, data.length);
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?:^|[;\\s])name=\"([^\"]*)\"").matcher(headers);
            if (m.find()) {
                parts.put(m.group(1), data);
            }
            pos = next + 2;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** POST file: a "files" part describing the files, with their content as parts named by checksum or by content token. */
    private Reply createFiles(Call c, Repo repo) {
        Map<String, byte[]> parts = multipart(c);
        StandInXml.Node files = parts.containsKey("files") ? StandInXml.parse(parts.get("files")) : null;
        if (files == null || files.all("file").isEmpty()) {
            return dvError(c, 400, "2106", "No files part");
        }
        long now = System.currentTimeMillis();
        StandInXml.Writer w = new StandInXml.Writer().open("files", "xmlns", DV_NS);
        long[] usage = usage(repo.owner);
        for (StandInXml.Node file : files.all("file")) {
            String name = file.text("name");
            if (name == null) {
                return dvError(c, 400, "2107", "A file needs a name");
            }
            String checksum = bareChecksum(file.text("checksum"));
            Map<String, String> attributes = file.named("systemAttribute");
            Blob blob;
            if (file.text("contentToken") != null) {
                blob = mBlobs.get(file.text("contentToken"));
                if (blob == null) {
                    return dvError(c, 400, "2108", "Unknown content token " + file.text("contentToken"));
                }
            } else {
                byte[] data = checksum != null ? parts.get(checksum) : null;
                if (data == null && checksum != null) {
                    data = parts.get(file.text("checksum"));
                }
                if (data == null) {
                    blob = checksum != null ? mBlobsByChecksum.get(checksum) : null;
                    if (blob == null) {
                        return dvError(c, 400, "2109", "No content for " + name);
                    }
                } else {
                    if (checksum != null && !checksum.equals(CloudStandIn.sha256(data, 0, data.length))) {
                        return dvError(c, 400, "2110", "The content of " + name + " does not match its checksum");
                    }
                    blob = store(data, attributes.get("Mime-Type"), name);
                }
            }
            if (usage[0] + blob.data.length > usage[1]) {
                return dvError(c, 507, "2111", "Over quota");
            }
            usage[0] += blob.data.length;
            String path = join(file.text("parentPath"), name);
            Entry existing = repo.entries.get(path);
            if (existing != null && "rename".equalsIgnoreCase(c.param("conflictSolve"))) {
                path = freePath(repo, path);
            } else if (existing != null && existing.folder) {
                return dvError(c, 409, "2112", "A folder is at " + path);
            }
            ensureFolder(repo, parentOf(path), now);
            Entry entry = new Entry(path, false, existing != null && !existing.folder ? existing.created : now);
            entry.modified = now;
            entry.size = blob.data.length;
            entry.contentToken = blob.token;
            entry.checksum = blob.checksum;
            entry.systemAttributes.putAll(attributes);
            if (!entry.systemAttributes.containsKey("Mime-Type") && blob.type != null) {
                entry.systemAttributes.put("Mime-Type", blob.type);
            }
            String created = attributes.get("Creation-Date");
            entry.systemAttributes.put("Timeline-Date", created != null ? created : CloudStandIn.date(now, true));
            entry.clientAttributes.putAll(file.named("clientAttribute"));
            repo.entries.put(path, entry);
            repo.changed(path, now);
            fileXml(w, repo, entry);
        }
        return dvXml(c, 201, w.close("files"));
    }

    /** "a.jpg" becomes "a (1).jpg", "a (2).jpg", ... until the path is free. */
    private static String freePath(Repo repo, String path) {
        String name = nameOf(path);
        int dot = name.lastIndexOf('.');
        String stem = dot > 0 ? name.substring(0, dot) : name;
        String extension = dot > 0 ? name.substring(dot) : "";
        for (int i = 1; ; i++) {
            String candidate = join(parentOf(path), stem + " (" + i + ")" + extension);
            if (!repo.entries.containsKey(candidate)) {
                return candidate;
            }
        }
    }

    private Reply fileInfo(Call c, Repo repo) {
        List<String> paths = c.params("path");
        if (paths.isEmpty()) {
            return dvError(c, 400, "2113", "path is required");
        }
        StandInXml.Writer w = new StandInXml.Writer();
        if (paths.size() > 1) {
            w.open("files", "xmlns", DV_NS);
        }
        for (String path : paths) {
            Entry entry = repo.entries.get(norm(path));
            if (entry == null || entry.folder) {
                return dvError(c, 404, "2102", "No file " + path);
            }
            if (paths.size() == 1) {
                // a single file is its own document
                StandInXml.Writer single = new StandInXml.Writer();
                fileXml(single, repo, entry);
                return dvXml(c, 200, single);
            }
            fileXml(w, repo, entry);
        }
        return dvXml(c, 200, w.close("files"));
    }

    private Reply deleteEntries(Call c, Repo repo, boolean folders) {
        List<String> paths = c.params("path");
        if (paths.isEmpty()) {
            return dvError(c, 400, "2113", "path is required");
        }
        long now = System.currentTimeMillis();
        for (String raw : paths) {
            String path = norm(raw);
            Entry entry = repo.entries.get(path);
            if (entry == null || entry.folder != folders) {
                return dvError(c, 404, "2102", "Nothing to delete at " + raw);
            }
            repo.entries.remove(path);
            if (folders) {
                repo.entries.subMap(path + "/", path + "/\uffff").clear();
            }
            repo.changed(path, now);
        }
        return Reply.empty(200);
    }

    private Reply createFolder(Call c, Repo repo) {
        StandInXml.Node body = StandInXml.parse(c.body);
        String name = body != null ? body.text("name") : null;
        if (name == null) {
            return dvError(c, 400, "2114", "A folder needs a name");
        }
        String path = join(body.text("parentPath"), name);
        Entry existing = repo.entries.get(path);
        if (existing != null && !existing.folder) {
            return dvError(c, 409, "2112", "A file is at " + path);
        }
        long now = System.currentTimeMillis();
        ensureFolder(repo, path, now);
        Entry entry = repo.entries.get(path);
        entry.clientAttributes.putAll(body.named("clientAttribute"));
        StandInXml.Writer w = new StandInXml.Writer().open("folder", "xmlns", DV_NS).leaf("name", name)
                .leaf("parentPath", parentOf(path)).leaf("repository", repo.name);
        for (Map.Entry<String, String> a : entry.clientAttributes.entrySet()) {
            w.leaf("clientAttribute", a.getValue(), "name", a.getKey());
        }
        return dvXml(c, existing != null ? 200 : 201, w.close("folder"));
    }

    /** The children of a folder, folders first, in the requested order. */
    private static List<Entry> children(Repo repo, String folder, String sort, String filter) {
        List<Entry> folders = new ArrayList<Entry>();
        List<Entry> files = new ArrayList<Entry>();
        String prefix = "/".equals(folder) ? "/" : folder + "/";
        for (Entry entry : repo.entries.subMap(prefix, prefix + "\uffff").values()) {
            if (entry.path.indexOf('/', prefix.length()) >= 0) {
                continue;
            }
            if (entry.folder) {
                folders.add(entry);
            } else if (matches(entry, filter)) {
                files.add(entry);
            }
        }
        Comparator<Entry> order = order(sort);
        Collections.sort(folders, order);
        Collections.sort(files, order);
        folders.addAll(files);
        return folders;
    }

    /** A filter that names a MIME type ("image/*", "video/mp4") keeps only files of that type. */
    private static boolean matches(Entry entry, String filter) {
        if (filter == null || filter.indexOf('/') < 0) {
            return true;
        }
        String type = entry.systemAttributes.get("Mime-Type");
        String f = filter.trim().toLowerCase(Locale.US);
        return type != null && (f.endsWith("/*") ? type.toLowerCase(Locale.US).startsWith(f.substring(0, f.length() - 1))
                : type.equalsIgnoreCase(f));
    }

    /** "name asc", "size+desc", "versionCreated desc", ...; name ascending by default. */
    private static Comparator<Entry> order(String sort) {
        String field = "name";
        boolean descending = false;
        if (sort != null && !sort.trim().isEmpty()) {
            String[] words = sort.trim().split("[ +,]+");
            field = words[0];
            descending = words.length > 1 && "desc".equalsIgnoreCase(words[1]);
        }
        final String f = field;
        Comparator<Entry> comparator = new Comparator<Entry>() {
            @Override
            public int compare(Entry a, Entry b) {
                if ("size".equalsIgnoreCase(f)) {
                    return Long.compare(a.size, b.size);
                } else if (f.toLowerCase(Locale.US).contains("date") || f.toLowerCase(Locale.US).contains("modified")
                        || f.toLowerCase(Locale.US).contains("created")) {
                    return Long.compare(a.modified, b.modified);
                }
                return nameOf(a.path).compareToIgnoreCase(nameOf(b.path));
            }
        };
        return descending ? Collections.reverseOrder(comparator) : comparator;
    }

    /** GET folder: one page (start is the 1-based page number, count its size) of a folder's children. */
    private Reply listFolder(Call c, Repo repo) {
        String path = norm(c.param("path"));
        if (!"/".equals(path) && (repo.entries.get(path) == null || !repo.entries.get(path).folder)) {
            return dvError(c, 404, "2115", "No folder " + path);
        }
        List<Entry> all = children(repo, path, c.param("sort"), c.param("filter"));
        int count = c.intParam("count", all.size());
        int page = Math.max(1, c.intParam("start", 1));
        int from = count > 0 ? Math.min(all.size(), (page - 1) * count) : 0;
        int to = count > 0 ? Math.min(all.size(), from + count) : all.size();
        return dvXml(c, 200, folderListing(repo, path, all.subList(from, to), all.size()));
    }

    private StandInXml.Writer folderListing(Repo repo, String path, List<Entry> page, int total) {
        StandInXml.Writer w = new StandInXml.Writer().open("folder", "xmlns", DV_NS, "totalCount", String.valueOf(total))
                .leaf("name", "/".equals(path) ? "" : nameOf(path)).leaf("parentPath", "/".equals(path) ? null : parentOf(path))
                .leaf("repository", repo.name);
        for (Entry entry : page) {
            if (!entry.folder) {
                fileXml(w, repo, entry);
            }
        }
        for (Entry entry : page) {
            if (entry.folder) {
                folderXml(w, repo, entry);
            }
        }
        return w.close("folder");
    }

    /** Copies "repository:path" sources (files or whole folders) into the destination folder. */
    private Reply copy(Call c, Repo repo) {
        String destination = c.param("destination");
        if (destination == null) {
            return dvError(c, 400, "2116", "destination is required");
        }
        Repo target = repo;
        int colon = destination.indexOf(":/");
        if (colon > 0) {
            target = findRepo(repo.owner, destination.substring(0, colon));
            destination = destination.substring(colon + 1);
            if (target == null) {
                return dvError(c, 404, "2101", "No repository for " + c.param("destination"));
            }
        }
        String to = norm(destination);
        long now = System.currentTimeMillis();
        ensureFolder(target, to, now);
        for (String source : c.params("source")) {
            Repo from = repo;
            String path = source;
            int at = source.indexOf(":/");
            if (at > 0) {
                from = findRepo(repo.owner, source.substring(0, at));
                path = source.substring(at + 1);
            }
            Entry entry = from != null ? from.entries.get(norm(path)) : null;
            if (entry == null) {
                return dvError(c, 404, "2102", "Nothing at " + source);
            }
            List<Entry> copied = new ArrayList<Entry>();
            copied.add(entry);
            if (entry.folder) {
                copied.addAll(from.entries.subMap(entry.path + "/", entry.path + "/\uffff").values());
            }
            String base = parentOf(entry.path);
            for (Entry e : copied) {
                String newPath = join(to, e.path.substring("/".equals(base) ? 1 : base.length() + 1));
                ensureFolder(target, parentOf(newPath), now);
                Entry copy = new Entry(newPath, e.folder, now);
                copy.size = e.size;
                copy.contentToken = e.contentToken;
                copy.checksum = e.checksum;
                copy.systemAttributes.putAll(e.systemAttributes);
                copy.clientAttributes.putAll(e.clientAttributes);
                target.entries.put(newPath, copy);
                target.changed(newPath, now);
            }
        }
        List<Entry> all = children(target, to, null, null);
        return Reply.text(200, c.type("application/vnd.bridato.dv-1.16+xml"), folderListing(target, to, all, all.size()).toString());
    }

    /** Full sync (since &lt; 0) or the changes after a version, as DV commands with the new etag. */
    private Reply commands(Call c, Repo repo, long since) {
        List<String> paths = new ArrayList<String>();
        if (since < 0) {
            paths.addAll(repo.entries.keySet());
        } else {
            for (Object[] change : repo.changes) {
                if (((Long) change[0]).longValue() > since && !paths.contains(change[1])) {
                    paths.add((String) change[1]);
                }
            }
        }
        StandInXml.Writer deletes = new StandInXml.Writer();
        StandInXml.Writer w = new StandInXml.Writer().open("commands", "xmlns", DV_NS);
        for (String path : paths) {
            Entry entry = repo.entries.get(path);
            if (entry == null) {
                w.open("delete").leaf("path", path).close("delete");
            } else if (entry.folder) {
                w.open("storeFolder").leaf("path", path).leaf("versionCreated", CloudStandIn.date(entry.modified, true));
                for (Map.Entry<String, String> a : entry.clientAttributes.entrySet()) {
                    w.leaf("clientAttribute", a.getValue(), "name", a.getKey());
                }
                w.close("storeFolder");
            } else {
                w.open("storeFile").leaf("path", path).leaf("size", Long.valueOf(entry.size))
                        .leaf("contentToken", entry.contentToken).leaf("checksum", entry.checksum)
                        .leaf("versionCreated", CloudStandIn.date(entry.modified, true));
                for (Map.Entry<String, String> a : entry.systemAttributes.entrySet()) {
                    w.leaf("systemAttribute", a.getValue(), "name", a.getKey());
                }
                for (Map.Entry<String, String> a : entry.clientAttributes.entrySet()) {
                    w.leaf("clientAttribute", a.getValue(), "name", a.getKey());
                }
                w.close("storeFile");
            }
        }
        return Reply.text(200, c.type("application/vnd.bridato.dv-1.14+xml"), w.close("commands").toString())
                .header("x-vault-repository-etag", String.valueOf(repo.version));
    }

    // ---- playlists (DV-ext) ----------------------------------------------------------------------

    private Map<String, Playlist> playlists(String owner) {
        Map<String, Playlist> playlists = mPlaylists.get(owner);
        if (playlists == null) {
            playlists = new LinkedHashMap<String, Playlist>();
            mPlaylists.put(owner, playlists);
        }
        return playlists;
    }

    /** /dv/ext/user/{u}/playlist[/{uid}[/list]]; index points at "user". */
    Reply playlists(Call c, int i) {
        if (!"user".equals(c.seg(i)) || !"playlist".equals(c.seg(i + 2))) {
            return null;
        }
        if (mServer.authorized(c) == null) {
            return CloudStandIn.xmlError(c, 401, DV_NS, PLAYLIST_TYPE, "4001", "Missing or expired token");
        }
        String owner = c.seg(i + 1);
        int n = c.rest(i + 3);
        if (n == 0 && c.is("GET")) {
            List<Playlist> matching = new ArrayList<Playlist>();
            for (Playlist playlist : playlists(owner).values()) {
                if (c.param("type") == null || c.param("type").isEmpty() || c.param("type").equalsIgnoreCase(playlist.type)) {
                    matching.add(playlist);
                }
            }
            return definitions(c, 200, owner, page(c, matching), matching.size());
        } else if (n == 0 && c.is("POST")) {
            StandInXml.Node body = StandInXml.parse(c.body);
            if (body == null || body.text("name") == null || body.text("type") == null) {
                return CloudStandIn.xmlError(c, 400, DV_NS, PLAYLIST_TYPE, "2120", "A playlist needs a name and a type");
            }
            Playlist playlist = new Playlist("pl" + CloudStandIn.randomHex(8), System.currentTimeMillis());
            playlist.name = body.text("name");
            playlist.type = body.text("type");
            for (StandInXml.Node path : body.all("repositoryPath")) {
                playlist.paths.add(path.text());
            }
            playlists(owner).put(playlist.uid, playlist);
            return definitions(c, 201, owner, Collections.singletonList(playlist), 1);
        }
        Playlist playlist = playlists(owner).get(c.seg(i + 3));
        if (playlist == null) {
            return CloudStandIn.xmlError(c, 404, DV_NS, PLAYLIST_TYPE, "2121", "No playlist " + c.seg(i + 3));
        }
        if (n == 1 && c.is("GET")) {
            return definitions(c, 200, owner, Collections.singletonList(playlist), 1);
        } else if (n == 1 && c.is("DELETE")) {
            playlists(owner).remove(playlist.uid);
            return Reply.empty(200);
        } else if (n == 1 && c.is("POST")) {
            // the body's paths become the playlist's whole content (none: it is emptied)
            StandInXml.Node body = StandInXml.parse(c.body);
            List<StandInXml.Node> paths = body != null ? body.all("repositoryPath") : new ArrayList<StandInXml.Node>();
            if (body != null && body.text("name") != null) {
                playlist.name = body.text("name");
            }
            playlist.paths.clear();
            for (StandInXml.Node path : paths) {
                if (!playlist.paths.contains(path.text())) {
                    playlist.paths.add(path.text());
                }
            }
            return Reply.empty(200);
        } else if (n == 2 && "list".equals(c.seg(i + 4)) && c.is("GET")) {
            return elements(c, owner, playlist);
        }
        return null;
    }

    private static <T> List<T> page(Call c, List<T> all) {
        int count = c.intParam("count", 0);
        if (count <= 0) {
            return all;
        }
        int page = Math.max(1, c.intParam("start", 1));
        int from = Math.min(all.size(), (page - 1) * count);
        return all.subList(from, Math.min(all.size(), from + count));
    }

    private Reply definitions(Call c, int status, String owner, List<Playlist> list, int total) {
        CloudStandIn.User user = mServer.userByLcid(owner);
        StandInXml.Writer w = new StandInXml.Writer().open("playlistDefinitions", "xmlns", PLAYLIST_NS, "totalCount", String.valueOf(total));
        for (Playlist playlist : list) {
            w.open("playlistDefinition").leaf("uid", playlist.uid).leaf("name", playlist.name).leaf("type", playlist.type);
            for (String path : playlist.paths) {
                w.leaf("repositoryPath", path);
            }
            w.leaf("email", user != null ? user.email : null).leaf("creationDate", CloudStandIn.date(playlist.created, true))
                    .close("playlistDefinition");
        }
        return Reply.text(status, c.type(PLAYLIST_TYPE), w.close("playlistDefinitions").toString());
    }

    /** The files of a playlist that still exist, in playlist order (or sorted by name / size). */
    private Reply elements(Call c, String owner, Playlist playlist) {
        List<Object[]> items = new ArrayList<Object[]>();
        for (String repositoryPath : playlist.paths) {
            int colon = repositoryPath.indexOf(":/");
            Repo repo = colon > 0 ? findRepo(owner, repositoryPath.substring(0, colon)) : repos(owner).get(CloudStandIn.DEFAULT_REPOSITORY);
            Entry entry = repo != null ? repo.entries.get(norm(colon > 0 ? repositoryPath.substring(colon + 1) : repositoryPath)) : null;
            if (entry != null && !entry.folder) {
                items.add(new Object[] {repo, entry, repositoryPath});
            }
        }
        String sort = c.param("sort");
        if (sort != null && !sort.trim().isEmpty()) {
            final Comparator<Entry> order = order(sort.replace("filename", "name"));
            Collections.sort(items, new Comparator<Object[]>() {
                @Override
                public int compare(Object[] a, Object[] b) {
                    return order.compare((Entry) a[1], (Entry) b[1]);
                }
            });
        }
        List<Object[]> shown = page(c, items);
        StandInXml.Writer w = new StandInXml.Writer().open("playlist", "xmlns", PLAYLIST_NS, "totalCount", String.valueOf(items.size()));
        int order = 1;
        for (Object[] item : shown) {
            Repo repo = (Repo) item[0];
            Entry entry = (Entry) item[1];
            String name = nameOf(entry.path);
            int dot = name.lastIndexOf('.');
            w.open("playlistElement").leaf("link", contentUrl(repo, entry.path), "rel", "content")
                    .leaf("filename", name).leaf("mimeType", mimeType(entry, mBlobs.get(entry.contentToken)))
                    .leaf("size", Long.valueOf(entry.size)).leaf("order", Integer.valueOf(order++))
                    .leaf("extension", dot > 0 ? name.substring(dot + 1) : null)
                    .leaf("title", entry.systemAttributes.get("Title")).leaf("artist", entry.systemAttributes.get("Artist"))
                    .leaf("contentToken", entry.contentToken).leaf("repositoryPath", (String) item[2])
                    .close("playlistElement");
        }
        return Reply.text(200, c.type(PLAYLIST_TYPE), w.close("playlist").toString());
    }

    // ---- thumbnails (media server) ---------------------------------------------------------------

    /**
     * /media/thumbnail/{contentToken}?tw=W&th=H[&format=image/png|image/jpeg][&quality=Q]; index
     * points at "thumbnail": the picture of that content scaled to fit W x H (never enlarged), as
     * a JPEG unless PNG is asked for. Content that is not a picture has no thumbnail (404).
     */
    Reply thumbnail(Call c, int i) {
        if (!"thumbnail".equals(c.seg(i)) || c.rest(i) != 2 || !c.is("GET")) {
            return null;
        }
        if (mServer.authorized(c) == null) {
            return dvError(c, 401, "4001", "Missing or expired token");
        }
        Blob blob = mBlobs.get(c.seg(i + 1));
        BufferedImage picture = null;
        try {
            picture = blob != null ? ImageIO.read(new ByteArrayInputStream(blob.data)) : null;
        } catch (IOException e) {
            // not a picture
        }
        if (picture == null) {
            return dvError(c, 404, "2130", "No thumbnail for " + c.seg(i + 1));
        }
        int width = c.intParam("tw", picture.getWidth());
        int height = c.intParam("th", picture.getHeight());
        double scale = Math.min(1.0, Math.min(width / (double) picture.getWidth(), height / (double) picture.getHeight()));
        int w = Math.max(1, (int) Math.round(picture.getWidth() * scale));
        int h = Math.max(1, (int) Math.round(picture.getHeight() * scale));
        boolean png = "image/png".equalsIgnoreCase(c.param("format"));
        BufferedImage thumbnail = new BufferedImage(w, h, png ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        Graphics2D g = thumbnail.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(picture, 0, 0, w, h, null);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(thumbnail, png ? "png" : "jpeg", out);
        } catch (IOException e) {
            return dvError(c, 500, "2131", "Thumbnail not written: " + e);
        }
        return new Reply(200, png ? "image/png" : "image/jpeg", out.toByteArray());
    }

    // ---- object store (OSG) ----------------------------------------------------------------------

    private Reply osgError(Call c, int status, String code, String message) {
        Reply reply = CloudStandIn.jsonError(c, status, code, message);
        reply.type = c.type(OSG_TYPE);
        return reply;
    }

    private JsonObject contentJson(String owner, Blob blob) {
        JsonObject json = new JsonObject();
        json.addProperty("checksum", "SHA256-" + blob.checksum);
        json.addProperty("contentToken", blob.token);
        json.addProperty("size", blob.data.length);
        if (blob.name != null) {
            json.addProperty("name", blob.name);
        }
        if (blob.type != null) {
            json.addProperty("contentType", blob.type);
        }
        JsonObject link = new JsonObject();
        link.addProperty("rel", "content");
        link.addProperty("href", mServer.serviceUrl("osg") + "user/" + owner + "/objects/ct/" + blob.token + "/content");
        JsonArray links = new JsonArray();
        links.add(link);
        json.add("links", links);
        return json;
    }

    private Reply osgJson(Call c, int status, JsonElement json) {
        return Reply.text(status, c.type(OSG_TYPE), json.toString());
    }

    /** /osg/user/{u}/...; index points at "user". */
    Reply osg(Call c, int i) {
        if (!"user".equals(c.seg(i)) || c.rest(i) < 3) {
            return null;
        }
        if (mServer.authorized(c) == null) {
            return osgError(c, 401, "401", "Missing or expired token");
        }
        String owner = c.seg(i + 1);
        String what = c.seg(i + 2);
        int n = c.rest(i + 3);
        if ("content".equals(what) && n == 1 && "query".equals(c.seg(i + 3)) && c.is("POST")) {
            return query(c);
        } else if ("content".equals(what) && n == 1 && "response".equals(c.seg(i + 3)) && c.is("POST")) {
            return answer(c);
        } else if (!"objects".equals(what)) {
            return null;
        }
        if (n == 0 && c.is("POST")) {
            String checksum = bareChecksum(c.param("checksum"));
            if (checksum != null && !checksum.equals(CloudStandIn.sha256(c.body, 0, c.body.length))) {
                return osgError(c, 400, "102", "The content does not match its checksum");
            }
            if (c.param("size") != null && Long.parseLong(c.param("size").trim()) != c.body.length) {
                return osgError(c, 400, "103", "The content does not match its size");
            }
            Blob blob = store(c.body, c.header("Content-Type"), c.param("name"));
            return osgJson(c, 201, contentJson(owner, blob));
        }
        if ("ct".equals(c.seg(i + 3)) && n == 3 && c.is("GET")) {
            Blob blob = mBlobs.get(c.seg(i + 4));
            if (blob == null) {
                return osgError(c, 404, "104", "No content " + c.seg(i + 4));
            }
            if ("content".equals(c.seg(i + 5))) {
                return content(c, blob.data, blob.type != null ? blob.type : "application/octet-stream");
            } else if ("metadata".equals(c.seg(i + 5))) {
                return osgJson(c, 200, contentJson(owner, blob));
            }
            return null;
        }
        if (!"resumable".equals(c.seg(i + 3))) {
            return null;
        }
        if (n == 2 && "create".equals(c.seg(i + 4)) && c.is("POST")) {
            String id = "up" + CloudStandIn.randomHex(10);
            mUploads.put(id, new Upload(owner));
            String location = mServer.serviceUrl("osg") + "user/" + owner + "/objects/resumable/" + id;
            return Reply.empty(201).header("Location", location);
        }
        Upload upload = mUploads.get(c.seg(i + 4));
        if (upload == null) {
            return osgError(c, 404, "105", "No upload " + c.seg(i + 4));
        }
        if (n == 2 && (c.is("HEAD") || c.is("GET"))) {
            return progress(Reply.empty(200), upload);
        } else if (n == 2 && c.is("DELETE")) {
            mUploads.remove(c.seg(i + 4));
            return Reply.empty(204);
        } else if (n == 2 && c.is("PUT")) {
            return resume(c, upload);
        } else if (n == 3 && "finalize".equals(c.seg(i + 5)) && c.is("POST")) {
            if (c.header("If-Match") != null && !c.header("If-Match").equals(upload.etag)) {
                return osgError(c, 412, "106", "The upload changed since that ETag");
            }
            if (upload.total >= 0 && upload.data.size() != upload.total) {
                return osgError(c, 409, "107", "The upload holds " + upload.data.size() + " of " + upload.total + " bytes");
            }
            mUploads.remove(c.seg(i + 4));
            Blob blob = store(upload.data.toByteArray(), upload.type, null);
            return osgJson(c, 200, contentJson(owner, blob));
        }
        return null;
    }

    private static Reply progress(Reply reply, Upload upload) {
        return reply.header("Content-Range", "0-" + (upload.data.size() - 1) + "/" + (upload.total >= 0 ? String.valueOf(upload.total) : "*"))
                .header("ETag", upload.etag);
    }

    /** PUT: the bytes from an offset (Content-Range: off-last/total), which must not leave a gap. */
    private Reply resume(Call c, Upload upload) {
        if (upload.etag != null && c.header("If-Match") != null && !c.header("If-Match").equals(upload.etag)) {
            return osgError(c, 412, "106", "The upload changed since that ETag");
        }
        long offset = 0;
        long total = -1;
        String range = c.header("Content-Range");
        if (range != null) {
            String spec = range.replace("bytes", "").trim();
            try {
                offset = Long.parseLong(spec.substring(0, spec.indexOf('-')).trim());
                String t = spec.substring(spec.indexOf('/') + 1).trim();
                total = "*".equals(t) ? -1 : Long.parseLong(t);
            } catch (RuntimeException e) {
                return osgError(c, 400, "108", "Unreadable Content-Range " + range);
            }
        }
        if (offset > upload.data.size()) {
            return osgError(c, 416, "109", "The upload holds " + upload.data.size() + " bytes, not " + offset);
        }
        byte[] held = upload.data.toByteArray();
        upload.data.reset();
        upload.data.write(held, 0, (int) offset);
        upload.data.write(c.body, 0, c.body.length);
        upload.total = total >= 0 ? total : (range == null ? upload.data.size() : upload.total);
        if (c.header("Content-Type") != null) {
            upload.type = c.header("Content-Type");
        }
        upload.etag = "\"" + CloudStandIn.randomHex(8) + "\"";
        return progress(Reply.empty(200), upload);
    }

    /** Content query: a challenge on a random range for each checksum already stored; {} otherwise. */
    private Reply query(Call c) {
        JsonArray challenges = new JsonArray();
        for (String param : c.params("checksums")) {
            for (String checksum : param.split(",")) {
                Blob blob = mBlobsByChecksum.get(bareChecksum(checksum));
                if (blob == null) {
                    continue;
                }
                int length = Math.min(1024, blob.data.length);
                int offset = blob.data.length > length ? mRandom.nextInt(blob.data.length - length + 1) : 0;
                String id = CloudStandIn.randomHex(16);
                mChallenges.put(id, new Challenge(blob, offset, length));
                JsonObject challenge = new JsonObject();
                challenge.addProperty("encryptedToken", id);
                challenge.addProperty("offset", offset);
                challenge.addProperty("length", length);
                challenge.addProperty("key", "SHA256-" + blob.checksum);
                challenges.add(challenge);
            }
        }
        JsonObject reply = new JsonObject();
        if (challenges.size() > 0) {
            reply.add("contentChallenges", challenges);
        }
        return osgJson(c, 200, reply);
    }

    /** Challenge answers: the content token for each right answer (the SHA-256 of the asked range). */
    private Reply answer(Call c) {
        JsonArray results = new JsonArray();
        JsonObject body = c.json();
        JsonArray answers = body.has("contentChallengeResponses") && body.get("contentChallengeResponses").isJsonArray()
                ? body.getAsJsonArray("contentChallengeResponses") : new JsonArray();
        for (JsonElement element : answers) {
            if (!element.isJsonObject()) {
                continue;
            }
            JsonObject a = element.getAsJsonObject();
            Challenge challenge = a.has("encryptedToken") ? mChallenges.remove(a.get("encryptedToken").getAsString()) : null;
            if (challenge == null) {
                continue;
            }
            String expected = CloudStandIn.sha256(challenge.blob.data, challenge.offset, challenge.length);
            JsonObject result = new JsonObject();
            result.addProperty("key", "SHA256-" + challenge.blob.checksum);
            if (a.has("answer") && expected.equalsIgnoreCase(a.get("answer").getAsString())) {
                result.addProperty("token", challenge.blob.token);
            }
            results.add(result);
        }
        JsonObject reply = new JsonObject();
        reply.add("contentChallengeResults", results);
        return osgJson(c, 200, reply);
    }
}
