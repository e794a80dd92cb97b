package com.bridato.syncdrive.android.model.util;

import com.bridato.syncdrive.android.model.nab.model.Feature;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Reads the plans of a contacts backup account summary (GET_ACCOUNT_SUMMARY result).
 */
public final class AccountSummaryUtils {

    private AccountSummaryUtils() {
    }

    /**
     * Adds one Feature per entry of available_feature_codes: the key is the feature code, the
     * entry's "quota" its online storage in bytes (0 when missing).
     */
    public static void addFeatures(List<Feature> features, Hashtable<String, Hashtable> featureCodes) {
        for (Map.Entry<String, Hashtable> entry : featureCodes.entrySet()) {
            long quota = 0;
            Object value = entry.getValue() != null ? entry.getValue().get("quota") : null;
            if (value instanceof Number) {
                quota = ((Number) value).longValue();
            } else if (value != null) {
                try {
                    quota = Long.parseLong(value.toString());
                } catch (NumberFormatException e) {
                    quota = 0;
                }
            }
            features.add(new Feature(entry.getKey(), quota));
        }
    }

    /**
     * The account's plan, null when the summary names none.
     */
    public static String getFeatureCode(Map<String, Object> response) {
        Object featureCode = response.get("featureCode");
        return featureCode != null ? featureCode.toString() : null;
    }
}
