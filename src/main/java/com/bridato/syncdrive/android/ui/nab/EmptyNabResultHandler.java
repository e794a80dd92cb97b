package com.bridato.syncdrive.android.ui.nab;

import com.bridato.syncdrive.android.model.nab.NabResultHandler;
import com.bridato.syncdrive.android.model.nab.exceptions.NabException;
import com.bridato.syncdrive.android.model.nab.util.NabActions;

import java.util.Map;

/**
 * The handler of a NAB call whose outcome nobody waits for (e.g. the reset of the contacts backup
 * while the app's data are wiped): results and errors are dropped.
 */
public class EmptyNabResultHandler implements NabResultHandler {

    @Override
    public void onNabCallSuccess(NabActions action, Map<String, Object> results) {
        // nobody waits for the results
    }

    @Override
    public void onNabCallFail(NabException e) {
        // nobody waits for the outcome
    }
}
