/*
 * Registers a local file's uploaded content with DV by sending an XML "files" document that names
 * the file, its parent path, content token and SHA-256 checksum, plus optional Mime-Type and
 * Creation-Date system attributes. execute builds that document through getTypedXmlOutput, sends
 * it as one multipart part to fileCreate and returns the raw response. HTTP failures become SDK
 * exceptions, and any path that yields no result ends in a generic exception. toFile then turns
 * the returned Files object into a PDFileItem, rebuilding its id, attribute maps and creation
 * date. It shares the inherited mCancelled flag and transfer callback with its superclass.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.operations;

import android.text.TextUtils;

import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.authentication.AuthenticationException;
import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.impl.api.CloudSDKShareObjectImpl;
import com.minonia.cloudsdk.impl.authentication.AccessInfoImpl;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFileItem;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFileKey;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.DvApi;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.DvConfiguration;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model.ClientAttribute;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model.Files;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model.SystemAttribute;
import com.minonia.cloudsdk.impl.pdstorage.media.rest.CloudAuthHelper;
import com.minonia.cloudsdk.utils.Converter;
import com.minonia.cloudsdk.utils.Security;
import com.minonia.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedOutput;

/**
 * Operation attach uploaded file to DV
 */
public class AttachDVFileOperation extends CreateFileOperation {
    private static final boolean LOCAL_DEBUG = true;

    private static final String TAG = "AttachDVFileOperation";

    /**
     * Remote folder path written into the parentPath element, XML-escaped when non-null.
     */
    private final String mParentPath;

    /**
     * Field initializers run after the superclass constructor, so mLog is already set when this
     * hasher is built.
     */
    private final Security mSecurity = new Security(mLog);

    public AttachDVFileOperation(PDFileItem fileToAttach, Log log, DvConfiguration conf, CloudAuthHelper auth, DvApi restApi, String dataRepository, String parentPath, IAccessInfo accessInfo){
        super(fileToAttach, null, log, conf, auth, restApi, dataRepository, accessInfo);
        mParentPath = parentPath;
    }

    @Override
    public Object execute() throws AuthenticationException, PDStorageManagerException {
        File sourceFile = new File(mFile.getLocalPath());

        // retrieve file's SHA-256 checksum
        String itemChecksum; // the checksum
        // A stored checksum like "SHA256-ab12" is reused as "ab12" by dropping the 7-character
        // prefix; otherwise the hash is computed by reading the file on disk.
        if (mFile.getChecksum() != null && mFile.getChecksum().startsWith("SHA256-")) {
            itemChecksum = mFile.getChecksum().substring(7);
        } else {
            itemChecksum = mSecurity.sha256(sourceFile.getAbsolutePath());
        }


        try {
            String itemName = sourceFile.getName();
            // The request carries a single part named "files" whose body is the XML document.
            MultipartTypedOutput multipartTypedOutput = new MultipartTypedOutput();
            multipartTypedOutput.addPart("files", getTypedXmlOutput(itemName, mParentPath, mFile.getContentToken(), itemChecksum, mFile.getMimeType(), mFile.getCreationDate()));

            // The flag is cleared before the request so a cancel from an earlier run does not
            // carry over.
            mCancelled = false;
            // The access info must be an AccessInfoImpl to supply the repository name, or the cast
            // throws ClassCastException.
            return mDvApi.fileCreate(mAccessInfo.getOwner(), ((AccessInfoImpl) mAccessInfo).getRepositoryName(), null, multipartTypedOutput);
        } catch (RetrofitError e) {
            Response res = e.getResponse();
            if (null != res) {
                // 401 and 403 are both reported as OPERATION_UNAUTHORIZED so they are kept apart
                // from other upload failures.
                if (res.getStatus() == HttpURLConnection.HTTP_FORBIDDEN || res.getStatus() == HttpURLConnection.HTTP_UNAUTHORIZED){
                    throw new AuthenticationException(CloudSDKException.ErrorCode.OPERATION_UNAUTHORIZED, "Received 401 or 403", e);
                }
                // Stays empty when no x-error-code header is present; the header name is matched
                // case-insensitively and the first match wins.
                String errorCode = "";
                List<Header> headers = res.getHeaders();
                if (headers != null) for (Header header : headers) {
                    if ("x-error-code".equalsIgnoreCase(header.getName())) {
                        errorCode = header.getValue();
                        break;
                    }
                }
                // Any other HTTP status is reported as INVALID_PARAMETER, with the server's error
                // code appended to the message.
                throw new PDStorageManagerException(CloudSDKException.ErrorCode.INVALID_PARAMETER, "upload error with code " + errorCode);
            }
        } catch (IOException e) {
            // An encoding failure is not rethrown here and falls through to the generic exception
            // below.
            if (e instanceof UnsupportedEncodingException) {
                // ignore
            } else {
                PDStorageManagerException ep = new PDStorageManagerException(e);
                ep.setCode(CloudSDKException.ErrorCode.ERR_IO);
                throw ep;
            }
        } finally {
            // Runs on every exit, including thrown exceptions, so no callback outlives the call.
            mCurrentTransferCallback = null;
        }
        // Reached when a RetrofitError has no HTTP response or when the body could not be encoded.
        throw new PDStorageManagerException(CloudSDKException.ErrorCode.OTHER_EXCEPTION, "Error during DV attach after upload, for " + mFile);
    }

    private TypedOutput getTypedXmlOutput(String itemName, String itemParentPath, String itemContentToken, String itemChecksum, String itemMimeType, long itemCreationDate) throws UnsupportedEncodingException {
        // create the body of the request
        String requestBody = "";
        Converter converter = CloudSDKShareObjectImpl.getInstance().getConverter();
        // The four %s placeholders are filled in order by the format call below; the optional
        // attribute lines are formatted as they are appended.
        requestBody += "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                "<files xmlns=\"http://dv.bridato.com/ns/1.0\"" +
                " xmlns:a=\"http://alternate.bridato.com/ns/1.0\"" +
                " xmlns:dvi=\"http://internal.dv.bridato.com/ns/1.0\">\n" +
                "  <file>\n" +
                "    <name>%s</name>\n" +
                "    <parentPath>%s</parentPath>\n" +
                "    <contentToken>%s</contentToken>\n" +
                "    <checksum>%s</checksum>\n";
        // The Mime-Type attribute is written only for a non-null, non-empty type.
        if (!TextUtils.isEmpty(itemMimeType)) {
            requestBody += String.format("    <systemAttribute name=\"Mime-Type\">%s</systemAttribute>\n", itemMimeType);
        }
        // The date is epoch milliseconds and is written only when positive, formatted in UTC; for
        // example 1000 becomes "1970-01-01T00:00:01.000Z", while 0 is skipped.
        if (itemCreationDate > 0) {
            SimpleDateFormat creationDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            creationDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            String stringCreationDate = creationDateFormat.format(new Date(itemCreationDate));
            requestBody += String.format("    <systemAttribute name=\"Creation-Date\">%s</systemAttribute>\n", stringCreationDate);
        }
        requestBody += "  </file>\n" +
            "</files>";

        // Name and parent path are escaped through the shared converter; content token and
        // checksum are inserted as given.
        requestBody = String.format(requestBody,
                converter.forXML(itemName),
                itemParentPath == null ? null : converter.forXML(itemParentPath),
                itemContentToken,
                itemChecksum);

        // The body is encoded once so that length() and writeTo() report and write the same bytes.
        final byte[] data = requestBody.getBytes("UTF-8");

        return new TypedOutput() {

            @Override
            public String fileName() {
                // The part's file name is the item name plus ".xml", so "photo.jpg" becomes
                // "photo.jpg.xml".
                return String.format("%s.xml", itemName);
            }

            @Override
            public void writeTo(OutputStream out) throws IOException {
                out.write(data);
            }

            @Override
            public String mimeType() {
                return "application/vnd.bridato.dv-1.11+xml";
            }

            @Override
            public long length() {
                return data.length;
            }
        };
    }

    @Override
    public void cancel(){
        // This only sets the flag that execute clears before sending.
        mCancelled = true;
    }

    @Override
    public PDFileItem toFile(Object result) {
        if (result  instanceof Files) {
            Files object  = (Files) result;
            StringBuffer sb = new StringBuffer();
            if (object.file != null && object.file.size() > 0) {
                com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model.File file = object.file.get(0);
                String itemId = "/" + file.name;
                if (!object.file.get(0).parentPath.equals("/")) {
                    itemId = object.file.get(0).parentPath + itemId;
                }
                PDFileItem item = new PDFileItem(new PDFileKey(itemId, itemId));
                sb.append(" item="+item);

                item.setName(file.name);
                sb.append("\n name="+file.name);
                item.setRemotePath(file.parentPath);
                sb.append("\n parentPath="+file.parentPath);

                item.setSize(file.size);
                sb.append("\n size="+file.size);
                item.setContentToken(file.contentToken);
                sb.append("\n contentToken="+file.contentToken);

                item.setChecksum(file.checksum);
                sb.append("\n checksum="+file.checksum);
                if (file.systemAttribute != null && file.systemAttribute.size() > 0) {
                    sb.append("\n systemAttributes=");

                    // If two attributes share a name, the later value overwrites the earlier one.
                    Map<String, String> systemAttributes = new HashMap<String, String>(file.systemAttribute.size());
                    for (SystemAttribute sys : file.systemAttribute) {
                        sb.append("\n     " + sys.name + " = " + sys.value);

                        systemAttributes.put(sys.name, sys.value);
                    }
                    item.setSystemAttributes(systemAttributes);
                }
                if (file.clientAttribute != null && file.clientAttribute.size() > 0) {
                    sb.append("\n clientAttributes=");

                    Map<String, String> clientAttributes = new HashMap<String, String>(file.clientAttribute.size());
                    for (ClientAttribute sys : file.clientAttribute) {
                        sb.append("\n     " + sys.name + " = " + sys.value);

                        clientAttributes.put(sys.name, sys.value);
                    }
                    item.setClientAttributes(clientAttributes);
                }
                // The Creation-Date attribute is converted to epoch milliseconds only when system
                // attributes exist and the shared converter is available.
                if (item.getSystemAttributes() != null && CloudSDKShareObjectImpl.getInstance() != null && CloudSDKShareObjectImpl.getInstance().getConverter() != null) {
                    String stringCreationDate =  item.getSystemAttributes().get("Creation-Date");
                    if (!TextUtils.isEmpty(stringCreationDate)) {
                        try {
                            Date creationDate = CloudSDKShareObjectImpl.getInstance().getConverter().stringDateToDate(stringCreationDate);
                            item.setCreationDate(creationDate.getTime());
                            sb.append("\n creation-date as decoded: " + creationDate + ", "+ item.getCreationDate());
                        } catch (ParseException e) {
                            // unparsable date: creation date stays unset
                        }
                    }
                }
                return item;
            }
        }
        return null;
    }

}
