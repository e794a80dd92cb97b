package com.minonia.configs.carrier;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * One carrier (operator company, "opco") of the carrier file: its names, the addresses of its
 * sign-in server (ATP), contacts server (NAB) and web pages, and how sign-in and registration work
 * for it. Built from the entries of one &lt;carrier&gt; element (its attributes and leaf children).
 */
public class CarrierDetails {

    private final Map<String, String> mValues;
    private final String mDefaultGrantType;

    /**
     * @param values the carrier's entries by name (opco, name, atpUrl, ...)
     * @param defaultGrantType the grant type used when the carrier names none
     */
    public CarrierDetails(Map<String, String> values, String defaultGrantType) {
        mValues = new HashMap<String, String>(values);
        mDefaultGrantType = defaultGrantType;
    }

    private String value(String name) {
        String value = mValues.get(name);
        return TextUtils.isEmpty(value) ? null : value;
    }

    private boolean flag(String name) {
        return Boolean.parseBoolean(value(name));
    }

    public String getCarrierName() {
        return value("name");
    }

    /** The carrier's key; it names the carrier's configuration on the SNC service. */
    public String getOpco() {
        return value("opco");
    }

    public String getRegistrationUrl() {
        return value("registrationUrl");
    }

    public String getCountry() {
        return value("country");
    }

    /** The carrier's mobile country code, or null when not given as a number. */
    public Integer getMcc() {
        String mcc = value("mcc");
        try {
            return mcc != null ? Integer.valueOf(mcc.trim()) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public String getIcc() {
        return value("icc");
    }

    /** The service scope sent to ATP (x-scope-service). */
    public String getService() {
        return value("service");
    }

    public String getGrantType() {
        String grantType = value("grantType");
        return grantType != null ? grantType : mDefaultGrantType;
    }

    /** Address of the carrier's global sign-in server (ATP). */
    public String getAtpUrl() {
        return value("atpUrl");
    }

    /** Address of the contacts backup server (NAB). */
    public String getNabUrl() {
        return value("nabUrl");
    }

    public String getHelpPageUrl() {
        return value("helpUrl");
    }

    public String getTermsAndConditionsUrl() {
        return value("termsUrl");
    }

    public String getPrivacyPolicyUrl() {
        return value("privacyUrl");
    }

    public String getForgotPasswordUrl() {
        return value("forgotPasswordUrl");
    }

    public boolean isRegistrationPasswordDisabled() {
        return flag("disableRegistrationPassword");
    }

    /** The token that names the operator to ATP on provisioning and SSO sign-in. */
    public String getOperatorToken() {
        return value("operatorToken");
    }

    public boolean isMsisdnEnrichedAuthAllowed() {
        return flag("allowMsisdnEnrichedAuth");
    }

    public CarrierDetails$SelfReg getSelfRegistration() {
        return CarrierDetails$SelfReg.fromValue(value("selfRegistration"));
    }

    /** The name shown to the user; the carrier's name when no display name is given. */
    public String getDisplayName() {
        String displayName = value("displayName");
        return displayName != null ? displayName : getCarrierName();
    }

    public String getWebLoginUrl() {
        return value("webLoginUrl");
    }

    public String getWebLoginParameters() {
        return value("webLoginParameters");
    }

    public boolean isLinkifyEnabled() {
        return flag("linkify");
    }

    public String getGcmRegistrationUrl() {
        return value("gcmRegistrationUrl");
    }

    public String getPhonePrefix() {
        return value("phonePrefix");
    }

    @Override
    public String toString() {
        return "CarrierDetails[" + getOpco() + "]";
    }
}
