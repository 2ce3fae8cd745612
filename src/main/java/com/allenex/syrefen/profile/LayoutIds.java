/*
 * Holds integer layout resource ids as public static final constants for other code to read, and
 * has no methods of its own. Eleven of the ids are blank finals that get their values in the
 * static initializer at the end of the class. Every other id is written directly in its
 * declaration. That split changes how callers see the values. The Java compiler copies the
 * initialized constants into each class that reads them, while the static-block ids are read from
 * this class at run time, which first triggers its one-time initialization. Each field carries
 * @LayoutRes, so Android lint can flag a non-layout int passed where one of these is expected.
 */
package com.allenex.syrefen.profile;

import androidx.annotation.LayoutRes;

/**
 * Layout resource ids.
 */
public final class LayoutIds {

    @LayoutRes
    public static final int edit_profile_item_view_button;

    @LayoutRes
    public static final int edit_profile_item_view_category;

    @LayoutRes
    public static final int edit_profile_item_view_email;

    @LayoutRes
    public static final int edit_profile_item_view_input;

    @LayoutRes
    public static final int edit_profile_item_view_phone;

    @LayoutRes
    public static final int edit_profile_item_view_photo;

    @LayoutRes
    public static final int edit_profile_view;

    @LayoutRes
    public static final int hide_profile_view;

    @LayoutRes
    public static final int notifications_settings_view;

    @LayoutRes
    public static final int personal_info_view;

    @LayoutRes
    public static final int profile_card_view;

    /**
     * From here on each id is a compile-time constant. Javac copies the literal into every class
     * that uses it, so a changed value here reaches those classes only when they are recompiled
     * too. A caller compiled earlier keeps the old id.
     */
    @LayoutRes
    public static final int abc_action_bar_title_item = 2131427330;

    @LayoutRes
    public static final int abc_action_bar_up_container = 2131427331;

    @LayoutRes
    public static final int abc_action_menu_item_layout = 2131427332;

    @LayoutRes
    public static final int abc_action_menu_layout = 2131427333;

    @LayoutRes
    public static final int abc_action_mode_bar = 2131427334;

    @LayoutRes
    public static final int abc_action_mode_close_item_material = 2131427335;

    @LayoutRes
    public static final int abc_activity_chooser_view = 2131427336;

    @LayoutRes
    public static final int abc_activity_chooser_view_list_item = 2131427337;

    @LayoutRes
    public static final int abc_alert_dialog_button_bar_material = 2131427338;

    @LayoutRes
    public static final int abc_alert_dialog_material = 2131427339;

    @LayoutRes
    public static final int abc_alert_dialog_title_material = 2131427340;

    @LayoutRes
    public static final int abc_cascading_menu_item_layout = 2131427341;

    @LayoutRes
    public static final int abc_dialog_title_material = 2131427342;

    @LayoutRes
    public static final int abc_expanded_menu_layout = 2131427343;

    @LayoutRes
    public static final int abc_list_menu_item_checkbox = 2131427344;

    @LayoutRes
    public static final int abc_list_menu_item_icon = 2131427345;

    @LayoutRes
    public static final int abc_list_menu_item_layout = 2131427346;

    @LayoutRes
    public static final int abc_list_menu_item_radio = 2131427347;

    @LayoutRes
    public static final int abc_popup_menu_header_item_layout = 2131427348;

    @LayoutRes
    public static final int abc_popup_menu_item_layout = 2131427349;

    @LayoutRes
    public static final int abc_screen_content_include = 2131427350;

    @LayoutRes
    public static final int abc_screen_simple = 2131427351;

    @LayoutRes
    public static final int abc_screen_simple_overlay_action_mode = 2131427352;

    @LayoutRes
    public static final int abc_screen_toolbar = 2131427353;

    @LayoutRes
    public static final int abc_search_dropdown_item_icons_2line = 2131427354;

    @LayoutRes
    public static final int abc_search_view = 2131427355;

    @LayoutRes
    public static final int abc_select_dialog_material = 2131427356;

    @LayoutRes
    public static final int abc_tooltip = 2131427357;

    @LayoutRes
    public static final int attendee_item = 2131427368;

    @LayoutRes
    public static final int country_selector_item_view = 2131427398;

    @LayoutRes
    public static final int country_selector_view = 2131427399;

    @LayoutRes
    public static final int custom_dialog = 2131427400;

    @LayoutRes
    public static final int design_bottom_navigation_item = 2131427401;

    @LayoutRes
    public static final int design_bottom_sheet_dialog = 2131427402;

    @LayoutRes
    public static final int design_layout_snackbar = 2131427403;

    @LayoutRes
    public static final int design_layout_snackbar_include = 2131427404;

    @LayoutRes
    public static final int design_layout_tab_icon = 2131427405;

    @LayoutRes
    public static final int design_layout_tab_text = 2131427406;

    @LayoutRes
    public static final int design_menu_item_action_area = 2131427407;

    @LayoutRes
    public static final int design_navigation_item = 2131427408;

    @LayoutRes
    public static final int design_navigation_item_header = 2131427409;

    @LayoutRes
    public static final int design_navigation_item_separator = 2131427410;

    @LayoutRes
    public static final int design_navigation_item_subheader = 2131427411;

    @LayoutRes
    public static final int design_navigation_menu = 2131427412;

    @LayoutRes
    public static final int design_navigation_menu_item = 2131427413;

    @LayoutRes
    public static final int design_text_input_end_icon = 2131427414;

    @LayoutRes
    public static final int design_text_input_start_icon = 2131427415;

    @LayoutRes
    public static final int i_bottom_sheet = 2131427440;

    @LayoutRes
    public static final int info_view = 2131427458;

    @LayoutRes
    public static final int menu_view_action = 2131427489;

    @LayoutRes
    public static final int menu_view_favorite = 2131427490;

    @LayoutRes
    public static final int mtrl_alert_dialog = 2131427491;

    @LayoutRes
    public static final int mtrl_alert_dialog_actions = 2131427492;

    @LayoutRes
    public static final int mtrl_alert_dialog_title = 2131427493;

    @LayoutRes
    public static final int mtrl_alert_select_dialog_item = 2131427494;

    @LayoutRes
    public static final int mtrl_alert_select_dialog_multichoice = 2131427495;

    @LayoutRes
    public static final int mtrl_alert_select_dialog_singlechoice = 2131427496;

    @LayoutRes
    public static final int mtrl_calendar_day = 2131427497;

    @LayoutRes
    public static final int mtrl_calendar_day_of_week = 2131427498;

    @LayoutRes
    public static final int mtrl_calendar_days_of_week = 2131427499;

    @LayoutRes
    public static final int mtrl_calendar_horizontal = 2131427500;

    @LayoutRes
    public static final int mtrl_calendar_month = 2131427501;

    @LayoutRes
    public static final int mtrl_calendar_month_labeled = 2131427502;

    @LayoutRes
    public static final int mtrl_calendar_month_navigation = 2131427503;

    @LayoutRes
    public static final int mtrl_calendar_months = 2131427504;

    @LayoutRes
    public static final int mtrl_calendar_vertical = 2131427505;

    @LayoutRes
    public static final int mtrl_calendar_year = 2131427506;

    @LayoutRes
    public static final int mtrl_layout_snackbar = 2131427507;

    @LayoutRes
    public static final int mtrl_layout_snackbar_include = 2131427508;

    @LayoutRes
    public static final int mtrl_picker_actions = 2131427509;

    @LayoutRes
    public static final int mtrl_picker_dialog = 2131427510;

    @LayoutRes
    public static final int mtrl_picker_fullscreen = 2131427511;

    @LayoutRes
    public static final int mtrl_picker_header_dialog = 2131427512;

    @LayoutRes
    public static final int mtrl_picker_header_fullscreen = 2131427513;

    @LayoutRes
    public static final int mtrl_picker_header_selection_text = 2131427514;

    @LayoutRes
    public static final int mtrl_picker_header_title_text = 2131427515;

    @LayoutRes
    public static final int mtrl_picker_header_toggle = 2131427516;

    @LayoutRes
    public static final int mtrl_picker_text_input_date = 2131427517;

    @LayoutRes
    public static final int mtrl_picker_text_input_date_range = 2131427518;

    @LayoutRes
    public static final int notification_action = 2131427519;

    @LayoutRes
    public static final int notification_action_tombstone = 2131427520;

    @LayoutRes
    public static final int notification_template_custom_big = 2131427527;

    @LayoutRes
    public static final int notification_template_icon_group = 2131427528;

    @LayoutRes
    public static final int notification_template_part_chronometer = 2131427532;

    @LayoutRes
    public static final int notification_template_part_time = 2131427533;

    @LayoutRes
    public static final int privacy_policy_page_custom = 2131427536;

    @LayoutRes
    public static final int privacy_policy_page_static = 2131427537;

    @LayoutRes
    public static final int privacy_policy_view = 2131427538;

    @LayoutRes
    public static final int search_input_view = 2131427545;

    @LayoutRes
    public static final int section_indicator_with_title = 2131427546;

    @LayoutRes
    public static final int select_dialog_item_material = 2131427547;

    @LayoutRes
    public static final int select_dialog_multichoice_material = 2131427548;

    @LayoutRes
    public static final int select_dialog_singlechoice_material = 2131427549;

    @LayoutRes
    public static final int support_simple_spinner_dropdown_item = 2131427560;

    @LayoutRes
    public static final int test_action_chip = 2131427561;

    @LayoutRes
    public static final int test_design_checkbox = 2131427562;

    @LayoutRes
    public static final int test_reflow_chipgroup = 2131427563;

    @LayoutRes
    public static final int test_toolbar = 2131427564;

    @LayoutRes
    public static final int test_toolbar_custom_background = 2131427565;

    @LayoutRes
    public static final int test_toolbar_elevation = 2131427566;

    @LayoutRes
    public static final int test_toolbar_surface = 2131427567;

    @LayoutRes
    public static final int text_view_with_line_height_from_appearance = 2131427568;

    @LayoutRes
    public static final int text_view_with_line_height_from_layout = 2131427569;

    @LayoutRes
    public static final int text_view_with_line_height_from_style = 2131427570;

    @LayoutRes
    public static final int text_view_with_theme_line_height = 2131427571;

    @LayoutRes
    public static final int text_view_without_line_height = 2131427572;

    @LayoutRes
    public static final int v_bottom_sheet = 2131427575;

    @LayoutRes
    public static final int v_error = 2131427576;

    @LayoutRes
    public static final int v_fast_scroller = 2131427577;

    @LayoutRes
    public static final int v_loading = 2131427579;

    @LayoutRes
    public static final int v_map = 2131427580;

    @LayoutRes
    public static final int v_placeholder = 2131427593;

    @LayoutRes
    public static final int v_progress_button = 2131427594;

    @LayoutRes
    public static final int v_progress_menu = 2131427595;

    /**
     * Last declared field. The static block after it must still assign every blank final declared
     * above, because the compiler rejects a class that leaves a blank static final unassigned or
     * assigns one twice.
     */
    @LayoutRes
    public static final int vertical_recycler_fast_scroller_layout = 2131427605;

    static {
        // Runs once, when the class is first initialized, before any caller can read these fields.
        // Each assignment must appear exactly once. Deleting one leaves the field definitely
        // unassigned and the class fails to compile, and a second assignment is also a compile
        // error. Adding a new blank final above therefore needs a matching line here.
        edit_profile_item_view_button = 2131427417;
        edit_profile_item_view_category = 2131427418;
        edit_profile_item_view_email = 2131427419;
        edit_profile_item_view_input = 2131427420;
        edit_profile_item_view_phone = 2131427421;
        edit_profile_item_view_photo = 2131427422;
        edit_profile_view = 2131427423;
        hide_profile_view = 2131427432;
        notifications_settings_view = 2131427534;
        personal_info_view = 2131427535;
        // Last of the eleven assignments, matching the eleven declarations from
        // edit_profile_item_view_button through profile_card_view. The order of these lines has no
        // effect, because no assignment reads another field.
        profile_card_view = 2131427539;
    }

}
