/*
 * Holds a flat table of 183 public int constants, one per name, with no methods or other state.
 * Values rise by exactly one from 0x7f060000 to 0x7f0600b6. The names are laid out in
 * character-code order, so each name's value equals 0x7f060000 plus its zero-based position in the
 * list. Code elsewhere reads these fields by name. Because each field is a static final int with a
 * constant initializer, javac copies the number into every class that references it, and reading
 * it does not trigger loading of this class.
 */
package com.altemex;

/**
 * The class is final and holds only constant fields, so nothing here changes at run time. Its
 * binary name com.altemex.R$dimen is the same one a nested class dimen inside a class
 * com.altemex.R would receive, so the two cannot both exist in one build. Callers carry the values
 * inlined, so an edited value reaches a caller only when that caller is recompiled as well.
 */
public final class R$dimen {
    /**
     * Position zero, value 0x7f060000, which opens the abc_ names. Each following field adds one,
     * so abc_action_bar_content_inset_with_nav below is 0x7f060001.
     */
    public static final int abc_action_bar_content_inset_material = 0x7f060000;
    /**
     * Names are compared character by character. content_inset_material precedes
     * content_inset_with_nav because 'm' (0x6d) sorts before 'w' (0x77).
     */
    public static final int abc_action_bar_content_inset_with_nav = 0x7f060001;
    public static final int abc_action_bar_default_height_material = 0x7f060002;
    public static final int abc_action_bar_default_padding_end_material = 0x7f060003;
    public static final int abc_action_bar_default_padding_start_material = 0x7f060004;
    public static final int abc_action_bar_elevation_material = 0x7f060005;
    public static final int abc_action_bar_icon_vertical_padding_material = 0x7f060006;
    public static final int abc_action_bar_overflow_padding_end_material = 0x7f060007;
    public static final int abc_action_bar_overflow_padding_start_material = 0x7f060008;
    public static final int abc_action_bar_progress_bar_size = 0x7f060009;
    public static final int abc_action_bar_stacked_max_height = 0x7f06000a;
    public static final int abc_action_bar_stacked_tab_max_width = 0x7f06000b;
    public static final int abc_action_bar_subtitle_bottom_margin_material = 0x7f06000c;
    public static final int abc_action_bar_subtitle_top_margin_material = 0x7f06000d;
    public static final int abc_action_button_min_height_material = 0x7f06000e;
    public static final int abc_action_button_min_width_material = 0x7f06000f;
    public static final int abc_action_button_min_width_overflow_material = 0x7f060010;
    public static final int abc_alert_dialog_button_bar_height = 0x7f060011;
    public static final int abc_button_inset_horizontal_material = 0x7f060012;
    public static final int abc_button_inset_vertical_material = 0x7f060013;
    public static final int abc_button_padding_horizontal_material = 0x7f060014;
    public static final int abc_button_padding_vertical_material = 0x7f060015;
    public static final int abc_cascading_menus_min_smallest_width = 0x7f060016;
    public static final int abc_config_prefDialogWidth = 0x7f060017;
    public static final int abc_control_corner_material = 0x7f060018;
    public static final int abc_control_inset_material = 0x7f060019;
    public static final int abc_control_padding_material = 0x7f06001a;
    public static final int abc_dialog_fixed_height_major = 0x7f06001b;
    public static final int abc_dialog_fixed_height_minor = 0x7f06001c;
    public static final int abc_dialog_fixed_width_major = 0x7f06001d;
    public static final int abc_dialog_fixed_width_minor = 0x7f06001e;
    public static final int abc_dialog_list_padding_bottom_no_buttons = 0x7f06001f;
    public static final int abc_dialog_list_padding_top_no_title = 0x7f060020;
    public static final int abc_dialog_min_width_major = 0x7f060021;
    public static final int abc_dialog_min_width_minor = 0x7f060022;
    public static final int abc_dialog_padding_material = 0x7f060023;
    public static final int abc_dialog_padding_top_material = 0x7f060024;
    public static final int abc_dialog_title_divider_material = 0x7f060025;
    /**
     * This dark/light pair shares its suffixes with disabled_alpha_material_dark and
     * disabled_alpha_material_light further down. The abc_ prefix still makes them separate names
     * with separate values: 0x7f060026 and 0x7f060027 here, against 0x7f060075 and 0x7f060076.
     */
    public static final int abc_disabled_alpha_material_dark = 0x7f060026;
    public static final int abc_disabled_alpha_material_light = 0x7f060027;
    public static final int abc_dropdownitem_icon_width = 0x7f060028;
    public static final int abc_dropdownitem_text_padding_left = 0x7f060029;
    public static final int abc_dropdownitem_text_padding_right = 0x7f06002a;
    public static final int abc_edit_text_inset_bottom_material = 0x7f06002b;
    public static final int abc_edit_text_inset_horizontal_material = 0x7f06002c;
    public static final int abc_edit_text_inset_top_material = 0x7f06002d;
    public static final int abc_floating_window_z = 0x7f06002e;
    public static final int abc_list_item_padding_horizontal_material = 0x7f06002f;
    public static final int abc_panel_menu_list_width = 0x7f060030;
    public static final int abc_progress_bar_height_material = 0x7f060031;
    public static final int abc_search_view_preferred_height = 0x7f060032;
    public static final int abc_search_view_preferred_width = 0x7f060033;
    public static final int abc_seekbar_track_background_height_material = 0x7f060034;
    public static final int abc_seekbar_track_progress_height_material = 0x7f060035;
    public static final int abc_select_dialog_padding_start_material = 0x7f060036;
    public static final int abc_switch_padding = 0x7f060037;
    /**
     * body_1 and body_2, like display_1 through display_4, are ordered by their digit characters,
     * with '1' (0x31) before '2' (0x32).
     */
    public static final int abc_text_size_body_1_material = 0x7f060038;
    public static final int abc_text_size_body_2_material = 0x7f060039;
    public static final int abc_text_size_button_material = 0x7f06003a;
    public static final int abc_text_size_caption_material = 0x7f06003b;
    public static final int abc_text_size_display_1_material = 0x7f06003c;
    public static final int abc_text_size_display_2_material = 0x7f06003d;
    public static final int abc_text_size_display_3_material = 0x7f06003e;
    public static final int abc_text_size_display_4_material = 0x7f06003f;
    public static final int abc_text_size_headline_material = 0x7f060040;
    public static final int abc_text_size_large_material = 0x7f060041;
    public static final int abc_text_size_medium_material = 0x7f060042;
    public static final int abc_text_size_menu_header_material = 0x7f060043;
    public static final int abc_text_size_menu_material = 0x7f060044;
    public static final int abc_text_size_small_material = 0x7f060045;
    public static final int abc_text_size_subhead_material = 0x7f060046;
    public static final int abc_text_size_subtitle_material_toolbar = 0x7f060047;
    public static final int abc_text_size_title_material = 0x7f060048;
    public static final int abc_text_size_title_material_toolbar = 0x7f060049;
    /**
     * The compat_ names take five values, 0x7f06004a through 0x7f06004e. They follow
     * abc_text_size_title_material_toolbar (0x7f060049) with no gap.
     */
    public static final int compat_button_inset_horizontal_material = 0x7f06004a;
    public static final int compat_button_inset_vertical_material = 0x7f06004b;
    public static final int compat_button_padding_horizontal_material = 0x7f06004c;
    public static final int compat_button_padding_vertical_material = 0x7f06004d;
    public static final int compat_control_corner_material = 0x7f06004e;
    /**
     * The design_ names span 0x7f06004f through 0x7f060074, which is 0x25 + 1 = 38 entries.
     */
    public static final int design_appbar_elevation = 0x7f06004f;
    public static final int design_bottom_navigation_active_item_max_width = 0x7f060050;
    public static final int design_bottom_navigation_active_text_size = 0x7f060051;
    public static final int design_bottom_navigation_elevation = 0x7f060052;
    public static final int design_bottom_navigation_height = 0x7f060053;
    public static final int design_bottom_navigation_item_max_width = 0x7f060054;
    public static final int design_bottom_navigation_item_min_width = 0x7f060055;
    public static final int design_bottom_navigation_margin = 0x7f060056;
    public static final int design_bottom_navigation_shadow_height = 0x7f060057;
    public static final int design_bottom_navigation_text_size = 0x7f060058;
    public static final int design_bottom_sheet_modal_elevation = 0x7f060059;
    public static final int design_bottom_sheet_peek_height_min = 0x7f06005a;
    public static final int design_fab_border_width = 0x7f06005b;
    public static final int design_fab_elevation = 0x7f06005c;
    public static final int design_fab_image_size = 0x7f06005d;
    public static final int design_fab_size_mini = 0x7f06005e;
    public static final int design_fab_size_normal = 0x7f06005f;
    public static final int design_fab_translation_z_pressed = 0x7f060060;
    public static final int design_navigation_elevation = 0x7f060061;
    public static final int design_navigation_icon_padding = 0x7f060062;
    public static final int design_navigation_icon_size = 0x7f060063;
    public static final int design_navigation_max_width = 0x7f060064;
    public static final int design_navigation_padding_bottom = 0x7f060065;
    public static final int design_navigation_separator_vertical_padding = 0x7f060066;
    public static final int design_snackbar_action_inline_max_width = 0x7f060067;
    public static final int design_snackbar_background_corner_radius = 0x7f060068;
    public static final int design_snackbar_elevation = 0x7f060069;
    public static final int design_snackbar_extra_spacing_horizontal = 0x7f06006a;
    public static final int design_snackbar_max_width = 0x7f06006b;
    public static final int design_snackbar_min_width = 0x7f06006c;
    public static final int design_snackbar_padding_horizontal = 0x7f06006d;
    public static final int design_snackbar_padding_vertical = 0x7f06006e;
    public static final int design_snackbar_padding_vertical_2lines = 0x7f06006f;
    public static final int design_snackbar_text_size = 0x7f060070;
    public static final int design_tab_max_width = 0x7f060071;
    public static final int design_tab_scrollable_min_width = 0x7f060072;
    public static final int design_tab_text_size = 0x7f060073;
    public static final int design_tab_text_size_2line = 0x7f060074;
    /**
     * Names without a shared prefix, from disabled_ through list_item_, land between design_ and
     * notification_. Ordering uses the whole name rather than a group prefix: "design_" sorts
     * before "disabled" because 'e' comes before 'i'.
     */
    public static final int disabled_alpha_material_dark = 0x7f060075;
    public static final int disabled_alpha_material_light = 0x7f060076;
    public static final int emptyview_btn_padding_horizontal = 0x7f060077;
    public static final int fastscroll_default_thickness = 0x7f060078;
    public static final int fastscroll_margin = 0x7f060079;
    public static final int fastscroll_minimum_range = 0x7f06007a;
    public static final int highlight_alpha_material_colored = 0x7f06007b;
    public static final int highlight_alpha_material_dark = 0x7f06007c;
    public static final int highlight_alpha_material_light = 0x7f06007d;
    public static final int hint_alpha_material_dark = 0x7f06007e;
    public static final int hint_alpha_material_light = 0x7f06007f;
    public static final int hint_pressed_alpha_material_dark = 0x7f060080;
    public static final int hint_pressed_alpha_material_light = 0x7f060081;
    /**
     * The three item_touch_helper_ names are ordered as max_drag, swipe_escape_max_velocity,
     * swipe_escape_velocity, because "escape_m" sorts before "escape_v".
     */
    public static final int item_touch_helper_max_drag_scroll_per_frame = 0x7f060082;
    public static final int item_touch_helper_swipe_escape_max_velocity = 0x7f060083;
    public static final int item_touch_helper_swipe_escape_velocity = 0x7f060084;
    public static final int list_item_textSize_detail = 0x7f060085;
    public static final int list_item_textSize_detail_style_vertical = 0x7f060086;
    public static final int list_item_textSize_title = 0x7f060087;
    public static final int list_item_textSize_title_style_vertical = 0x7f060088;
    /**
     * The notification_ names take fifteen values, 0x7f060089 through 0x7f060097.
     */
    public static final int notification_action_icon_size = 0x7f060089;
    public static final int notification_action_text_size = 0x7f06008a;
    public static final int notification_big_circle_margin = 0x7f06008b;
    public static final int notification_content_margin_start = 0x7f06008c;
    public static final int notification_large_icon_height = 0x7f06008d;
    public static final int notification_large_icon_width = 0x7f06008e;
    public static final int notification_main_column_padding_top = 0x7f06008f;
    public static final int notification_media_narrow_margin = 0x7f060090;
    public static final int notification_right_icon_size = 0x7f060091;
    public static final int notification_right_side_padding_top = 0x7f060092;
    public static final int notification_small_icon_background_padding = 0x7f060093;
    public static final int notification_small_icon_size_as_large = 0x7f060094;
    public static final int notification_subtext_size = 0x7f060095;
    public static final int notification_top_pad = 0x7f060096;
    public static final int notification_top_pad_large_text = 0x7f060097;
    /**
     * The qmui_ names take twenty-one values, 0x7f060098 through 0x7f0600ac.
     */
    public static final int qmui_btn_border_width = 0x7f060098;
    public static final int qmui_btn_text_size = 0x7f060099;
    public static final int qmui_content_padding_horizontal = 0x7f06009a;
    public static final int qmui_content_spacing_horizontal = 0x7f06009b;
    public static final int qmui_dialog_action_button_radius = 0x7f06009c;
    public static final int qmui_dialog_radius = 0x7f06009d;
    public static final int qmui_group_list_section_header_footer_padding_vertical = 0x7f06009e;
    /**
     * textSize sorts before text_size on the next line because uppercase 'S' is 0x53 and '_' is
     * 0x5f. The two names differ only in spelling yet hold distinct values, 0x7f06009f and
     * 0x7f0600a0, so code reading one field gets a different number from code reading the other.
     */
    public static final int qmui_group_list_section_header_footer_textSize = 0x7f06009f;
    public static final int qmui_group_list_section_header_footer_text_size = 0x7f0600a0;
    public static final int qmui_list_divider_height = 0x7f0600a1;
    /**
     * The _negative suffix is part of the name only. The constant 0x7f0600a2 is positive like
     * every value here, since each lies between 0x7f060000 and 0x7f0600b6 with the sign bit clear.
     */
    public static final int qmui_list_divider_height_negative = 0x7f0600a2;
    public static final int qmui_list_item_detail_lineSpacingExtra = 0x7f0600a3;
    public static final int qmui_list_item_height = 0x7f0600a4;
    public static final int qmui_list_item_height_higher = 0x7f0600a5;
    public static final int qmui_list_item_inset_left = 0x7f0600a6;
    public static final int qmui_switch_size = 0x7f0600a7;
    public static final int qmui_tab_segment_indicator_height = 0x7f0600a8;
    public static final int qmui_tab_segment_text_size = 0x7f0600a9;
    /**
     * minSize precedes minSize_with_text because a name that is a prefix of another sorts first.
     * The same rule places abc_text_size_title_material ahead of its _toolbar variant and
     * padding_vertical ahead of padding_vertical_2lines.
     */
    public static final int qmui_tab_sign_count_view_minSize = 0x7f0600aa;
    public static final int qmui_tab_sign_count_view_minSize_with_text = 0x7f0600ab;
    public static final int qmui_tips_point_size = 0x7f0600ac;
    /**
     * The two slide_ names hold 0x7f0600ad and 0x7f0600ae.
     */
    public static final int slide_info_left = 0x7f0600ad;
    public static final int slide_menu_left = 0x7f0600ae;
    /**
     * The tooltip_ names fill the last eight values, 0x7f0600af through 0x7f0600b6.
     */
    public static final int tooltip_corner_radius = 0x7f0600af;
    public static final int tooltip_horizontal_padding = 0x7f0600b0;
    public static final int tooltip_margin = 0x7f0600b1;
    public static final int tooltip_precise_anchor_extra_offset = 0x7f0600b2;
    public static final int tooltip_precise_anchor_threshold = 0x7f0600b3;
    public static final int tooltip_vertical_padding = 0x7f0600b4;
    /**
     * non_touch precedes touch because 'n' sorts before 't'.
     */
    public static final int tooltip_y_offset_non_touch = 0x7f0600b5;
    /**
     * This is the highest value in the table: 0x7f0600b6 minus 0x7f060000 gives 182, so counting
     * from zero there are 183 constants. Inserting a name at its sorted place while keeping the
     * values consecutive would raise every later value by one. Callers compiled earlier would
     * still hold the old inlined numbers.
     */
    public static final int tooltip_y_offset_touch = 0x7f0600b6;
}
