/*
 * Turns the current row of a file-search result cursor into a PDFileItem. The row's parentPath and
 * name form the file path, which is joined with API configuration values and the owning user's id
 * into a download URL used as the item's key. Optional columns fill in size, content token,
 * checksum and MIME type. A thumbnail alternate content is added for pictures, videos and audio
 * that have a content token. The enclosing PDSearchManager supplies the logger and the API
 * configuration.
 */
package com.minonia.cloudsdk.impl.pdsearch;

import android.net.Uri;
import android.text.TextUtils;

import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.impl.api.BPDItemListCursor;
import com.minonia.cloudsdk.impl.authentication.atp.IAuthenticationManagerEx;
import com.minonia.cloudsdk.impl.pdstorage.media.PDAlternateContent;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFileItem;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFileKey;
import com.minonia.cloudsdk.utils.TypeRecognized;

class PDSearchManager$BPDItemListCursorFileSearch extends BPDItemListCursor
{
  final PDSearchManager manager;

  PDSearchManager$BPDItemListCursorFileSearch(PDSearchManager manager)
  {
    this.manager = manager;
  }
  
  @Override
  public IPDItem convertDataToPDItem()
  {
    PDFileItem item = null;
    // Returns null when there is no cursor, or when any of name, repository or parentPath is
    // empty, so callers must handle a null item for such rows.
    if (mCursor != null)
    {
      String name = mCursor.getString(mCursor.getColumnIndex("name"));
      String repository = mCursor.getString(mCursor.getColumnIndex("repository"));
      String parentPath = mCursor.getString(mCursor.getColumnIndex("parentPath"));
      if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(repository) && !TextUtils.isEmpty(parentPath))
      {
        // One separator joins them: parentPath "/docs" (or "/") and name "a.jpg" give "/docs/a.jpg"
        // (or "/a.jpg").
        String path = parentPath + (parentPath.endsWith("/") ? "" : "/") + name;
        this.manager.mLog.d("PDSearchManager", "convertDataToPDItem () repository " + repository);
        IAuthenticationManagerEx authenticationManager = (IAuthenticationManagerEx)CloudSDK.getInstance().getAuthenticationManager();
        String userId = authenticationManager.getUserId(repository);
        // Falls back to the signed-in account's user id when the authentication manager has none
        // for this repository.
        if (TextUtils.isEmpty(userId)) {
          userId = CloudSDK.getInstance().getAuthenticationManager().getAuthenticationInfo().getUserid();
        }
        // Uri.encode keeps "/" but escapes other reserved characters, so path "/my docs/a.jpg"
        // becomes "/my%20docs/a.jpg" in the query string.
        String downloadUrl = this.manager.mApiConfigManager.getDvAddr() + this.manager.mApiConfigManager.getUriUser() + userId + this.manager.mApiConfigManager.getUriRepository() + repository + this.manager.mApiConfigManager.getFileFile() + "/content?path=" + Uri.encode(path, "/");
        item = new PDFileItem(new PDFileKey(path, downloadUrl));
        item.setName(name);
        item.setRepository(repository);
        item.setParentPath(parentPath);
        String size = mCursor.getString(mCursor.getColumnIndex("size"));
        if (!TextUtils.isEmpty(size)) {
          // A size that is not a decimal number makes Long.parseLong throw NumberFormatException
          // out of this method.
          item.setSize(Long.parseLong(size));
        }
        String contentToken = mCursor.getString(mCursor.getColumnIndex("contentToken"));
        if (!TextUtils.isEmpty(contentToken)) {
          item.setContentToken(contentToken);
        }
        String checksum = mCursor.getString(mCursor.getColumnIndex("checksum"));
        if (!TextUtils.isEmpty(checksum)) {
          item.setChecksum(checksum);
        }
        String mimeType = mCursor.getString(mCursor.getColumnIndex("mimeType"));
        if (!TextUtils.isEmpty(mimeType)) {
          item.setMimeType(mimeType);
        }
        TypeRecognized typeRecognized = new TypeRecognized(this.manager.mApiConfigManager);
        // The type test reads the item's MIME type after the optional setter above. Without a
        // content token no thumbnail URL can be built, so none is added.
        if (!TextUtils.isEmpty(contentToken) && ((typeRecognized.isPicture(item.getMimeType())) || (typeRecognized.isVideo(item.getMimeType())) || (typeRecognized.isAudio(item.getMimeType()))))
        {
          // Shape: media address, then "thumbnail/<token>?<tw>=<width>&<th>=<height>", with the
          // parameter names and sizes all taken from the API configuration.
          String thumbnailUrl = this.manager.mApiConfigManager.getMediaAddr() + "thumbnail/" + contentToken + "?" + this.manager.mApiConfigManager.getSearchTw() + "=" + this.manager.mApiConfigManager.getCloudThumbnailWidth() + "&" + this.manager.mApiConfigManager.getSearchTh() + "=" + this.manager.mApiConfigManager.getCloudThumbnailHeight();
          PDAlternateContent alternateContent = new PDAlternateContent(this.manager.mApiConfigManager.getCloudThumbnailWidth(), this.manager.mApiConfigManager.getCloudThumbnailHeight(), mimeType, item.getSize(), thumbnailUrl, repository);
          item.addAlternateContent(alternateContent);
        }
      }
    }
    return item;
  }
}
