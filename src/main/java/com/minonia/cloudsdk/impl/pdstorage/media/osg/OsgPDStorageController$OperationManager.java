/*
 * Gives an operation access to the controller's collaborators. Most getters return controller
 * fields, getDvApi and createPath delegate to the controller, and the authentication manager comes
 * from the CloudSDK singleton rather than the controller. The controller makes a new instance for
 * each operation and again on resume, because the operation's reference to it is transient.
 * removeOperationId locks the controller's ongoing-operation map, the same lock the controller
 * holds when it adds entries.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.osg;

import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.api.authentication.IAuthenticationManager;
import com.minonia.cloudsdk.impl.configuration.ApiConfigManager;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.DvApi;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.DvConfiguration;
import com.minonia.cloudsdk.impl.pdstorage.media.osg.operations.OSGOperationFactory;
import com.minonia.cloudsdk.impl.pdstorage.media.rest.CloudAuthHelper;
import com.minonia.cloudsdk.utils.transport.http.HttpRequestHelper;

public class OsgPDStorageController$OperationManager {

        final OsgPDStorageController controller;

        protected OsgPDStorageController$OperationManager(OsgPDStorageController controller) {
            this.controller = controller;
        }

        public OSGOperationFactory getOsgOperationFactory() {
            return controller.mOsgOperationFactory;
        }

        public HttpRequestHelper getHttpRequestHelper() {
            return controller.mHttpRequestHelper;
        }

        public ApiConfigManager getApiConfigManager() {
            return controller.mApiConfigManager;
        }

        public DvApi getDvApi(IAccessInfo accessInfo) {
            return controller.getDvApi(accessInfo);
        }

        public DvConfiguration getDvConfiguration() {
            return controller.mDvConfiguration;
        }

        public CloudAuthHelper getCloudAuthHelper() {
            return controller.mCloudAuthHelper;
        }

        /**
         * Looked up on every call, so operations get whatever manager the singleton holds at that
         * moment.
         */
        public IAuthenticationManager getAuthenticationManager() {
            return CloudSDK.getInstance().getAuthenticationManager();
        }

        public void removeOperationId(String operationId) {
            synchronized (controller.mOngoingOperations) {
                controller.mOngoingOperations.remove(operationId);
            }
        }


        public String createPath(String fileName) {
            return controller.createPath(fileName);
        }
    }
