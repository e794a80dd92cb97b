/*
 * Derives the vault provider's content authority and base URI from the host app's package name, so
 * each app that embeds the SDK gets its own authority. The file and repository contracts append
 * their path to this base.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.sync.provider;

import android.content.Context;
import android.net.Uri;

@SuppressWarnings({ "PMD.MethodReturnsInternalArray", "PMD.MethodArgumentCouldBeFinal",
        "PMD.LocalVariableCouldBeFinal", "PMD.CallSuperInConstructor", "PMD.EmptyMethodInAbstractClassShouldBeAbstract", "PMD.ShortClassName",
        "PMD.ClassCanBeNestedWithin", "PMD.AtLeastOneConstructor" })
public class VaultContract {

    private static final String PATH_FILE = "file";

    private static final String PATH_REPOSITORY = "repository";

    private final Context mContext;

    public VaultContract(Context context) {
        this.mContext = context;
    }

    public String getContentAuthority() {
        return mContext.getPackageName() + ".cloudsdk.vault.sync";
    }

    public Uri getBaseContentUri() {
        return Uri.parse("content://" + getContentAuthority());
    }
}
