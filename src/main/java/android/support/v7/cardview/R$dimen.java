/*
 * Integer resource identifiers for the card view's shadow inset, default elevation and default
 * corner radius.
 */
package android.support.v7.cardview;

public final class R$dimen {
    public static final int cardview_compat_inset_shadow = 2131361895;
    public static final int cardview_default_elevation = 2131361896;
    public static final int cardview_default_radius = 2131361897;
}
