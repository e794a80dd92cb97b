package com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.operations;

import com.minonia.cloudsdk.api.authentication.AuthenticationException;
import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileKey;
import com.minonia.cloudsdk.impl.api.CloudSDKShareObjectImpl;
import com.minonia.cloudsdk.impl.authentication.AccessInfoImpl;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFileItem;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFileKey;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.DvApi;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.DvConfiguration;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model.Files;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model.Link;
import com.minonia.cloudsdk.impl.pdstorage.media.rest.CloudAuthHelper;
import com.minonia.cloudsdk.utils.Security;
import com.minonia.cloudsdk.utils.Utilities;
import com.minonia.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedOutput;

/**
 * Operation in charge of sending a single file to the MCT server.
 */
public class CreateSingleFileOperation extends CreateFileOperation {

    private static final String TAG = CreateSingleFileOperation.class.getSimpleName();

    /**
     * Receives the cumulative byte count sent so far, not the size of each chunk.
     */
    public interface TypedFileProgressListener {
        public void transferred(final long transferred);
    }

    private final Security mSecurity;

    private final String mParentPath;

    /**
     * Create an instance of <code>CreateSingleFileOperation</code>.
     * 
     * @param file The file to create in the remote cloud.
     * @param callback The callback to invoke if some callback is provided. Mainly serves for progress information.
     * @param log A common log instance for the complete SDK.
     * @param dvConfiguration The configuration describing the server of the cloud to use.
     * @param cloudAuthHelper The object in charge of the authentication tokens on behalf of the user logged in.
     * @param dvRepository The API used to make the HTTP calls to the MCT server.
     * @param parentPath The path in the remote cloud where to store the remote file.
     */
    public CreateSingleFileOperation(final PDFileItem file,
                                     final IPDStorageManager.IPDStorageCallback<IPDFileKey, IPDFileItem> callback,
                                     final Log log,
                                     final DvConfiguration dvConfiguration,
                                     final CloudAuthHelper cloudAuthHelper,
                                     final DvApi dvRepository,
                                     final String operationId,
                                     final String parentPath,
                                     final IAccessInfo accessInfo) {
        super(file, callback, log, dvConfiguration, cloudAuthHelper, dvRepository, operationId, accessInfo);
        mSecurity = new Security(mLog);
        mParentPath = parentPath;
    }

    /**
     * Create the file and return a model representing the XML inline response returned by the server.
     * 
     * @return An instance of <code>Files</code> if the operation was successful. Otherwise, return <code>null</code>.
     * @throws AuthenticationException If the server answers with 401 or 403.
     */
    public Object execute() throws AuthenticationException {

        // The local path must name a readable file. Its SHA-256 is computed over the whole file
        // before upload and is used both in the metadata and as the name of the content part.
        // The flag is reset before the checksum, so a cancel() call made while it is computed
        // still stops the upload.
        mCancelled = false;
        final File file = new File(mFile.getLocalPath());
        final String checksum = mSecurity.sha256(file.getAbsolutePath());

        Object response = null;
        try {
            TypedFileProgressListener listener = new TypedFileProgressListener() {
                @Override
                public void transferred(long transferred) {
                    callOnProgress(mFile, transferred);
                }
            };
            final String fileName;
            // Check if we need to convert the name for the root (remove /)
            final String parent;
            // If the name contains this marker, the marker is removed and the file goes to "/"
            // instead of mParentPath. For example, "photo" + marker + ".jpg" is uploaded as
            // "photo.jpg" under "/".
            if (file.getName().contains("9c892fbd-8cac-4476-adfa-11799eac6ba9")) {
                fileName = file.getName().replace("9c892fbd-8cac-4476-adfa-11799eac6ba9", "");
                parent = "/";
            } else {
                fileName = file.getName();
                parent = mParentPath;
            }

            // The request carries two parts: metadata XML named "files", then the content named by
            // the checksum. The checksum value therefore appears both inside the metadata and as
            // the content part's name.
            MultipartTypedOutput multipartTypedOutput = new MultipartTypedOutput();
            multipartTypedOutput.addPart(
                    "files",
                    getTypedXmlOutput(
                            fileName,
                            parent,
                            file.length(),
                            checksum,
                            Utilities.getMimeType(file)));
            multipartTypedOutput.addPart(
                    checksum,
                    getTypedFile(
                            file,
                            fileName,
                            listener));

            // Send the file
            mProgressInfo.setTotal(file.length());
            // The total is set before this first report of 0, so the callback sees the size before
            // any bytes are sent.
            callOnProgress(mFile, 0);

            response =
                    mDvApi
                            .fileCreate(
                                    mAccessInfo.getOwner(),
                                    ((AccessInfoImpl) mAccessInfo).getRepositoryName(),
                                    null,
                                    multipartTypedOutput);
        } catch (UnsupportedEncodingException e) {
            // The file is not created; null is returned
        } catch (RetrofitError re) {
            // Only 401 and 403 become an AuthenticationException. Other RetrofitErrors, including
            // those with no response, are absorbed and null is returned.
            Response resp = re.getResponse();
            if (resp != null) {
                final int status = resp.getStatus();
                if (status == HttpURLConnection.HTTP_FORBIDDEN
                        || status == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    throw new AuthenticationException("Received 401 or 403");
                }
            }
        } finally {
            // Cleared on every exit, as the base class requires, so no progress report can follow
            // a finished or failed call.
            mCurrentTransferCallback = null;
        }
        return response;
    }

    /**
     * Builds the metadata part. Name and parent are escaped, and the size is the file length at
     * call time; for example, 2048 is written as <size>2048</size>.
     */
    private TypedOutput getTypedXmlOutput(final String fileName,
            final String parent, final long contentLength, final String checksum,
            final String mimeType) throws UnsupportedEncodingException {

        final String escapedParent = parent != null
                ? CloudSDKShareObjectImpl.getInstance().getConverter().forXML(parent) : null;
        // Encoded once, so length() matches the bytes that writeTo() sends.
        final byte[] xmlBytes =
                String.format(
                        "<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>\n"
                                + "<files xmlns=\"http://dv.bridato.com/ns/1.0\">\n"
                                + "  <file>\n"
                                + "    <name>%s</name>\n"
                                + "    <parentPath>%s</parentPath>\n"
                                + "    <size>%d</size>\n"
                                + "    <checksum>%s</checksum>\n"
                                + "    <systemAttribute name=\"Mime-Type\">%s</systemAttribute>\n"
                                + "  </file>\n"
                                + "</files>",
                        CloudSDKShareObjectImpl.getInstance()
                                .getConverter().forXML(fileName), escapedParent, contentLength, checksum, mimeType)
                        .getBytes("UTF-8");

        return new TypedOutput() {

            @Override
            public String fileName() {
                return String.format("%s.xml", fileName);
            }

            @Override
            public String mimeType() {
                return "application/vnd.bridato.dv-1.11+xml";
            }

            @Override
            public long length() {
                return xmlBytes.length;
            }

            @Override
            public void writeTo(OutputStream out) throws IOException {
                out.write(xmlBytes);
            }

        };
    }

    private TypedOutput getTypedFile(final File file, final String fileName,
            final TypedFileProgressListener listener) {

        // fileName is overridden so the part carries the upload name, which may have the marker
        // removed, rather than the local file name.
        return new TypedFile("application/octet-stream", file) {

            @Override
            public String fileName() {
                return fileName;
            }

            @Override
            public void writeTo(OutputStream out) throws IOException {
                // The file is sent in 32768-byte chunks with a report after each one. A
                // 100000-byte file reports 32768, 65536, 98304 and 100000.
                final int BUFFER_SIZE = 32 * 1024;
                final byte buffer[] = new byte[BUFFER_SIZE];
                final RandomAccessFile raf = new RandomAccessFile(file, "r");
                int read = 0;
                long totalRead = 0L;

                try {
                    // Stop sending as soon as the operation is cancelled
                    while (!mCancelled) {
                        read = raf.read(buffer);
                        if (-1 == read) {
                            break;
                        }
                        out.write(buffer, 0, read);
                        totalRead += read;
                        listener.transferred(totalRead);
                    }
                } finally {
                    // Closes the file on normal completion and also when a write fails.
                    raf.close();
                }
            }

        };
    }

    /**
     * Returns the value of the first link whose rel matches, or null if there are no links or none
     * matches.
     */
    private String getLinkUrl(com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model.File file, String rel) {
        final List<Link> alternateLinks = file.link;
        if (alternateLinks != null) {
            for (Link link : alternateLinks) {
                if (rel.equals(link.rel)) {
                    return link.value;
                }
            }
        }
        return null;
    }

    @Override
    public void cancel() {
        mCancelled = true;
    }

    /**
     * Extract the model describing the cloud properties for the newly created file. We assume there is only one item in
     * the response.
     * 
     * @param response The response model as returned by the execute method.
     * @return A new item describing the newly created file in the cloud.
     */
    public PDFileItem toFile(Object response) {
        // A null response or an object of any other type gives null.
        if (!(response instanceof Files)) {
            return null;
        }
        final Files files = (Files) response;
        // Only the first entry is used; a missing or empty list gives null.
        if (files.file != null && 0 < files.file.size()) {
            final com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model.File modelFile = files.file.get(0);

            // For example, "/Photos" and "a.jpg" give "/Photos/a.jpg".
            final String path = modelFile.parentPath + "/" + modelFile.name;
            // The "content" link value becomes the second part of the key and may be null.
            final String alternateContentId = getLinkUrl(modelFile, "content");
            final PDFileKey key = new PDFileKey(path, alternateContentId);
            final PDFileItem pdFile = new PDFileItem(key);
            pdFile.setName(modelFile.name);
            pdFile.setRemotePath(modelFile.parentPath);
            pdFile.setAlternateContent(modelFile.link);
            pdFile.setSize(modelFile.size);
            pdFile.setChecksum(modelFile.checksum);
            pdFile.setContentToken(modelFile.contentToken);
            return pdFile;
        }
        return null;
    }
}
