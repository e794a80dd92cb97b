/*
 * Builds permission-deny dialogs that share one set of injected helpers and differ only in the
 * permission-constant set they receive: source, target or common, chosen by the injection name.
 * Each call returns a new dialog.
 */
package com.bridato.syncdrive.android.ui.permission;

import android.content.res.Resources;

import com.bridato.syncdrive.android.model.permission.IPermissionConstants;
import com.bridato.syncdrive.android.model.permission.PermissionManager;
import com.bridato.syncdrive.android.model.util.SpanTokensHelper;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

@Singleton
public class PermissionDenyDialogFactory {

    @Inject
    SpanTokensHelper mSpanTokensHelper;
    @Inject
    PermissionManager mPermissionManager;
    @Inject
    Resources mResources;
    @Inject
    @Named("common_permissions")
    IPermissionConstants mPermissionConstants;
    @Inject
    @Named("source_permissions")
    IPermissionConstants mSourcePermissionConstants;
    @Inject
    @Named("target_permissions")
    IPermissionConstants mTargetPermissionConstants;

    public final PermissionsDenyDialog createSourceDialog(){
        return new PermissionsDenyDialog(mSpanTokensHelper, mPermissionManager, mResources, mSourcePermissionConstants);
    }

    public final PermissionsDenyDialog createTargetDialog(){
        return new PermissionsDenyDialog(mSpanTokensHelper, mPermissionManager, mResources, mTargetPermissionConstants);
    }

    public final PermissionsDenyDialog createCommonDialog(){
        return new PermissionsDenyDialog(mSpanTokensHelper, mPermissionManager, mResources, mPermissionConstants);
    }

}
