package com.minonia.syncdrive.android.nab;

import android.os.AsyncTask;

import com.bridato.syncdrive.android.model.nab.NabResultHandler;
import com.bridato.syncdrive.android.model.nab.exceptions.NabException;
import com.minonia.syncdrive.android.nab.api.OperationResult;

import java.util.Map;

/**
 * Retry of a contacts sync refused for its server address: reads the NAB server address of the
 * configuration again, then starts the sync again with the same parameters and handler (or
 * reports the failure when there is no address).
 */
class NabManager$RefreshServerUrlAndRetrySync extends AsyncTask<Void, Void, Boolean> {

    final NabManager manager;
    final Map<String, Object> parameters;
    final NabResultHandler resultHandler;

    NabManager$RefreshServerUrlAndRetrySync(NabManager manager, Map<String, Object> parameters, NabResultHandler resultHandler) {
        this.manager = manager;
        this.parameters = parameters;
        this.resultHandler = resultHandler;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return manager.refreshServerUrl();
    }

    @Override
    protected void onPostExecute(Boolean refreshed) {
        if (refreshed) {
            manager.getNabSyncManager().startSync(parameters, resultHandler);
        } else if (resultHandler != null) {
            resultHandler.onNabCallFail(new NabException(OperationResult.RESULT_INVALID_URL));
        }
    }
}
