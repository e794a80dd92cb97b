package com.bridato.syncdrive.android.ui.p2p.vouchers;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bridato.syncdrive.android.ui.R;
import com.minonia.util.Log;

/**
 * Vouchers of the transfer: when the mct_voucher_required resource is set, the new phone's role
 * needs a voucher first. A voucher is the carrier's to confirm, and this build reaches no voucher
 * service: no code is accepted here (a stand-in that refuses, see the README), so only a voucher
 * kept from an earlier confirmation counts as entered.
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
     * Refuses the code: no voucher service confirms it.
     */
    public final boolean enterVoucher(String code) {
        log.d(TAG, "voucher code refused: no voucher service");
        return false;
    }
}
