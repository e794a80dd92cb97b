package com.bridato.syncdrive.android.ui.p2p.vouchers;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bridato.syncdrive.android.ui.R;
import com.minonia.util.Log;

/**
 * Vouchers of the transfer: when the mct_voucher_required resource is set, the new phone's role
 * needs a voucher code first. An accepted code is kept in the app's preferences.
 */
public class VoucherHandler {

    private static final String TAG = "VoucherHandler";
    private static final String PREFERENCES = "mct_vouchers";
    private static final String KEY_VOUCHER = "voucher_code";

    private final Context context;
    private final Log log;
    private final SharedPreferences preferences;

    public VoucherHandler(Context context, Log log) {
        this.context = context;
        this.log = log;
        this.preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public final boolean isVoucherRequired() {
        return context.getResources().getBoolean(R.bool.mct_voucher_required);
    }

    public final boolean isVoucherEntered() {
        return !TextUtils.isEmpty(preferences.getString(KEY_VOUCHER, null));
    }

    /**
     * A voucher code is letters and digits (dashes and spaces are ignored) of the length the
     * mct_voucher_length resource gives.
     */
    public final boolean isValid(String code) {
        String plain = normalize(code);
        return plain.length() == context.getResources().getInteger(R.integer.mct_voucher_length)
                && plain.matches("[A-Z0-9]+");
    }

    /**
     * Keeps a valid code; returns false (and keeps nothing) for an invalid one.
     */
    public final boolean enterVoucher(String code) {
        if (!isValid(code)) {
            log.d(TAG, "voucher code refused");
            return false;
        }
        preferences.edit().putString(KEY_VOUCHER, normalize(code)).apply();
        log.d(TAG, "voucher code accepted");
        return true;
    }

    private static String normalize(String code) {
        return code == null ? "" : code.replaceAll("[\\s-]", "").toUpperCase();
    }
}
