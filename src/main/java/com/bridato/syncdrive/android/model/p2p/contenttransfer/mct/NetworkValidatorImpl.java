/*
 * Decides whether the current network operator is permitted by comparing the TelephonyManager's
 * network operator code against an MCC and an MNC list configured in resources. With no MCC, or an
 * empty list, every operator is allowed. Otherwise the first three digits must equal the MCC, and
 * the digits that follow must appear in the list.
 */
package com.bridato.syncdrive.android.model.p2p.contenttransfer.mct;

import android.content.res.Resources;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.bridato.syncdrive.android.model.R;
import com.minonia.util.Log;

import java.util.Arrays;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class NetworkValidatorImpl implements NetworkValidator {

    private final Log log;
    private final Resources resources;
    private final TelephonyManager telephonyManager;

    @Inject
    public NetworkValidatorImpl(final Log log, final Resources resources, final TelephonyManager telephonyManager) {
        this.log = log;
        this.resources = resources;
        this.telephonyManager = telephonyManager;
    }

    @Override
    public final boolean isAllowedOperator(String operatorName) {
        boolean allowedOperator = false;
        String allowedMcc = resources.getString(R.string.k);
        String[] allowedMncs = resources.getStringArray(R.array.a);

        if (TextUtils.isEmpty(allowedMcc) || allowedMncs.length <= 0) {
            // no constraints configured
            allowedOperator = true;
        } else {
            // binarySearch below requires a sorted array.
            Arrays.sort(allowedMncs);

            String operator = telephonyManager.getNetworkOperator();

            // Fewer than five digits, or no operator at all, means no operator is allowed.
            if (!TextUtils.isEmpty(operator) && operator.length() >= 5) {
                String mcc = operator.substring(0, 3);
                // Example: "310260" gives mcc "310" and mnc "260"; "31026" gives mnc "26"; digits
                // past the sixth are ignored.
                String mnc = operator.length() >= 6 ? operator.substring(3, 6) : operator.substring(3);
                // MNC entries are matched as exact strings, so "26" and "026" do not match.
                allowedOperator = allowedMcc.equals(mcc) && Arrays.binarySearch(allowedMncs, mnc) >= 0;
            } else {
                // no network operator available
                allowedOperator = false;
            }

        }
        return allowedOperator;
    }
}
