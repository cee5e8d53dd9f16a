/*
 * Holds integer identifiers for boolean resources as public static final int fields, sorted by
 * name with values rising in that order; the private constructor means no instance is created.
 */
package com.support.appcompat;

public final class R$bool {
    /**
     * Unlike the initialized fields, this one gets its value in the static block, so it is not a
     * compile-time constant.
     */
    public static final int coui_blur_enable;
    public static final int coui_button_anim_enable = 2131034116;
    public static final int coui_config_actionMenuItemAllCaps = 2131034117;
    public static final int coui_support_elegant_text_height;
    public static final int coui_switch_theme_enable;
    public static final int is_small_window = 2131034126;
    public static final int show_direction_normal;

    private R$bool() {
    }

    static {
        coui_blur_enable = 2131034115;
        coui_support_elegant_text_height = 2131034118;
        coui_switch_theme_enable = 2131034119;
        show_direction_normal = 2131034130;
    }
}
