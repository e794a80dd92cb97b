package com.bridato.syncdrive.android.model.nab;

import com.bridato.syncdrive.android.model.nab.exceptions.NabException;
import com.bridato.syncdrive.android.model.nab.util.NabActions;

import java.util.Map;

/**
 * Receives the outcome of a call to the contacts backup (NAB) service: the results of the
 * action, or the error.
 */
public interface NabResultHandler {
    void onNabCallSuccess(NabActions action, Map<String, Object> results);

    void onNabCallFail(NabException e);
}
