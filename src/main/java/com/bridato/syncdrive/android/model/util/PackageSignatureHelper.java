package com.bridato.syncdrive.android.model.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import javax.inject.Inject;

/**
 * The application's signing certificate, which the app attaches to its own broadcasts so that
 * their receivers can check the sender.
 */
public class PackageSignatureHelper {

    private final Context context;

    private byte[] certificateBytes;

    @Inject
    public PackageSignatureHelper(Context context) {
        this.context = context;
    }

    /**
     * The first signing certificate of the package, or null when the package manager gives
     * none (then asked again on the next call).
     */
    public byte[] getCertificateBytes() {
        if (certificateBytes == null) {
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                        PackageManager.GET_SIGNATURES);
                if (info != null && info.signatures != null && info.signatures.length > 0) {
                    certificateBytes = info.signatures[0].toByteArray();
                }
            } catch (PackageManager.NameNotFoundException e) {
                // no certificate to give
            }
        }
        return certificateBytes;
    }

    /**
     * True when the bytes are this application's own signing certificate, so a broadcast carrying
     * them ("cert_bytes") comes from the app itself. False when either side is missing.
     */
    public boolean isSignatureValid(byte[] certificateBytes) {
        byte[] own = getCertificateBytes();
        return certificateBytes != null && own != null && java.util.Arrays.equals(own, certificateBytes);
    }
}
