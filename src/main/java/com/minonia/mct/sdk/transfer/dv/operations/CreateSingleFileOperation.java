/*
 * Uploads one local file as a single multipart request. The first part is an XML metadata part
 * with the name, parent path, size, SHA-256 checksum and MIME type. The second part is the file
 * content, sent through a counting body whose listener feeds reportProgress. execute returns the
 * Files model, or null on failure, and turns 401/403 into an AuthenticationException. parseResult
 * takes the first file of that response and builds a File from its "file" link.
 */
package com.minonia.mct.sdk.transfer.dv.operations;

import com.minonia.cloudsdk.utils.Security;
import com.minonia.cloudsdk.utils.Utilities;
import com.minonia.mct.sdk.interfaces.RemoteStorageManager;
import com.minonia.mct.sdk.transfer.File;
import com.minonia.mct.sdk.transfer.dv.DvApi;
import com.minonia.mct.sdk.transfer.dv.DvConfiguration;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model.Files;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model.Link;
import com.minonia.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedByteArray;

public class CreateSingleFileOperation extends CreateFileOperation {
	private final Security security;

	public CreateSingleFileOperation(File file, RemoteStorageManager.TransferCallback callback, Log logger, DvConfiguration configuration, CloudAuthHelper authHelper, DvApi api) {
		super(file, callback, logger, configuration, authHelper, api);
		security = new Security(logger);
	}

	/**
	 * Uploads the file as a single multipart request.
	 *
	 * @return the model.Files result if the call succeeded, or null
	 *         otherwise.
	 */
    @Override
	public final Object execute() {
		Files result = null;

        java.io.File f = new java.io.File(file.getPath());
        // When the digest returns null, the checksum stays empty, and it is used both in the
        // metadata and as the content part's name.
        byte[] b = security.sha256digest(f.getAbsolutePath(), -1, -1);
		String checksum = "";
		if (b != null) {
			checksum = security.byte2Hex(b);
		}

		try {
            final String baseFilename = f.getName();

            CountingFileRequestBody.ProgressListener listener = new CountingFileRequestBody.ProgressListener() {
                @Override
                public void transferred(long num) {
                    reportProgress(num);
                }
            };

            // A name containing this fixed marker has the marker removed and is placed at the root
            // path. Any other file keeps its name and uses its local directory as the parent, so
            // /data/x/a.txt gives name a.txt and parentPath /data/x.
            boolean isMctBackup = baseFilename.contains("9c892fbd-8cac-4476-adfa-11799eac6ba9");

            String filename;
            if (isMctBackup) {
                filename = baseFilename.replace("9c892fbd-8cac-4476-adfa-11799eac6ba9", "");
            } else {
                filename = baseFilename;
            }

            String parentPath;
            if (isMctBackup) {
                parentPath = "/";
            } else {
                parentPath = f.getAbsolutePath();
                int idx = parentPath.lastIndexOf(java.io.File.separator);
                if (idx >= 0) {
                    parentPath = parentPath.substring(0, idx);
                }
            }

            MultipartTypedOutput multipartTypedOutput = new MultipartTypedOutput();

            long length = f.length();
            String mimeType = Utilities.getMimeType(f);

            // Name and parent path pass through escapeXml because they are inserted as element
            // text. The size is the file length at this moment.
            String metadata = String.format("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>\n" +
                    "<files xmlns=\"http://dv.bridato.com/ns/1.0\">\n" +
                    "  <file>\n" +
                    "    <name>%s</name>\n" +
                    "    <parentPath>%s</parentPath>\n" +
                    "    <size>%d</size>\n" +
                    "    <checksum>%s</checksum>\n" +
					"    <systemAttribute name=\"Mime-Type\">%s</systemAttribute>\n" +
                    "  </file>\n" +
                    "</files>", escapeXml(filename), escapeXml(parentPath), length, checksum, mimeType);

            byte[] metadataBytes = metadata.getBytes("UTF-8");
            // The metadata part reports its file name as "<filename>-metadata", e.g.
            // "a.txt-metadata".
            TypedByteArray metadataPart = new TypedByteArray("application/xml", metadataBytes) {
                @Override
                public String fileName() {
                	return String.format("%s-metadata", filename);
                }
            };

			// The content part is named by the same checksum that the metadata declares.
			String contentName = checksum;

            // Custom request body that can count the written bytes
            CountingFileRequestBody contentPart = new CountingFileRequestBody("application/octet-stream", f, filename, f, listener);

			multipartTypedOutput.addPart("files", metadataPart);
			multipartTypedOutput.addPart(contentName, contentPart);

            // The total is set before the initial zero report so the first callback already sees
            // the full size.
            progress.setTotalBytes(f.length());
            reportProgress(0);

            // The flag is reset here, and cancel only sets it, so an earlier cancel does not stop
            // this upload.
            cancelled = false;
            result = api.createFile(configuration.getUserUid(), configuration.getRepository(), multipartTypedOutput);
		} catch (UnsupportedEncodingException e1) {
            // result stays null
		} catch (RetrofitError ex) {
			// Only 401 and 403 are rethrown, as an unchecked exception since execute declares
			// none. Other HTTP errors, and errors with no response, fall through and return null.
			boolean OauthError = false;
			Response response = ex.getResponse();
			if (response != null) {
				int responseCode = response.getStatus();

				if (responseCode == HttpURLConnection.HTTP_FORBIDDEN || responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
					OauthError = true;
				}
			}
			if (OauthError) {
				throw new AuthenticationException("Received 401 or 403");
			}
		} finally {
			// Runs on every path, so after execute no callback is reached and later progress
			// reports only update the ProgressInfo.
			callbackRef = null;
		}

        return result;
	}
	
    /**
     * Returns the href of the first link whose rel matches, or null when there are no links or
     * none match.
     */
    private static String findLinkUrl(com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model.File newFile, String rel) {
		if (newFile.link != null) {
			for(Link link : newFile.link) {
				if (rel.equals(link.rel)) {
					return link.href;
				}
			}
		}
		return null;
	}
	
	@Override
	public final void cancel() {
		cancelled = true;
	}

	/**
	 * The ampersand is replaced first so the entities added for < and > are not escaped again:
	 * "a&<b" becomes "a&amp;&lt;b".
	 */
	private static String escapeXml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

    @Override
    public final File parseResult(Object responseFile) {
        File result = null;

        // Anything other than a non-empty Files gives null. A file with no "file" link yields a
        // File built from a null URL.
        if (responseFile instanceof Files) {
            Files files = (Files)responseFile;

            if (files != null && files.file != null && files.file.size() > 0) {
                com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model.File newFile = files.file.get(0);
                String newFileUrl = findLinkUrl(newFile, "file");
                result = new File(newFileUrl);
            }
        }

        return result;
    }
}
