/*
 * Sends one folder-creation request and turns the server's answer into a folder item.
 * executeOperation takes the item to create and its parent key, keeps only the last segment of the
 * item's path as the folder name, and posts an XML body with the name, the parent path and an
 * optional DeviceType attribute for the owner and repository of the access info.
 * processOperationResult takes a returned Folder and builds a PDFolderItem keyed by parentPath +
 * "/" + name. getTypedXmlOutput encodes the body once, so the length it reports and the bytes it
 * writes come from the same array.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.operations;

import android.text.TextUtils;

import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.impl.api.CloudSDKShareObjectImpl;
import com.minonia.cloudsdk.impl.authentication.AccessInfoImpl;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFolderItem;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFolderKey;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.DvApi;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.DvConfiguration;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model.Folder;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Path;
import com.minonia.cloudsdk.impl.pdstorage.media.rest.CloudAuthHelper;
import com.minonia.cloudsdk.utils.Converter;
import com.minonia.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import retrofit.mime.TypedOutput;

/**
 * Represents a CreateFolder operation specific for a DV cloud account
 */
public class CreateFolderCloudOperation extends
        DvOperation<Object, Folder, PDFolderItem> {

    /**
     * Create a CreateFolder operation for a DV cloud account
     * 
     * @param log The log to log traces
     * @param dvConfiguration The object describing the cloud to connect to
     * @param cloudAuthHelper The object in charge of authentication tokens
     * @param api The object in charge to make the calls to the DV
     *        common API
     */
    public CreateFolderCloudOperation(final Log log,
            final DvConfiguration dvConfiguration,
            final CloudAuthHelper cloudAuthHelper,
            final DvApi api,
            final IAccessInfo accessInfo) {
        super(log, dvConfiguration, cloudAuthHelper, api, accessInfo);
    }

    @Override
    protected Folder executeOperation(final Object... params) {
        // Cast parameters
        final String repositoryName = ((AccessInfoImpl) mAccessInfo).getRepositoryName();
        // The parameter order is fixed: params[0] must be the PDFolderItem and params[1] its
        // parent PDFolderKey. Other types fail with ClassCastException, and fewer than two
        // elements fail with ArrayIndexOutOfBoundsException.
        final PDFolderKey parentKey = (PDFolderKey) params[1];
        final PDFolderItem newFolder = (PDFolderItem) params[0];
        // The parent path comes from the parent key, not from the new item's path.
        String parent = parentKey.getPath();

        // Extract the folder name from its path
        final String folderName =
                Path.retrieveFileNameFromPath(newFolder.getKey().getPath());
        // Create the folder model
        Folder folder = new Folder();
        folder.name = folderName;
        folder.parentPath = parent;
        // DeviceType stays null when the item has no client attribute map or the map has no
        // "DeviceType" entry.
        String deviceType = null;
        if (newFolder.getClientAttributes() != null) {
            deviceType = newFolder.getClientAttributes().get("DeviceType");
        }

        // Request folder creation
        Folder response = null;
        // Only UnsupportedEncodingException from building the body is caught here; anything thrown
        // by folderCreate reaches the caller.
        try {
            response =
                    mRestApi.folderCreate(
                            mAccessInfo.getOwner(),
                            repositoryName,
                            getTypedXmlOutput(folderName, parent, deviceType));
        } catch (UnsupportedEncodingException e) {
            // The folder is not created; null is returned
        }

        // Null when the body could not be encoded, otherwise whatever folderCreate returned.
        return response;
    }

    @Override
    protected PDFolderItem processOperationResult(final Folder response,
            final Object... params) {

        PDFolderItem folderItem = null;
        // A null response gives a null item, so an unencodable request is reported as null rather
        // than as an exception.
        if (null != response) {
            // Build our item from the response
            final PDFolderKey key =
                    new PDFolderKey(
                            response.parentPath + "/" + response.name,
                            response.parentPath + "/" + response.name);
            // The key uses parentPath + "/" + name for both of its arguments, e.g. "/docs" and
            // "Trips" give "/docs/Trips".
            key.setContentToken(response.contentToken);
            folderItem = new PDFolderItem(key);
            folderItem.setName(response.name);
            folderItem.setParentPath(response.parentPath);
        }

        return folderItem;
    }

    private TypedOutput getTypedXmlOutput(final String folderName,
            final String parent, final String deviceType)
            throws UnsupportedEncodingException {

        final Converter converter = 
            CloudSDKShareObjectImpl.getInstance().getConverter();
        // Parent, folder name and device type each pass through the shared converter's forXML
        // before being placed between the XML tags.
        final String escapedParent = parent != null ? converter.forXML(parent) : null;
        
        final byte[] xmlBytes;
        // TextUtils.isEmpty is true for both null and "", so only a non-empty DeviceType adds the
        // clientAttribute element.
        if (!TextUtils.isEmpty(deviceType)) {
            // The text is encoded to UTF-8 bytes here. length() therefore reports the encoded byte
            // count, which is larger than the character count for non-ASCII names.
            xmlBytes =
                    String.format(
                            "<?xml version='1.0' encoding='UTF-8'?>\n"
                                    + "<folder xmlns=\"http://dv.bridato.com/ns/1.0\">\n"
                                    + "    <name>%s</name>\n"
                                    + "    <parentPath>%s</parentPath>\n"
                                    + " <clientAttribute name=\"DeviceType\">%s</clientAttribute>\n"
                                    + "</folder>",
                                    converter.forXML(folderName), 
                                    escapedParent, converter.forXML(deviceType))
                            .getBytes("UTF-8");
        } else {
            xmlBytes =
                    String.format(
                            "<?xml version='1.0' encoding='UTF-8'?>\n"
                                    + "<folder xmlns=\"http://dv.bridato.com/ns/1.0\">\n"
                                    + "    <name>%s</name>\n"
                                    + "    <parentPath>%s</parentPath>\n"
                                    + "</folder>",
                                    converter.forXML(folderName), 
                                    escapedParent).getBytes("UTF-8");
        }

        // The anonymous TypedOutput keeps xmlBytes and folderName, so each call to writeTo writes
        // the same bytes.
        return new TypedOutput() {

            @Override
            public String fileName() {
                // The part is named after the folder plus ".xml", e.g. "Trips.xml".
                return String.format("%s.xml", folderName);
            }

            @Override
            public String mimeType() {
                // This is the same media type string that CreateSingleFileOperation uses for its
                // file metadata part.
                return "application/vnd.bridato.dv-1.11+xml";
            }

            @Override
            public long length() {
                // This must equal the number of bytes writeTo sends, which holds because both use
                // the one array.
                return xmlBytes.length;
            }

            @Override
            public void writeTo(OutputStream out) throws IOException {
                out.write(xmlBytes);
            }

        };
    }
}
