package com.google.firebase.firebase_common;

public final class R 
{
	private R() {}
	
	public static final class layout
	{

		private layout() {}

		//SDK
		public static final int notification_action = 2131427398;
		public static final int notification_action_tombstone = 2131427399;
		public static final int notification_media_action = 2131427400;
		public static final int notification_media_cancel_action = 2131427401;
		public static final int notification_template_big_media = 2131427402;
		public static final int notification_template_big_media_custom = 2131427403;
		public static final int notification_template_big_media_narrow = 2131427404;
		public static final int notification_template_big_media_narrow_custom = 2131427405;
		public static final int notification_template_custom_big = 2131427406;
		public static final int notification_template_icon_group = 2131427407;
		public static final int notification_template_lines_media = 2131427408;
		public static final int notification_template_media = 2131427409;
		public static final int notification_template_media_custom = 2131427410;
		public static final int notification_template_part_chronometer = 2131427411;
		public static final int notification_template_part_time = 2131427412;
	}

	public static final class attr
	{
		private attr() {}

		// SDK
		public static final int font = 2130903258;
		public static final int fontProviderAuthority = 2130903260;
		public static final int fontProviderCerts = 2130903261;
		public static final int fontProviderFetchStrategy = 2130903262;
		public static final int fontProviderFetchTimeout = 2130903263;
		public static final int fontProviderPackage = 2130903264;
		public static final int fontProviderQuery = 2130903265;
		public static final int fontStyle = 2130903266;
		public static final int fontWeight = 2130903268;
	}

	public static final class bool
	{
		private bool() {}
		public static final int abc_action_bar_embed_tabs = 2130968576;
	}

	public static final class integer
	{
		private integer() {}
		public static final int google_play_services_version = 2131296264;

		// SDK
		public static final int cancel_button_image_alpha = 2131296260;
		public static final int status_bar_notification_info_maxnum = 2131296271;
	}

	public static final class id
	{
		private id() {}
		//SDK
		public static final int action0 = 2131230727;
		public static final int action_container = 2131230735;
		public static final int action_divider = 2131230737;
		public static final int action_image = 2131230738;
		public static final int action_text = 2131230745;
		public static final int actions = 2131230746;
		public static final int async = 2131230758;
		public static final int blocking = 2131230765;
		public static final int cancel_action = 2131230786;
		public static final int chronometer = 2131230792;
		public static final int end_padder = 2131230826;
		public static final int forever = 2131230839;
		public static final int icon = 2131230852;
		public static final int icon_group = 2131230853;
		public static final int info = 2131230857;
		public static final int italic = 2131230861;
		public static final int line1 = 2131230868;
		public static final int line3 = 2131230869;
		public static final int media_actions = 2131230889;
		public static final int normal = 2131230904;
		public static final int notification_background = 2131230905;
		public static final int notification_main_column = 2131230906;
		public static final int notification_main_column_container = 2131230907;
		public static final int right_icon = 2131230971;
		public static final int right_side = 2131230972;
		public static final int status_bar_latest_event_content = 2131231017;
		public static final int text = 2131231029;
		public static final int text2 = 2131231030;
		public static final int time = 2131231038;
		public static final int title = 2131231039;
	}

	public static final class drawable
	{
		private drawable() {}
		//SDK
		public static final int notification_action_background = 2131165365;
		public static final int notification_bg = 2131165366;
		public static final int notification_bg_low = 2131165367;
		public static final int notification_bg_low_normal = 2131165368;
		public static final int notification_bg_low_pressed = 2131165369;
		public static final int notification_bg_normal = 2131165370;
		public static final int notification_bg_normal_pressed = 2131165371;
		public static final int notification_icon_background = 2131165372;
		public static final int notification_template_icon_bg = 2131165373;
		public static final int notification_template_icon_low_bg = 2131165374;
		public static final int notification_tile_bg = 2131165375;
		public static final int notify_panel_notification_icon_bg = 2131165376;

	}

	public static final class color
	{
		private color() {}
		//SDK
		public static final int notification_action_color_filter = 2131034241;
		public static final int notification_icon_bg_color = 2131034242;
		public static final int notification_material_background_media_default_color = 2131034243;
		public static final int primary_text_default_material_dark = 2131034249;
		public static final int ripple_material_light = 2131034256;
		public static final int secondary_text_default_material_dark = 2131034257;
		public static final int secondary_text_default_material_light = 2131034258;
	}

	public static final class dimen
	{
		private dimen() {}
		//SDK
		public static final int compat_button_inset_horizontal_material = 2131099732;
		public static final int compat_button_inset_vertical_material = 2131099733;
		public static final int compat_button_padding_horizontal_material = 2131099734;
		public static final int compat_button_padding_vertical_material = 2131099735;
		public static final int compat_control_corner_material = 2131099736;
		public static final int notification_action_icon_size = 2131099846;
		public static final int notification_action_text_size = 2131099847;
		public static final int notification_big_circle_margin = 2131099848;
		public static final int notification_content_margin_start = 2131099849;
		public static final int notification_large_icon_height = 2131099850;
		public static final int notification_large_icon_width = 2131099851;
		public static final int notification_main_column_padding_top = 2131099852;
		public static final int notification_media_narrow_margin = 2131099853;
		public static final int notification_right_icon_size = 2131099854;
		public static final int notification_right_side_padding_top = 2131099855;
		public static final int notification_small_icon_background_padding = 2131099856;
		public static final int notification_small_icon_size_as_large = 2131099857;
		public static final int notification_subtext_size = 2131099858;
		public static final int notification_top_pad = 2131099859;
		public static final int notification_top_pad_large_text = 2131099860;
	}


	public static final class string
	{
		private string() {}
		//SDK
		public static final int common_google_play_services_unknown_issue = 2131558469;
		public static final int status_bar_notification_info_overflow = 2131558592;
	}

	public static final class style
	{
		private style() {}

		//SDK
		public static final int TextAppearance_Compat_Notification = 2131624219;
		public static final int TextAppearance_Compat_Notification_Info = 2131624220;
		public static final int TextAppearance_Compat_Notification_Info_Media = 2131624221;
		public static final int TextAppearance_Compat_Notification_Line2 = 2131624222;
		public static final int TextAppearance_Compat_Notification_Line2_Media = 2131624223;
		public static final int TextAppearance_Compat_Notification_Media = 2131624224;
		public static final int TextAppearance_Compat_Notification_Time = 2131624225;
		public static final int TextAppearance_Compat_Notification_Time_Media = 2131624226;
		public static final int TextAppearance_Compat_Notification_Title = 2131624227;
		public static final int TextAppearance_Compat_Notification_Title_Media = 2131624228;
		public static final int Widget_Compat_NotificationActionContainer = 2131624394;
		public static final int Widget_Compat_NotificationActionText = 2131624395;
	}

	public static final class styleable
	{
		private styleable() {}

		//SDK
		public static final int[] FontFamily = { 2130903260, 2130903261, 2130903262, 2130903263, 2130903264, 2130903265 };
		public static final int FontFamily_fontProviderAuthority = 0;
		public static final int FontFamily_fontProviderCerts = 1;
		public static final int FontFamily_fontProviderFetchStrategy = 2;
		public static final int FontFamily_fontProviderFetchTimeout = 3;
		public static final int FontFamily_fontProviderPackage = 4;
		public static final int FontFamily_fontProviderQuery = 5;
		public static final int[] FontFamilyFont = { 16844082, 16844083, 16844095, 16844143, 16844144, 2130903258, 2130903266, 2130903267, 2130903268, 2130903566 };
		public static final int FontFamilyFont_android_font = 0;
		public static final int FontFamilyFont_android_fontStyle = 2;
		public static final int FontFamilyFont_android_fontVariationSettings = 4;
		public static final int FontFamilyFont_android_fontWeight = 1;
		public static final int FontFamilyFont_android_ttcIndex = 3;
		public static final int FontFamilyFont_font = 5;
		public static final int FontFamilyFont_fontStyle = 6;
		public static final int FontFamilyFont_fontVariationSettings = 7;
		public static final int FontFamilyFont_fontWeight = 8;
		public static final int FontFamilyFont_ttcIndex = 9;
	}
}
