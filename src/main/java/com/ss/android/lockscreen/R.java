package com.ss.android.lockscreen;

public final class R
{
	public static final class styleable
	{
		public static final int[] RoundAngleImageView = { 2130772383, 2130772384 };
		public static final int RoundAngleImageView_round_width = 0;
		public static final int RoundAngleImageView_round_height = 1;
		public static final int[] RoundedImageView = { 16843037, 2130772385, 2130772386, 2130772387, 2130772388, 2130772389, 2130772390, 2130772391, 2130772392, 2130772393, 2130772394, 2130772395, 2130772396 };
		public static final int RoundedImageView_android_scaleType = 0;
		public static final int RoundedImageView_riv_corner_radius = 1;
		public static final int RoundedImageView_riv_corner_radius_top_left = 2;
		public static final int RoundedImageView_riv_corner_radius_top_right = 3;
		public static final int RoundedImageView_riv_corner_radius_bottom_left = 4;
		public static final int RoundedImageView_riv_corner_radius_bottom_right = 5;
		public static final int RoundedImageView_riv_border_width = 6;
		public static final int RoundedImageView_riv_border_color = 7;
		public static final int RoundedImageView_riv_mutate_background = 8;
		public static final int RoundedImageView_riv_oval = 9;
		public static final int RoundedImageView_riv_tile_mode = 10;
		public static final int RoundedImageView_riv_tile_mode_x = 11;
		public static final int RoundedImageView_riv_tile_mode_y = 12;
		public static final int[] RatioAttrs = { 2130772374, 2130772375, 2130772376 };
		public static final int RatioAttrs_ratio_height = 0;
		public static final int RatioAttrs_ratio_width = 1;
		public static final int RatioAttrs_change = 2;
		public static final int[] MySwitch = { 2130772309, 2130772310, 2130772311, 2130772312 };
		public static final int MySwitch_ms_thumb = 0;
		public static final int MySwitch_ms_track = 1;
		public static final int MySwitch_ms_switchMinWidth = 2;
		public static final int MySwitch_ms_switchPadding = 3;
	}
	public static final class style
	{
		public static final int back_view = 2131493327;
		public static final int setting_lockscreen_switcher = 2131493414;
		public static final int setting_item_text = 2131493413;
		public static final int lockscreen_title_text_style = 2131493383;
		public static final int SSProgressBarStyleLock = 2131493134;
	}
	public static final class string
	{
		public static final int app_name = 2131296353;
		public static final int setting_lockscreen_detail_open_app = 2131297048;
		public static final int locker_guide_content = 2131296896;
		public static final int lockscreen_setting_title = 2131296898;
		public static final int locker_guide_title = 2131296897;
		public static final int setting_lockscreen_mode = 2131297049;
		public static final int locker_cell_go_detail = 2131296895;
		public static final int activate_pushguide_lockscreen = 2131296459;
	}
	public static final class layout
	{
		public static final int lockscreen_activity_lockscreen = 2130968802;
		public static final int lockscreen_item_datetime = 2130968805;
		public static final int lockscreen_cell_article = 2130968803;
		public static final int lockscreen_cell_loading = 2130968804;
	}
	public static final class id
	{

		public static final int lockscreen_cell_view_type = 2131755056;
		public static final int lockscreen_cell_position = 2131755055;
		public static final int repeat = 2131755207;
		public static final int title = 2131755255;
		public static final int img_locker_setting = 2131756082;
		public static final int mask = 2131756077;
		public static final int date_and_week = 2131756079;
		public static final int swipe_tip_dislike = 2131756070;
		public static final int lockscreen_feed_view_pager = 2131756068;
		public static final int txt_week = 2131756081;
		public static final int layout_container_root = 2131756067;
		public static final int swipe_tip = 2131756071;
		public static final int dislike_overlay = 2131756076;
		public static final int txt_date = 2131756080;
		public static final int dislike = 2131756075;
		public static final int cell_root = 2131756072;
		public static final int progress = 2131756002;
		public static final int play_icon = 2131756074;
		public static final int layout_root = 2131755300;
		public static final int txt_time = 2131756078;
		public static final int img_wallpaper_standard = 2131756073;
		public static final int layout_datetime_root = 2131756069;
		public static final int width = 2131755226;
		public static final int height = 2131755225;
		public static final int clamp = 2131755227;
		public static final int mirror = 2131755228;
	}
	public static final class drawable
	{
		public static final int lockscreen_progress_grey = 2130838137;
		public static final int lockscreen_lefterbackicon_titlebar_press = 2130838134;
		public static final int lockscreen_transparent = 2130838139;
		public static final int lockscreen_ic_locker_setting = 2130838132;
		public static final int lockscreen_loading_fullscreen = 2130838135;
		public static final int lockscreen_new_play_video = 2130838136;
		public static final int lockscreen_cell_bg = 2130838130;
		public static final int lockscreen_lefterbackicon_titlebar = 2130838133;
		public static final int lockscreen_btn_back = 2130838129;
		public static final int lockscreen_close_sdk_login = 2130838131;
	}
	public static final class dimen
	{
		public static final int locker_guide_toast_tv_height = 2131427639;
		public static final int locker_guider_width = 2131427648;
		public static final int lock_number_text_size = 2131427625;
		public static final int activity_horizontal_margin = 2131427364;
		public static final int password_setting_guide = 2131427685;
		public static final int locker_guider_threshold = 2131427647;
		public static final int locker_fling_to_unlock_distance = 2131427638;
		public static final int locker_container_with_action_padding_bottom = 2131427636;
		public static final int locker_guider_point_size = 2131427643;
		public static final int locker_container_bottom_mask_height = 2131427628;
		public static final int password_unmatched = 2131427687;
		public static final int locker_guider_diff = 2131427640;
		public static final int locker_container_padding_horizontal = 2131427632;
		public static final int locker_container_datetime_setting_container_padding_vertical = 2131427630;
		public static final int locker_container_summary_padding_bottom = 2131427633;
		public static final int lock_number_bottom_text_size = 2131427624;
		public static final int title_bar_height = 2131427739;
		public static final int locker_guider_text_baseline = 2131427644;
		public static final int lock_permission_guide_pic_height = 2131427626;
		public static final int locker_container_datetime_setting_container_margin_bottom = 2131427629;
		public static final int activity_vertical_margin = 2131427436;
		public static final int locker_container_summary_padding_top = 2131427634;
		public static final int locker_guider_text_margin_left = 2131427645;
		public static final int locker_container_title_container_padding_vertical = 2131427635;
		public static final int locker_container_bottom_layout_padding_top = 2131427627;
		public static final int locker_guider_text_size = 2131427646;
		public static final int locker_container_divider_height = 2131427631;
		public static final int password_textsize = 2131427686;
		public static final int locker_guider_line_width = 2131427642;
		public static final int locker_guider_height = 2131427641;
		public static final int locker_container_with_action_padding_top = 2131427637;
	}
	public static final class color
	{
		public static final int locker_security_clear_color = 2131624469;
		public static final int lockscreen_mian8 = 2131624483;
		public static final int lockscreen_mian5 = 2131624480;
		public static final int colorAccent = 2131624191;
		public static final int colorPrimary = 2131624192;
		public static final int locker_container_summary_text_color = 2131624464;
		public static final int lockscreen_zi6 = 2131624493;
		public static final int lockscreen_zi7 = 2131624494;
		public static final int locker_security_hybrid_hint_color = 2131624471;
		public static final int transparent_lockscreen = 2131624842;
		public static final int lockscreen_mian7 = 2131624482;
		public static final int lockscreen_mian6 = 2131624481;
		public static final int lockscreen_mian1 = 2131624472;
		public static final int lockscreen_xian3 = 2131624487;
		public static final int lockscreen_xian1 = 2131624485;
		public static final int locker_like_and_dislike_bg_divider = 2131624467;
		public static final int lockscreen_mian2 = 2131624477;
		public static final int lockscreen_xian2 = 2131624486;
		public static final int locker_container_title_text_color = 2131624466;
		public static final int lockscreen_mian4 = 2131624479;
		public static final int image_loading_bg = 2131624407;
		public static final int lockscreen_mian3 = 2131624478;
		public static final int lockscreen_zi3 = 2131624490;
		public static final int white = 2131624877;
		public static final int locker_container_date_text_color = 2131624462;
		public static final int lock_pic_line_error = 2131624455;
		public static final int lock_pic_line_press = 2131624456;
		public static final int locker_container_mask_bg = 2131624463;
		public static final int lockscreen_zi5 = 2131624492;
		public static final int locker_container_time_text_color = 2131624465;
		public static final int lock_pic_point_press = 2131624459;
		public static final int locker_container_bottom_divider_bg = 2131624461;
		public static final int black = 2131624172;
		public static final int colorPrimaryDark = 2131624193;
		public static final int locker_container_author_text_color = 2131624460;
		public static final int lock_pic_point_normal = 2131624458;
		public static final int lock_pic_point_error = 2131624457;
		public static final int lockscreen_mian12 = 2131624475;
		public static final int lockscreen_zi1 = 2131624488;
		public static final int lockscreen_zi2 = 2131624489;
		public static final int lockscreen_mian11 = 2131624474;
		public static final int lockscreen_mian10 = 2131624473;
		public static final int lockscreen_zi4 = 2131624491;
		public static final int lockscreen_mian13 = 2131624476;
		public static final int lockscreen_mian9 = 2131624484;
		public static final int locker_like_and_dislike_bg_solid = 2131624468;
		public static final int locker_security_emergency_color = 2131624470;
	}
	public static final class attr
	{
		public static final int riv_mutate_background = 2130772392;
		public static final int ms_switchPadding = 2130772312;
		public static final int riv_border_width = 2130772390;
		public static final int ms_track = 2130772310;
		public static final int round_height = 2130772384;
		public static final int riv_border_color = 2130772391;
		public static final int riv_tile_mode_y = 2130772396;
		public static final int riv_corner_radius_bottom_left = 2130772388;
		public static final int riv_oval = 2130772393;
		public static final int riv_corner_radius_bottom_right = 2130772389;
		public static final int riv_corner_radius_top_left = 2130772386;
		public static final int ms_switchMinWidth = 2130772311;
		public static final int riv_corner_radius = 2130772385;
		public static final int ms_thumb = 2130772309;
		public static final int riv_tile_mode_x = 2130772395;
		public static final int riv_tile_mode = 2130772394;
		public static final int round_width = 2130772383;
		public static final int change = 2130772376;
		public static final int ratio_width = 2130772375;
		public static final int riv_corner_radius_top_right = 2130772387;
		public static final int ratio_height = 2130772374;
	}
}
