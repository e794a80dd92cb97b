package com.bridato.syncdrive.android.model.p2p.contenttransfer.mct;

/**
 * Tells whether a content transfer may run on the current mobile operator.
 */
public interface NetworkValidator {

    /**
     * @param operatorName the operator as the telephony service names it (MCC followed by MNC)
     */
    boolean isAllowedOperator(String operatorName);
}
