/*
 * Builds a Messenger GET request from these fields and the shared NMOperationFactory, with replies
 * routed through NMRESTCallback. There is no constructor, so factory, callback and the query
 * values must be set before run; a null factory throws inside createOperation, and
 * NMLCCOperation.run then reports it through callback.
 */
package com.bridato.lcc.nm;

import com.bridato.lcc.nm.api.user.useruid.Messenger;
import com.bridato.rest.RESTOperation;

class NMMessengerOperation extends NMLCCOperation {
    String[] acceptTypes;
    Object caller;
    String folderId;
    String parentId;
    String filter;
    String sortOrder;
    NMOperationFactory factory;

    @Override
    public final RESTOperation createOperation() {
        return new Messenger(this.factory.dispatcher, 
                             this.factory.httpUtils,
                             this.factory.configuration.getValue("defaultServer"),
                             null, null, this.factory.getServer())
                 .get(false, this.caller, 
                     new NMRESTCallback(this.factory, this.callback),
                     this.factory.serverUrl, 
                     this.acceptTypes, this.folderId, this.parentId, this.filter, this.sortOrder,
                     "*/*");
    }
}
