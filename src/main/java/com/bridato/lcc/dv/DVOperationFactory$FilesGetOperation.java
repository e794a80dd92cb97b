/*
 * Downloads files through the repository File resource, addressed by path and the factory's user
 * uid. It passes the factory's parent id, ids, renameDuplicate as text, parentId2 and the content
 * type. Unlike its siblings, it takes every value in its constructor and keeps it final. REST
 * results go through SingleFileAsFilesCallback to callback9, while throwables raised during build
 * or run reach the inherited callback.
 */
package com.bridato.lcc.dv;

import com.bridato.lcc.LCCCallback;
import com.bridato.rest.RESTOperation;

class DVOperationFactory$FilesGetOperation extends DVOperationFactory$DVLCCOperation {

   /**
    * downloadFile passes its repository id as path, the same callback as both callback and
    * callback9, and null for parentId2.
    */
   DVOperationFactory$FilesGetOperation(final DVOperationFactory factory6, final LCCCallback callback, final String path, final Object targetObject, final LCCCallback callback9, final String[] ids, final Boolean renameDuplicate, final String parentId2) {
      super(factory6, callback);
      this.factory6 = factory6;
      this.path = path;
      this.targetObject = targetObject;
      this.callback9 = callback9;
      this.ids = ids;
      this.renameDuplicate = renameDuplicate;
      this.parentId2 = parentId2;
   }

   @Override
   public final RESTOperation buildOperation() {
      final com.bridato.lcc.dv.user.useruid.repository.repository.File file = new com.bridato.lcc.dv.user.useruid.repository.repository.File(this.factory6.restDispatcher, this.factory6.httpUtils, this.factory6.getDefaultServer(), null, null, this.path, this.factory6.userUid);
      // userUid and parentId are read straight from the factory at build time. A setParentId call
      // made after construction but before run therefore changes the request.
      return file.createOperation(true, this.targetObject, new DVOperationFactory$FilesGetOperation$SingleFileAsFilesCallback(this, this.callback9), this.factory6.parentId, this.ids, (this.renameDuplicate != null) ? String.valueOf(this.renameDuplicate) : null, this.parentId2, null, this.factory6.getContentType());
   }

   final DVOperationFactory factory6;
   final String path;
   final Object targetObject;
   final LCCCallback callback9;
   final String[] ids;
   final Boolean renameDuplicate;
   final String parentId2;
}
