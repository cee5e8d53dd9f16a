/*
 * Holds the integer identifiers by which appcompat code looks up its string resources: action bar
 * and menu descriptions, keyboard shortcut labels, search view texts and share provider titles.
 */
package androidx.appcompat;

/**
 * The values rise by one in the order the names sort, from 2131820545 for the home description to
 * 2131820571 for the toolbar collapse description, while search_menu_title stands apart at
 * 2131820885.
 */
public final class R$string {
    public static final int abc_action_bar_home_description = 2131820545;
    /**
     * Fields without an initializer get their values in the static block. As blank finals they are
     * not compile-time constants, so other classes read them at run time, which triggers class
     * initialization. Javac instead copies the initialized fields into their callers.
     */
    public static final int abc_action_bar_up_description;
    public static final int abc_action_menu_overflow_description;
    public static final int abc_action_mode_done = 2131820548;
    public static final int abc_activity_chooser_view_see_all;
    public static final int abc_activitychooserview_choose_application = 2131820550;
    public static final int abc_capital_off;
    public static final int abc_capital_on;
    public static final int abc_menu_alt_shortcut_label;
    public static final int abc_menu_ctrl_shortcut_label;
    public static final int abc_menu_delete_shortcut_label;
    public static final int abc_menu_enter_shortcut_label;
    public static final int abc_menu_function_shortcut_label;
    public static final int abc_menu_meta_shortcut_label;
    public static final int abc_menu_shift_shortcut_label;
    public static final int abc_menu_space_shortcut_label;
    public static final int abc_menu_sym_shortcut_label;
    public static final int abc_prepend_shortcut_label;
    public static final int abc_search_hint = 2131820563;
    public static final int abc_searchview_description_clear = 2131820564;
    public static final int abc_searchview_description_query = 2131820565;
    public static final int abc_searchview_description_search;
    public static final int abc_searchview_description_submit = 2131820567;
    public static final int abc_searchview_description_voice = 2131820568;
    public static final int abc_shareactionprovider_share_with = 2131820569;
    public static final int abc_shareactionprovider_share_with_application = 2131820570;
    public static final int abc_toolbar_collapse_description = 2131820571;
    public static final int search_menu_title = 2131820885;

    /**
     * The private constructor keeps the class from being instantiated, so it serves only as a
     * holder for the constants.
     */
    private R$string() {
    }

    static {
        // Each blank final must be assigned exactly once here before any read. These values fill
        // the gaps in the sequence, for example 2131820546 between the home description's
        // 2131820545 and the overflow description's 2131820547.
        abc_action_bar_up_description = 2131820546;
        abc_action_menu_overflow_description = 2131820547;
        abc_activity_chooser_view_see_all = 2131820549;
        abc_capital_off = 2131820551;
        abc_capital_on = 2131820552;
        abc_menu_alt_shortcut_label = 2131820553;
        abc_menu_ctrl_shortcut_label = 2131820554;
        abc_menu_delete_shortcut_label = 2131820555;
        abc_menu_enter_shortcut_label = 2131820556;
        abc_menu_function_shortcut_label = 2131820557;
        abc_menu_meta_shortcut_label = 2131820558;
        abc_menu_shift_shortcut_label = 2131820559;
        abc_menu_space_shortcut_label = 2131820560;
        abc_menu_sym_shortcut_label = 2131820561;
        abc_prepend_shortcut_label = 2131820562;
        // This one closes the last gap, at 2131820566 between the query description's 2131820565
        // and the submit description's 2131820567.
        abc_searchview_description_search = 2131820566;
    }
}
