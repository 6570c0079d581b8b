/*
 * Declares integer constants grouped into two nested holder classes, ColorRes and LayoutRes, which
 * other code reads by name. Every field is public static final with a literal value, so each is a
 * compile-time constant that Java inlines into any class reading it, and changing a number here
 * has no effect on already-compiled callers until they are rebuilt too. Declaration order does not
 * always follow numeric order, and values are not consecutive, so no code should derive one value
 * from another or from a field's position.
 */
package com.zalvarex.ads;

/**
 * Final and with no instance members, so everything in it is reached through the static nested
 * classes.
 */
public final class AppResources {

	/**
	 * Every ColorRes value lies between 2131558400 and 2131558499, a range that does not overlap
	 * the LayoutRes values, so a value alone tells which of the two groups it came from.
	 */
	public static final class ColorRes {

		/**
		 * This pair sits at 2131558487 and 2131558488, near the top of the range, while the next
		 * field drops to 2131558400, so the listed order here is by name and not by value.
		 */
		public static final int abc_background_cache_hint_selector_material_dark = 2131558487;
		public static final int abc_background_cache_hint_selector_material_light = 2131558488;
		/**
		 * This is the lowest ColorRes value, 2131558400, and the three abc_search_url_text_*
		 * fields below take 2131558401 to 2131558403, while abc_search_url_text itself is
		 * 2131558493.
		 */
		public static final int abc_input_method_navigation_guard = 2131558400;
		public static final int abc_primary_text_disable_only_material_dark = 2131558489;
		public static final int abc_primary_text_disable_only_material_light = 2131558490;
		public static final int abc_primary_text_material_dark = 2131558491;
		public static final int abc_primary_text_material_light = 2131558492;
		public static final int abc_search_url_text = 2131558493;
		public static final int abc_search_url_text_normal = 2131558401;
		public static final int abc_search_url_text_pressed = 2131558402;
		public static final int abc_search_url_text_selected = 2131558403;
		public static final int abc_secondary_text_material_dark = 2131558494;
		public static final int abc_secondary_text_material_light = 2131558495;
		public static final int accent_material_dark = 2131558404;
		public static final int accent_material_light = 2131558405;
		public static final int background_floating_material_dark = 2131558408;
		public static final int background_floating_material_light = 2131558409;
		public static final int background_material_dark = 2131558410;
		public static final int background_material_light = 2131558411;
		public static final int bright_foreground_disabled_material_dark = 2131558412;
		public static final int bright_foreground_disabled_material_light = 2131558413;
		public static final int bright_foreground_inverse_material_dark = 2131558414;
		public static final int bright_foreground_inverse_material_light = 2131558415;
		public static final int bright_foreground_material_dark = 2131558416;
		public static final int bright_foreground_material_light = 2131558417;
		public static final int button_material_dark = 2131558418;
		public static final int button_material_light = 2131558419;
		public static final int common_action_bar_splitter = 2131558423;
		public static final int common_signin_btn_dark_text_default = 2131558424;
		public static final int common_signin_btn_dark_text_disabled = 2131558425;
		public static final int common_signin_btn_dark_text_focused = 2131558426;
		public static final int common_signin_btn_dark_text_pressed = 2131558427;
		public static final int common_signin_btn_default_background = 2131558428;
		public static final int common_signin_btn_light_text_default = 2131558429;
		public static final int common_signin_btn_light_text_disabled = 2131558430;
		public static final int common_signin_btn_light_text_focused = 2131558431;
		public static final int common_signin_btn_light_text_pressed = 2131558432;
		/**
		 * Unlike their common_signin siblings at 2131558424 to 2131558432, these two are numbered
		 * in the upper block at 2131558496 and 2131558497.
		 */
		public static final int common_signin_btn_text_dark = 2131558496;
		public static final int common_signin_btn_text_light = 2131558497;
		public static final int dim_foreground_disabled_material_dark = 2131558434;
		public static final int dim_foreground_disabled_material_light = 2131558435;
		public static final int dim_foreground_material_dark = 2131558436;
		public static final int dim_foreground_material_light = 2131558437;
		/**
		 * Values for gav_color_N follow the text order of the names, not N: gav_color_1 is
		 * 2131558439, then gav_color_10 to gav_color_16 take 2131558440 to 2131558446, and
		 * gav_color_2 only starts at 2131558447. Adding N to gav_color_0 therefore gives the right
		 * value only for N of 0 and 1, and N of 2 lands on gav_color_10.
		 */
		public static final int gav_color_0 = 2131558438;
		public static final int gav_color_1 = 2131558439;
		public static final int gav_color_2 = 2131558447;
		public static final int gav_color_3 = 2131558448;
		public static final int gav_color_4 = 2131558449;
		public static final int gav_color_5 = 2131558450;
		public static final int gav_color_6 = 2131558451;
		public static final int gav_color_7 = 2131558452;
		public static final int gav_color_8 = 2131558453;
		public static final int gav_color_9 = 2131558454;
		public static final int gav_color_10 = 2131558440;
		public static final int gav_color_11 = 2131558441;
		public static final int gav_color_12 = 2131558442;
		public static final int gav_color_13 = 2131558443;
		public static final int gav_color_14 = 2131558444;
		public static final int gav_color_15 = 2131558445;
		public static final int gav_color_16 = 2131558446;
		public static final int highlighted_text_material_dark = 2131558455;
		public static final int highlighted_text_material_light = 2131558456;
		public static final int hint_foreground_material_dark = 2131558457;
		public static final int hint_foreground_material_light = 2131558458;
		public static final int link_text_material_dark = 2131558459;
		public static final int link_text_material_light = 2131558460;
		public static final int material_blue_grey_800 = 2131558463;
		public static final int material_blue_grey_900 = 2131558464;
		public static final int material_blue_grey_950 = 2131558465;
		public static final int material_deep_teal_200 = 2131558466;
		public static final int material_deep_teal_500 = 2131558467;
		public static final int primary_dark_material_dark = 2131558469;
		public static final int primary_dark_material_light = 2131558470;
		public static final int primary_material_dark = 2131558471;
		public static final int primary_material_light = 2131558472;
		public static final int primary_text_default_material_dark = 2131558473;
		public static final int primary_text_default_material_light = 2131558474;
		public static final int primary_text_disabled_material_dark = 2131558475;
		public static final int primary_text_disabled_material_light = 2131558476;
		public static final int ripple_material_dark = 2131558477;
		public static final int ripple_material_light = 2131558478;
		public static final int secondary_text_default_material_dark = 2131558479;
		public static final int secondary_text_default_material_light = 2131558480;
		public static final int secondary_text_disabled_material_dark = 2131558481;
		public static final int secondary_text_disabled_material_light = 2131558482;
		public static final int switch_thumb_disabled_material_dark = 2131558483;
		public static final int switch_thumb_disabled_material_light = 2131558484;
		/**
		 * These two hold the highest ColorRes values, 2131558498 and 2131558499, above the
		 * _disabled_ and _normal_ fields declared around them.
		 */
		public static final int switch_thumb_material_dark = 2131558498;
		public static final int switch_thumb_material_light = 2131558499;
		public static final int switch_thumb_normal_material_dark = 2131558485;
		public static final int switch_thumb_normal_material_light = 2131558486;
	}

	/**
	 * LayoutRes values run from 2130903040 to 2130903114 and rise with declaration order, so
	 * unlike ColorRes the listed order matches numeric order.
	 */
	public static final class LayoutRes {

		public static final int abc_action_bar_title_item = 2130903040;

		public static final int abc_action_bar_up_container = 2130903041;

		public static final int abc_action_bar_view_list_nav_layout = 2130903042;

		public static final int abc_action_menu_item_layout = 2130903043;

		public static final int abc_action_menu_layout = 2130903044;

		public static final int abc_action_mode_bar = 2130903045;

		public static final int abc_action_mode_close_item_material = 2130903046;

		public static final int abc_activity_chooser_view = 2130903047;

		public static final int abc_activity_chooser_view_list_item = 2130903048;

		public static final int abc_alert_dialog_material = 2130903049;

		public static final int abc_dialog_title_material = 2130903050;

		public static final int abc_expanded_menu_layout = 2130903051;

		public static final int abc_list_menu_item_checkbox = 2130903052;

		public static final int abc_list_menu_item_icon = 2130903053;

		public static final int abc_list_menu_item_layout = 2130903054;

		public static final int abc_list_menu_item_radio = 2130903055;

		public static final int abc_popup_menu_item_layout = 2130903056;

		public static final int abc_screen_content_include = 2130903057;

		public static final int abc_screen_simple = 2130903058;

		public static final int abc_screen_simple_overlay_action_mode = 2130903059;

		public static final int abc_screen_toolbar = 2130903060;

		public static final int abc_search_dropdown_item_icons_2line = 2130903061;

		public static final int abc_search_view = 2130903062;

		public static final int abc_select_dialog_material = 2130903063;

		public static final int abc_simple_dropdown_hint = 2130903064;

		/**
		 * The numbering jumps here from 2130903064 to 2130903066, and after the next field to
		 * 2130903080, so neighbouring fields need not hold neighbouring values.
		 */
		public static final int adcash_banner = 2130903066;

		public static final int axonix_layout = 2130903067;

		public static final int inmobi_layout = 2130903080;

		public static final int notification_media_action = 2130903087;

		public static final int notification_media_cancel_action = 2130903088;

		public static final int notification_template_big_media = 2130903089;

		public static final int notification_template_big_media_narrow = 2130903090;

		public static final int notification_template_lines = 2130903091;

		public static final int notification_template_media = 2130903092;

		public static final int notification_template_part_chronometer = 2130903093;

		public static final int notification_template_part_time = 2130903094;

		public static final int select_dialog_item_material = 2130903107;

		public static final int select_dialog_multichoice_material = 2130903108;

		public static final int select_dialog_singlechoice_material = 2130903109;

		public static final int smaato_layout = 2130903110;

		/**
		 * The last and highest LayoutRes value, 2130903114.
		 */
		public static final int support_simple_spinner_dropdown_item = 2130903114;

	}
}
