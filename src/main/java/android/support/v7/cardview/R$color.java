/*
 * Holds integer resource identifiers for the card view's light and dark backgrounds and its shadow
 * start and end colors.
 */
package android.support.v7.cardview;

public final class R$color {
    public static final int cardview_dark_background = 2131623968;
    public static final int cardview_light_background = 2131623969;
    public static final int cardview_shadow_end_color = 2131623970;
    public static final int cardview_shadow_start_color = 2131623971;
}
