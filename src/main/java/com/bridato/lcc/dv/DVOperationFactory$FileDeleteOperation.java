/*
 * Deletes a file. It constructs the repository File resource from fileId and the factory's user
 * uid, then creates its operation with the factory's parent id, the ids array, renameDuplicate as
 * text and the content type. Results go through the delete callback.
 */
package com.bridato.lcc.dv;

import com.bridato.rest.RESTOperation;

class DVOperationFactory$FileDeleteOperation extends DVOperationFactory$DVLCCOperation {

    DVOperationFactory factory8;
    String fileId;
    Boolean renameDuplicate;

    protected DVOperationFactory$FileDeleteOperation() {
        // Both the inherited factory and callback start null. factory8 and callback must be
        // assigned before run, because buildOperation reads both of them.
        super((DVOperationFactory)null, null);
    }

    @Override
    public final RESTOperation buildOperation() {
        // A null renameDuplicate is sent as null, and a set one as "true" or "false".
        return new com.bridato.lcc.dv.user.useruid.repository.repository.File(
                factory8.restDispatcher, factory8.httpUtils, factory8.getDefaultServer(), null, null,
                fileId, factory8.getUserUid()).createOperation(false, this.targetObject,
                new DVOperationFactory$DVRESTDeleteCallback(factory8, this.callback), factory8.getParentId(),
                ids,
                renameDuplicate != null ? renameDuplicate.toString():null, factory8.getContentType());
    }

    Object targetObject;
    String[] ids;
}
