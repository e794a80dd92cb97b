package com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.operations;

import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.impl.pdstorage.media.PDRepositoryItem;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.DvApi;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.DvConfiguration;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model.ClientAttribute;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model.Repository;
import com.minonia.cloudsdk.impl.pdstorage.media.rest.CloudAuthHelper;
import com.minonia.util.Log;

import java.util.ArrayList;

/**
 * The Boolean result is true only when the server's answer carries the same repository name as the
 * request.
 */
public class CreateRepositoryCloudOperation extends
        DvOperation<Object, Boolean, Boolean> {

    /**
     * Create a CreateRepository operation for a DV cloud account
     * 
     * @param log The log to log traces
     * @param dvConfiguration The object describing the cloud to connect to
     * @param cloudAuthHelper The object in charge of authentication tokens
     * @param api The DV API instance to use to make the calls
     */
    public CreateRepositoryCloudOperation(final Log log,
            final DvConfiguration dvConfiguration,
            final CloudAuthHelper cloudAuthHelper,
            final DvApi api,
            final IAccessInfo accessInfo) {
        super(log, dvConfiguration, cloudAuthHelper, api, accessInfo);
    }

    @Override
    protected Boolean executeOperation(final Object... params) {
        final PDRepositoryItem repositoryItem = (PDRepositoryItem) params[0];

        // Create the model repository
        Repository repository = new Repository();
        // Success is judged by comparing this name with the response name. A null key name makes
        // that comparison throw a NullPointerException.
        repository.name = repositoryItem.getKey().getName();
        // With no client attributes, the model's clientAttribute list is left unset rather than
        // set to an empty list.
        if (repositoryItem.getClientAttributes() != null) {
            repository.clientAttribute =
                    new ArrayList<ClientAttribute>(repositoryItem.getClientAttributes().size());
            for (String key : repositoryItem.getClientAttributes().keySet()) {
                ClientAttribute clientAttribute = new ClientAttribute();
                clientAttribute.name = key;
                // Values must be Strings; any other type throws a ClassCastException. Entries
                // follow the map's key iteration order.
                clientAttribute.value = repositoryItem.getClientAttributes().get(key);
                repository.clientAttribute.add(clientAttribute);
            }
        }

        // Call to create repository
        final Repository responseModel =
                mRestApi
                        .repositoryCreateModel(mAccessInfo.getOwner(), repository);
        // Check that the action was successful
        return repository.name.equals(responseModel.name);
    }

    @Override
    protected Boolean processOperationResult(final Boolean response,
            final Object... params) {
        return response;
    }

}
