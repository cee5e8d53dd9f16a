/*
 * Holds a flat table of int constants, one per drawable name, that other code reads by static
 * field access instead of writing the number itself. There is no behavior or shared state beyond
 * these values. Each field is static, final and set from a literal, so it is a compile-time
 * constant that the Java compiler copies into every class that names it. Values rise strictly from
 * top to bottom, so no two names share an id.
 */
package com.google.android.material;

/**
 * Being final, together with the private constructor below, means the class can be neither
 * extended nor instantiated, so the only way to use it is through its static fields. Because the
 * fields are constant expressions, they may also serve as case labels in a switch on an int.
 */
public final class R$drawable {
    /**
     * This is the lowest value in the table. The run from here to the spinner text field entry
     * steps by exactly one, from 2131231180 through 2131231242: 63 names over 63 consecutive ids.
     * Changing any value here reaches a caller only once that caller is recompiled, since the
     * compiler inlined the old number into it.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131231180;
    public static final int abc_action_bar_item_background_material = 2131231181;
    public static final int abc_btn_borderless_material = 2131231182;
    public static final int abc_btn_check_material = 2131231183;
    public static final int abc_btn_check_material_anim = 2131231184;
    public static final int abc_btn_check_to_on_mtrl_000 = 2131231185;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131231186;
    public static final int abc_btn_colored_material = 2131231187;
    public static final int abc_btn_default_mtrl_shape = 2131231188;
    public static final int abc_btn_radio_material = 2131231189;
    public static final int abc_btn_radio_material_anim = 2131231190;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131231191;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131231192;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131231193;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131231194;
    public static final int abc_cab_background_internal_bg = 2131231195;
    public static final int abc_cab_background_top_material = 2131231196;
    public static final int abc_cab_background_top_mtrl_alpha = 2131231197;
    public static final int abc_control_background_material = 2131231198;
    public static final int abc_dialog_material_background = 2131231199;
    public static final int abc_edit_text_material = 2131231200;
    public static final int abc_ic_ab_back_material = 2131231201;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131231202;
    public static final int abc_ic_clear_material = 2131231203;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131231204;
    public static final int abc_ic_go_search_api_material = 2131231205;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131231206;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131231207;
    public static final int abc_ic_menu_overflow_material = 2131231208;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131231209;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131231210;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131231211;
    public static final int abc_ic_search_api_material = 2131231212;
    public static final int abc_ic_voice_search_api_material = 2131231213;
    public static final int abc_item_background_holo_dark = 2131231214;
    public static final int abc_item_background_holo_light = 2131231215;
    public static final int abc_list_divider_material = 2131231216;
    public static final int abc_list_divider_mtrl_alpha = 2131231217;
    public static final int abc_list_focused_holo = 2131231218;
    public static final int abc_list_longpressed_holo = 2131231219;
    public static final int abc_list_pressed_holo_dark = 2131231220;
    public static final int abc_list_pressed_holo_light = 2131231221;
    public static final int abc_list_selector_background_transition_holo_dark = 2131231222;
    public static final int abc_list_selector_background_transition_holo_light = 2131231223;
    public static final int abc_list_selector_disabled_holo_dark = 2131231224;
    public static final int abc_list_selector_disabled_holo_light = 2131231225;
    public static final int abc_list_selector_holo_dark = 2131231226;
    public static final int abc_list_selector_holo_light = 2131231227;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131231228;
    public static final int abc_popup_background_mtrl_mult = 2131231229;
    public static final int abc_ratingbar_indicator_material = 2131231230;
    public static final int abc_ratingbar_material = 2131231231;
    public static final int abc_ratingbar_small_material = 2131231232;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131231233;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131231234;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131231235;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131231236;
    public static final int abc_scrubber_track_mtrl_alpha = 2131231237;
    public static final int abc_seekbar_thumb_material = 2131231238;
    public static final int abc_seekbar_tick_mark_material = 2131231239;
    public static final int abc_seekbar_track_material = 2131231240;
    public static final int abc_spinner_mtrl_am_alpha = 2131231241;
    public static final int abc_spinner_textfield_background_material = 2131231242;
    /**
     * The sequence skips here: 2131231242 is followed by 2131231245, so the two ids 2131231243 and
     * 2131231244 have no name in this class. Code must not assume that adjacent fields differ by
     * one, or derive one id from another by adding an offset.
     */
    public static final int abc_switch_thumb_material = 2131231245;
    public static final int abc_switch_track_mtrl_alpha = 2131231246;
    public static final int abc_tab_indicator_material = 2131231247;
    public static final int abc_tab_indicator_mtrl_alpha = 2131231248;
    public static final int abc_text_cursor_material = 2131231249;
    /**
     * Another gap: 2131231249 jumps to 2131231253, leaving the three ids between them unnamed
     * here.
     */
    public static final int abc_textfield_activated_mtrl_alpha = 2131231253;
    public static final int abc_textfield_default_mtrl_alpha = 2131231254;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131231255;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131231256;
    public static final int abc_textfield_search_material = 2131231257;
    public static final int abc_vector_test = 2131231258;
    /**
     * The values from here through the radio button animation entry are again consecutive, running
     * from 2131231259 to 2131231268 with no holes.
     */
    public static final int avd_hide_password = 2131231259;
    public static final int avd_show_password = 2131231260;
    public static final int btn_checkbox_checked_mtrl = 2131231261;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131231262;
    public static final int btn_checkbox_unchecked_mtrl = 2131231263;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131231264;
    public static final int btn_radio_off_mtrl = 2131231265;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131231266;
    public static final int btn_radio_on_mtrl = 2131231267;
    public static final int btn_radio_on_to_off_mtrl_animation = 2131231268;
    /**
     * This is the largest jump in the table: 2131231268 to 2131231554 is a difference of 286.
     * Overall the table spans 2131231648 minus 2131231180, which is 468 steps, but holds only 142
     * names. An array indexed by id minus the first value would therefore leave roughly seven
     * slots in ten empty.
     */
    public static final int design_fab_background = 2131231554;
    public static final int design_ic_visibility = 2131231555;
    public static final int design_ic_visibility_off = 2131231556;
    public static final int design_password_eye = 2131231557;
    public static final int design_snackbar_background = 2131231558;
    /**
     * From here the values come in short, scattered runs: 2131231561, then 2131231569, then
     * 2131231571 to 2131231573. The order of fields in the source tells nothing about the spacing
     * between their ids.
     */
    public static final int ic_clock_black_24dp = 2131231561;
    public static final int ic_keyboard_black_24dp = 2131231569;
    public static final int ic_m3_chip_check = 2131231571;
    public static final int ic_m3_chip_checked_circle = 2131231572;
    public static final int ic_m3_chip_close = 2131231573;
    /**
     * After 2131231573 two ids are skipped, and this entry starts a run of four, 2131231576 to
     * 2131231579.
     */
    public static final int ic_mtrl_checked_circle = 2131231576;
    public static final int ic_mtrl_chip_checked_black = 2131231577;
    public static final int ic_mtrl_chip_checked_circle = 2131231578;
    public static final int ic_mtrl_chip_close_circle = 2131231579;
    /**
     * A long consecutive run resumes: 2131231584 through 2131231620 is unbroken across the next 37
     * fields, ending at the notification icon background entry.
     */
    public static final int m3_appbar_background = 2131231584;
    public static final int m3_popupmenu_background_overlay = 2131231585;
    public static final int m3_radiobutton_ripple = 2131231586;
    public static final int m3_selection_control_ripple = 2131231587;
    public static final int m3_tabs_background = 2131231588;
    public static final int m3_tabs_line_indicator = 2131231589;
    public static final int m3_tabs_rounded_line_indicator = 2131231590;
    public static final int m3_tabs_transparent_background = 2131231591;
    public static final int material_cursor_drawable = 2131231592;
    public static final int material_ic_calendar_black_24dp = 2131231593;
    public static final int material_ic_clear_black_24dp = 2131231594;
    public static final int material_ic_edit_black_24dp = 2131231595;
    public static final int material_ic_keyboard_arrow_left_black_24dp = 2131231596;
    public static final int material_ic_keyboard_arrow_next_black_24dp = 2131231597;
    public static final int material_ic_keyboard_arrow_previous_black_24dp = 2131231598;
    public static final int material_ic_keyboard_arrow_right_black_24dp = 2131231599;
    public static final int material_ic_menu_arrow_down_black_24dp = 2131231600;
    public static final int material_ic_menu_arrow_up_black_24dp = 2131231601;
    public static final int mtrl_dialog_background = 2131231602;
    public static final int mtrl_dropdown_arrow = 2131231603;
    public static final int mtrl_ic_arrow_drop_down = 2131231604;
    public static final int mtrl_ic_arrow_drop_up = 2131231605;
    public static final int mtrl_ic_cancel = 2131231606;
    public static final int mtrl_ic_error = 2131231607;
    public static final int mtrl_navigation_bar_item_background = 2131231608;
    public static final int mtrl_popupmenu_background = 2131231609;
    public static final int mtrl_popupmenu_background_overlay = 2131231610;
    public static final int mtrl_tabs_default_indicator = 2131231611;
    public static final int navigation_empty_icon = 2131231612;
    public static final int notification_action_background = 2131231613;
    public static final int notification_bg = 2131231614;
    public static final int notification_bg_low = 2131231615;
    public static final int notification_bg_low_normal = 2131231616;
    public static final int notification_bg_low_pressed = 2131231617;
    public static final int notification_bg_normal = 2131231618;
    public static final int notification_bg_normal_pressed = 2131231619;
    public static final int notification_icon_background = 2131231620;
    /**
     * One id, 2131231621, is skipped before this entry, and then 2131231622 to 2131231625 run
     * consecutively.
     */
    public static final int notification_template_icon_bg = 2131231622;
    public static final int notification_template_icon_low_bg = 2131231623;
    public static final int notification_tile_bg = 2131231624;
    public static final int notify_panel_notification_icon_bg = 2131231625;
    /**
     * The last three names sit apart from the rest: 2131231643, then 2131231647 and 2131231648.
     * The final one is the largest value in the table, so any range check over these ids must
     * include it as the upper bound.
     */
    public static final int test_custom_background = 2131231643;
    public static final int tooltip_frame_dark = 2131231647;
    public static final int tooltip_frame_light = 2131231648;

    /**
     * The constructor is private and empty so that no instance can be created. Nothing in the
     * class needs one, since every member is a static constant.
     */
    private R$drawable() {
    }
}
