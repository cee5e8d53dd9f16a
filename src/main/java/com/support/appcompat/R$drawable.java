/*
 * Holds integer identifiers for drawable resources as public static final int fields, and the
 * private constructor means no instance is created. Fields initialized on their declaration are
 * compile-time constants, while the rest are blank finals that get their values in the static
 * block, so those are only set once this class is initialized. The fields are listed by name, and
 * their values rise in that same order, skipping some numbers. All values fall in a range apart
 * from the boolean identifiers in R$bool, so no drawable identifier here equals any of those.
 */
package com.support.appcompat;

public final class R$drawable {
    /**
     * This is the smallest value in the class, 2131231270, and the next field is 2131231272, so no
     * field here uses 2131231271.
     */
    public static final int coui_activity_title_bar = 2131231270;
    public static final int coui_alert_bottom_dialog_corner_button_background = 2131231272;
    public static final int coui_alert_dialog_background = 2131231273;
    public static final int coui_alert_dialog_background_rotate = 2131231274;
    /**
     * This blank final gets 2131231275 in the static block, between its neighbours 2131231274 and
     * 2131231276. Because it is not a constant expression, it cannot label a switch case or fill
     * an annotation element, while those neighbours can.
     */
    public static final int coui_alert_dialog_builder_background;
    public static final int coui_alert_dialog_builder_bottom_background = 2131231276;
    public static final int coui_alert_dialog_builder_rotate_background = 2131231277;
    public static final int coui_alert_dialog_item_background = 2131231278;
    public static final int coui_alert_dialog_tiny_background = 2131231279;
    public static final int coui_alert_dialog_tiny_builder_background = 2131231280;
    public static final int coui_alertdialog_button_background = 2131231281;
    public static final int coui_alertdialog_content_background = 2131231282;
    public static final int coui_alertdialog_content_full_background = 2131231283;
    public static final int coui_alertdialog_list_area = 2131231284;
    public static final int coui_alertdialog_title_bar = 2131231285;
    /**
     * This field and the next get 2131231290 and 2131231291 in the static block, the first values
     * after the jump from 2131231285.
     */
    public static final int coui_auto_complete_popup_window_background;
    public static final int coui_back_arrow;
    public static final int coui_back_arrow_disabled = 2131231292;
    public static final int coui_back_arrow_normal = 2131231293;
    public static final int coui_back_arrow_pressed = 2131231294;
    public static final int coui_bottom_alert_dialog_bg = 2131231295;
    public static final int coui_btn_check = 2131231296;
    /**
     * These four fields get 2131231298 through 2131231301 in the static block, one apart, between
     * the inline coui_btn_check at 2131231296 and coui_btn_eye_off at 2131231302.
     */
    public static final int coui_btn_check_off_disabled;
    public static final int coui_btn_check_off_normal;
    public static final int coui_btn_check_on_disabled;
    public static final int coui_btn_check_on_normal;
    /**
     * The values in this run do not always step by one: they go from 2131231303 to 2131231306 and
     * from 2131231308 to 2131231311.
     */
    public static final int coui_btn_eye_off = 2131231302;
    public static final int coui_btn_eye_off_anim = 2131231303;
    public static final int coui_btn_eye_off_disabled = 2131231306;
    public static final int coui_btn_eye_on = 2131231307;
    public static final int coui_btn_eye_on_anim = 2131231308;
    public static final int coui_btn_eye_on_disabled = 2131231311;
    public static final int coui_btn_next = 2131231312;
    public static final int coui_btn_next_disabled = 2131231313;
    public static final int coui_btn_next_normal = 2131231314;
    public static final int coui_btn_next_pressed = 2131231315;
    /**
     * These two fields get 2131231316 and 2131231317 from the static block, directly after
     * coui_btn_next_pressed at 2131231315 and before coui_btn_radio at 2131231318.
     */
    public static final int coui_btn_part_check_on_disabled;
    public static final int coui_btn_part_check_on_normal;
    public static final int coui_btn_radio = 2131231318;
    public static final int coui_btn_radio_off = 2131231319;
    public static final int coui_btn_radio_off_disabled = 2131231320;
    public static final int coui_btn_radio_off_to_on_animation = 2131231321;
    public static final int coui_btn_radio_on = 2131231322;
    public static final int coui_btn_radio_on_disabled = 2131231323;
    public static final int coui_btn_radio_on_to_off_animation = 2131231324;
    /**
     * The value jumps from 2131231324 on the line above to 2131231332 here, which leaves seven
     * numbers unused between adjacent fields.
     */
    public static final int coui_center_alert_dialog_bg = 2131231332;
    public static final int coui_checkbox_part_to_selected = 2131231333;
    public static final int coui_checkbox_part_to_selected_for_disabled = 2131231334;
    public static final int coui_checkbox_part_to_unselected = 2131231335;
    public static final int coui_checkbox_selected_to_part = 2131231336;
    public static final int coui_checkbox_selected_to_part_for_disabled = 2131231337;
    public static final int coui_checkbox_selected_to_unselected = 2131231338;
    /**
     * Its static-block value 2131231339 lies between the inline 2131231338 and 2131231340. The
     * checkbox values therefore stay consecutive, even though one of them is not a compile-time
     * constant.
     */
    public static final int coui_checkbox_state;
    public static final int coui_checkbox_unselected_to_part = 2131231340;
    public static final int coui_checkbox_unselected_to_selected = 2131231341;
    /**
     * This field gets 2131231368 in the static block, 27 above the inline 2131231341 before it,
     * and the next field is 2131231369.
     */
    public static final int coui_divider_horizontal_default;
    public static final int coui_divider_horizontal_without_padding = 2131231369;
    public static final int coui_divider_popuplist = 2131231370;
    public static final int coui_edittext_default_background = 2131231373;
    public static final int coui_edittext_default_background_focus = 2131231374;
    public static final int coui_edittext_default_background_focus_tint = 2131231375;
    public static final int coui_edittext_default_background_normal = 2131231376;
    public static final int coui_edittext_password_icon = 2131231377;
    public static final int coui_edittext_warning_background = 2131231379;
    public static final int coui_edittext_warning_background_normal = 2131231380;
    public static final int coui_fast_scroller_message_background = 2131231382;
    public static final int coui_fast_scroller_slide_bar_background = 2131231383;
    public static final int coui_fast_scroller_union = 2131231384;
    /**
     * This field gets 2131231385 in the static block, which fills the single step between
     * 2131231384 and the following 2131231386.
     */
    public static final int coui_free_bottom_alert_dialog_background;
    public static final int coui_grid_selector_background = 2131231386;
    public static final int coui_grid_selector_background_focus = 2131231387;
    public static final int coui_grid_selector_background_pressed = 2131231388;
    public static final int coui_icon_btn_check = 2131231392;
    public static final int coui_icon_btn_check_off_disablel = 2131231393;
    public static final int coui_icon_btn_check_off_normal = 2131231394;
    public static final int coui_icon_btn_check_on_disablel = 2131231395;
    public static final int coui_icon_btn_check_on_normal = 2131231396;
    public static final int coui_icon_btn_selected_to_unselected = 2131231397;
    public static final int coui_icon_btn_unselected_to_selected = 2131231398;
    /**
     * These three fields get 2131231406, 2131231407 and 2131231408 in the static block, right
     * before the inline 2131231409.
     */
    public static final int coui_install_load_progress_circle_load;
    public static final int coui_install_load_progress_circle_pause;
    public static final int coui_install_load_progress_circle_reload;
    public static final int coui_line_arrow = 2131231409;
    public static final int coui_line_arrow_collapsed = 2131231410;
    public static final int coui_line_arrow_collapsed_anim = 2131231411;
    public static final int coui_line_arrow_expanded = 2131231412;
    public static final int coui_line_arrow_expanded_anim = 2131231413;
    /**
     * This field and the next get 2131231414 and 2131231416 in the static block, so 2131231415 is
     * skipped between them.
     */
    public static final int coui_list_expandable_indicator;
    public static final int coui_list_selector_background;
    public static final int coui_list_selector_background_disabled = 2131231417;
    public static final int coui_list_selector_background_transition = 2131231418;
    public static final int coui_menu_background = 2131231423;
    public static final int coui_menu_dropdown_panel = 2131231424;
    public static final int coui_menu_ic_cancel = 2131231425;
    public static final int coui_menu_ic_cancel_disable = 2131231426;
    /**
     * This field and the next take 2131231427 and 2131231428 from the static block. They sit
     * between the inline values 2131231426 and 2131231429, so this run of values has no gap.
     */
    public static final int coui_menu_ic_cancel_normal;
    public static final int coui_menu_ic_checkbox;
    public static final int coui_menu_ic_checkbox_selected = 2131231429;
    public static final int coui_menu_ic_save = 2131231430;
    public static final int coui_menu_ic_save_disable = 2131231431;
    public static final int coui_menu_ic_save_normal = 2131231432;
    public static final int coui_number_text_cursor_default = 2131231436;
    public static final int coui_number_text_select_middle_tint = 2131231437;
    public static final int coui_plane_arrow = 2131231447;
    public static final int coui_plane_arrow_collapsed = 2131231448;
    public static final int coui_plane_arrow_collapsed_anim = 2131231449;
    public static final int coui_plane_arrow_expanded = 2131231450;
    public static final int coui_plane_arrow_expanded_anim = 2131231451;
    public static final int coui_popup_list_selector = 2131231456;
    /**
     * This field and the next get 2131231457 and 2131231458 in the static block, between
     * 2131231456 and 2131231462.
     */
    public static final int coui_popup_window_background;
    public static final int coui_popup_window_bg;
    public static final int coui_progress_indeterminate_horizontal = 2131231462;
    public static final int coui_progressbar_indeterminate1 = 2131231464;
    public static final int coui_progressbar_indeterminate2 = 2131231465;
    public static final int coui_progressbar_indeterminate3 = 2131231466;
    public static final int coui_rate_star_big_half = 2131231468;
    public static final int coui_rate_star_big_off = 2131231469;
    public static final int coui_rate_star_big_on = 2131231470;
    public static final int coui_rate_star_small_half = 2131231471;
    public static final int coui_rate_star_small_off = 2131231472;
    public static final int coui_rate_star_small_on = 2131231473;
    public static final int coui_ratingbar_drawable_big = 2131231474;
    public static final int coui_ratingbar_drawable_small = 2131231475;
    /**
     * This field gets 2131231477 in the static block, one below the inline 2131231478 on the next
     * field.
     */
    public static final int coui_round_image_view_shadow;
    public static final int coui_scrollbar_handle_vertical = 2131231478;
    public static final int coui_scrollbar_handle_vertical_dark = 2131231479;
    public static final int coui_scrollbar_thumb = 2131231480;
    public static final int coui_search_clear_selector = 2131231481;
    public static final int coui_search_view_close_button_selector = 2131231482;
    public static final int coui_search_view_cursor = 2131231483;
    /**
     * This field gets 2131231484 in the static block, between the inline values 2131231483 and
     * 2131231485.
     */
    public static final int coui_search_view_icon;
    public static final int coui_search_view_voice_icon = 2131231485;
    public static final int coui_searchview_cancel_button_bg = 2131231486;
    public static final int coui_searchview_corner_rect_bg = 2131231487;
    public static final int coui_searchview_edit_background = 2131231488;
    public static final int coui_searchview_textfield_default = 2131231489;
    public static final int coui_searchview_textfield_disable = 2131231490;
    public static final int coui_searchview_voice = 2131231491;
    public static final int coui_searchview_voice_normal = 2131231492;
    public static final int coui_searchview_voice_pressed = 2131231493;
    public static final int coui_shape_btn_check = 2131231497;
    public static final int coui_shape_btn_check_off_disabled = 2131231498;
    public static final int coui_shape_btn_check_off_normal = 2131231499;
    public static final int coui_shape_btn_check_on_disabled = 2131231500;
    public static final int coui_shape_btn_check_on_normal = 2131231501;
    public static final int coui_shape_checkbox_part_to_unselected = 2131231502;
    public static final int coui_shape_checkbox_selected_to_unselected = 2131231503;
    public static final int coui_shape_checkbox_state = 2131231504;
    public static final int coui_shape_checkbox_unselected_to_part = 2131231505;
    public static final int coui_shape_checkbox_unselected_to_selected = 2131231506;
    public static final int coui_spinner_dropdown_background = 2131231518;
    public static final int coui_spinner_dropdown_background_down = 2131231519;
    public static final int coui_spinner_dropdown_background_up = 2131231520;
    public static final int coui_statusbar_bg = 2131231521;
    public static final int coui_stepper_minus = 2131231522;
    public static final int coui_stepper_plus = 2131231523;
    /**
     * This field gets 2131231524 in the static block, the value just before
     * coui_text_cursor_default at 2131231525.
     */
    public static final int coui_support_menu_item_cover;
    public static final int coui_text_cursor_default = 2131231525;
    public static final int coui_text_select_left_default = 2131231526;
    public static final int coui_text_select_left_tint = 2131231527;
    public static final int coui_text_select_middle_default = 2131231528;
    public static final int coui_text_select_middle_tint = 2131231529;
    public static final int coui_text_select_right_default = 2131231530;
    public static final int coui_text_select_right_tint = 2131231531;
    public static final int coui_toolbar_menu_bg = 2131231538;
    /**
     * This field gets 2131231539 in the static block, between the inline values 2131231538 and
     * 2131231540.
     */
    public static final int coui_toolbar_menu_icon_more;
    public static final int coui_toolbar_menu_icon_more_disable = 2131231540;
    public static final int coui_toolbar_menu_icon_more_normal = 2131231541;
    public static final int coui_toolbar_menu_icon_more_pressed = 2131231542;
    public static final int coui_toolbar_text_menu_bg = 2131231543;
    public static final int coui_window_background_selector = 2131231550;
    /**
     * This field gets 2131231551 in the static block, between 2131231550 and 2131231552.
     */
    public static final int coui_window_background_with_card_selector;
    public static final int coui_window_bg_with_card = 2131231552;
    public static final int ic_default_delete = 2131231565;
    public static final int ic_edit_text_delete = 2131231566;
    public static final int ic_edit_text_delete_desk_white = 2131231567;
    public static final int ic_edit_text_delete_search_view = 2131231568;
    public static final int ic_minus_sign = 2131231574;
    public static final int ic_minus_sign_disable = 2131231575;
    public static final int ic_plus_sign = 2131231580;
    public static final int ic_plus_sign_disable = 2131231581;
    public static final int ic_search_clear_normal = 2131231582;
    public static final int ic_search_clear_pressed = 2131231583;
    /**
     * This field gets 2131231631 in the static block, right before the inline 2131231632 on the
     * next field.
     */
    public static final int red_dot_stroke_circle;
    public static final int search_linear_divider = 2131231632;
    /**
     * These four fields take 2131231633 through 2131231636 from the static block, ending one below
     * the inline 2131231637 that follows. These are the last blank finals in the class.
     */
    public static final int switch_custom_track_off;
    public static final int switch_custom_track_off_disable;
    public static final int switch_custom_track_on;
    public static final int switch_custom_track_on_disable;
    public static final int switch_loading = 2131231637;
    public static final int switch_themed_checked_drawable = 2131231638;
    public static final int switch_themed_loading_checked_background = 2131231639;
    public static final int switch_themed_loading_unchecked_background = 2131231640;
    public static final int switch_themed_unchecked_drawable = 2131231641;
    public static final int switch_track_background = 2131231642;
    /**
     * This is the largest value in the class, 2131231645, which is still far below
     * Integer.MAX_VALUE, so every identifier here is a positive int.
     */
    public static final int text_ripple_bg = 2131231645;

    /**
     * The constructor is private and empty, so code reads these fields through the class name,
     * written R$drawable in source because $ is a legal identifier character.
     */
    private R$drawable() {
    }

    static {
        // Each blank final declared above must be assigned exactly once in this block, or the
        // class does not compile. The assignments do not depend on each other, so their order does
        // not matter.
        coui_alert_dialog_builder_background = 2131231275;
        coui_auto_complete_popup_window_background = 2131231290;
        coui_back_arrow = 2131231291;
        coui_btn_check_off_disabled = 2131231298;
        coui_btn_check_off_normal = 2131231299;
        coui_btn_check_on_disabled = 2131231300;
        coui_btn_check_on_normal = 2131231301;
        coui_btn_part_check_on_disabled = 2131231316;
        coui_btn_part_check_on_normal = 2131231317;
        coui_checkbox_state = 2131231339;
        coui_divider_horizontal_default = 2131231368;
        coui_free_bottom_alert_dialog_background = 2131231385;
        coui_install_load_progress_circle_load = 2131231406;
        coui_install_load_progress_circle_pause = 2131231407;
        coui_install_load_progress_circle_reload = 2131231408;
        coui_list_expandable_indicator = 2131231414;
        coui_list_selector_background = 2131231416;
        coui_menu_ic_cancel_normal = 2131231427;
        coui_menu_ic_checkbox = 2131231428;
        coui_popup_window_background = 2131231457;
        coui_popup_window_bg = 2131231458;
        coui_round_image_view_shadow = 2131231477;
        coui_search_view_icon = 2131231484;
        coui_support_menu_item_cover = 2131231524;
        coui_toolbar_menu_icon_more = 2131231539;
        coui_window_background_with_card_selector = 2131231551;
        red_dot_stroke_circle = 2131231631;
        switch_custom_track_off = 2131231633;
        switch_custom_track_off_disable = 2131231634;
        switch_custom_track_on = 2131231635;
        // This assignment and the rest of the block run once, when the class is first initialized.
        // Moving any value onto its declaration would make that field a compile-time constant like
        // the initialized ones.
        switch_custom_track_on_disable = 2131231636;
    }
}
