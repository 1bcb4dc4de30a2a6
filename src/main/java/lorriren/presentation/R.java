package lorriren.presentation;

public final class R {

    public static final class anim {
        public static final int grow_from_bottom_enter = 2131034137;
        public static final int grow_from_bottom_exit = 2131034138;
        public static final int grow_from_center_enter = 2131034139;
        public static final int grow_from_center_exit = 2131034140;
    }

    public static final class array {
        public static final int group_weeks = 2131361804;
    }

    public static final class attr {
        public static final int add_padding_to_make_square = 2130772212;
        public static final int barColor = 2130772341;
        public static final int barSpinCycleTime = 2130772345;
        public static final int barWidth = 2130772348;
        public static final int circleRadius = 2130772346;
        public static final int color_checked = 2130772423;
        public static final int color_tick = 2130772422;
        public static final int color_unchecked = 2130772424;
        public static final int color_unchecked_stroke = 2130772425;
        public static final int donut_background_color = 2130772232;
        public static final int donut_circle_starting_degree = 2130772233;
        public static final int donut_finished_color = 2130772228;
        public static final int donut_finished_stroke_width = 2130772230;
        public static final int donut_max = 2130772226;
        public static final int donut_progress = 2130772225;
        public static final int donut_stroke_width = 2130772229;
        public static final int donut_unfinished_color = 2130772227;
        public static final int donut_unfinished_stroke_width = 2130772231;
        public static final int duration = 2130772420;
        public static final int fillRadius = 2130772347;
        public static final int heightProportion = 2130772350;
        public static final int layoutManager = 2130772379;
        public static final int padding_color = 2130772211;
        public static final int progressIndeterminate = 2130772340;
        public static final int reverseLayout = 2130772381;
        public static final int rimColor = 2130772342;
        public static final int rimWidth = 2130772343;
        public static final int spanCount = 2130772380;
        public static final int spinSpeed = 2130772344;
        public static final int stackFromEnd = 2130772382;
        public static final int stroke_width = 2130772421;
        public static final int tintColor = 2130772292;
        public static final int useWidthProportion = 2130772351;
        public static final int widthProportion = 2130772349;
    }

    public static final class color {
        public static final int rippelColor = 2131624569;
        public static final int video_controller_bg = 2131624867;
    }

    public static final class dimen {
        public static final int avatar_mini_font_size = 2131427451;
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131427610;
        public static final int item_touch_helper_swipe_escape_max_velocity = 2131427611;
        public static final int item_touch_helper_swipe_escape_velocity = 2131427612;
        public static final int max_width_in_stream = 2131427654;
        public static final int media_controller_bottom_margin = 2131427655;
        public static final int media_controller_button_height = 2131427656;
        public static final int media_controller_button_width = 2131427657;
        public static final int media_controller_seekbar_height = 2131427658;
        public static final int media_controller_seekbar_width = 2131427659;
        public static final int media_controller_text_size = 2131427660;
        public static final int media_controller_top_margin = 2131427661;
        public static final int media_controller_view_height = 2131427662;
        public static final int mosaic_divider = 2131427663;
        public static final int mosaic_minus_divider = 2131427664;
    }

    public static final class drawable {
        public static final int default_image = 2130837847;
        public static final int font_loading_album = 2130837936;
        public static final int media_bg = 2130838458;
    }

    public static final class id {
        public static final int item_touch_helper_previous_elevation = 2131755050;
        public static final int notification_optimizer = 2131755058;
        public static final int path_switcher_tag = 2131755062;
        public static final int title_bar = 2131755122;
        public static final int toolbar = 2131755123;
    }

    public static final class string {
        public static final int add_fail = 2131296463;
        public static final int add_success_exist_and_fail_part = 2131296468;
        public static final int add_success_exist_part = 2131296469;
        public static final int add_success_fail_part = 2131296470;
        public static final int app_name = 2131296353;
        public static final int current_month = 2131296554;
        public static final int day = 2131296556;
        public static final int day_before = 2131296557;
        public static final int day_before_yesterday = 2131296558;
        public static final int download_fail = 2131296622;
        public static final int download_start = 2131296627;
        public static final int downloading = 2131296629;
        public static final int error_add_too_large_video_to_stream = 2131296689;
        public static final int error_code_empty = 2131296691;
        public static final int error_encrypt_local_media = 2131296692;
        public static final int error_invalid_intent = 2131296693;
        public static final int error_load_dir = 2131296694;
        public static final int error_media_not_in_stream = 2131296695;
        public static final int error_media_not_uploaded = 2131296696;
        public static final int error_mobile_empty = 2131296697;
        public static final int error_mobile_length = 2131296698;
        public static final int error_mobile_malformed = 2131296699;
        public static final int error_name_empty = 2131296700;
        public static final int error_no_network = 2131296701;
        public static final int error_not_login = 2131296702;
        public static final int error_operate_your_own_media = 2131296703;
        public static final int error_password_empty = 2131296705;
        public static final int error_password_length = 2131296706;
        public static final int error_people_list_no_network = 2131296708;
        public static final int error_play_video = 2131296709;
        public static final int error_session_expired = 2131296710;
        public static final int error_system_video_player_not_found = 2131296712;
        public static final int error_upload = 2131296714;
        public static final int error_upload_media_too_large = 2131296715;
        public static final int error_upload_network_cause = 2131296716;
        public static final int error_upload_server_cause = 2131296717;
        public static final int error_upload_unknown_cause = 2131296718;
        public static final int error_video_not_exist = 2131296719;
        public static final int error_video_not_uploaded = 2131296720;
        public static final int full_time_format = 2131296779;
        public static final int general_didAdd = 2131296784;
        public static final int group_weeks_item_1 = 2131296790;
        public static final int group_weeks_item_2 = 2131296791;
        public static final int group_weeks_item_3 = 2131296792;
        public static final int group_weeks_item_4 = 2131296793;
        public static final int group_weeks_item_5 = 2131296794;
        public static final int group_weeks_item_6 = 2131296795;
        public static final int group_weeks_item_7 = 2131296796;
        public static final int hours_ago = 2131296799;
        public static final int just_now = 2131296840;
        public static final int minutes_ago = 2131296912;
        public static final int month = 2131296915;
        public static final int month_before = 2131296916;
        public static final int month_day_format = 2131296917;
        public static final int new_contact_count = 2131296921;
        public static final int optimizer_hint_title = 2131296949;
        public static final int optimizer_notification_content = 2131296950;
        public static final int optimizer_notification_title = 2131296951;
        public static final int sharing_toast_didNotShare_title = 2131297059;
        public static final int sharing_toast_didShare_title = 2131297060;
        public static final int simple_year_month_day_format = 2131297061;
        public static final int time_format = 2131297188;
        public static final int today = 2131297242;
        public static final int year = 2131297337;
        public static final int year_before = 2131297338;
        public static final int year_month_day_format = 2131297339;
        public static final int yesterday = 2131297340;
    }

    public static final class style {
        public static final int Animation_GrowBottom = 2131493050;
        public static final int Animation_GrowCenter = 2131493051;
        public static final int Animation_GrowCenter_Non_Exit = 2131493052;
    }

    public static final class styleable {
        public static final int[] CropperImageView = {2130772211, 2130772212};
        public static final int CropperImageView_add_padding_to_make_square = 1;
        public static final int CropperImageView_padding_color = 0;
        public static final int[] DonutProgress = {2130772225, 2130772226, 2130772227, 2130772228, 2130772229,
                2130772230, 2130772231, 2130772232, 2130772233};
        public static final int DonutProgress_donut_background_color = 7;
        public static final int DonutProgress_donut_circle_starting_degree = 8;
        public static final int DonutProgress_donut_finished_color = 3;
        public static final int DonutProgress_donut_finished_stroke_width = 5;
        public static final int DonutProgress_donut_max = 1;
        public static final int DonutProgress_donut_progress = 0;
        public static final int DonutProgress_donut_stroke_width = 4;
        public static final int DonutProgress_donut_unfinished_color = 2;
        public static final int DonutProgress_donut_unfinished_stroke_width = 6;
        public static final int[] ForegroundImageView = {16843017};
        public static final int ForegroundImageView_android_foreground = 0;
        public static final int[] IconView = {2130772292};
        public static final int IconView_tintColor = 0;
        public static final int[] ProgressWheel = {2130772340, 2130772341, 2130772342, 2130772343, 2130772344,
                2130772345, 2130772346, 2130772347, 2130772348};
        public static final int ProgressWheel_barColor = 1;
        public static final int ProgressWheel_barSpinCycleTime = 5;
        public static final int ProgressWheel_barWidth = 8;
        public static final int ProgressWheel_circleRadius = 6;
        public static final int ProgressWheel_fillRadius = 7;
        public static final int ProgressWheel_progressIndeterminate = 0;
        public static final int ProgressWheel_rimColor = 2;
        public static final int ProgressWheel_rimWidth = 3;
        public static final int ProgressWheel_spinSpeed = 4;
        public static final int[] ProportionFrameLayout = {2130772349, 2130772350, 2130772351};
        public static final int ProportionFrameLayout_heightProportion = 1;
        public static final int ProportionFrameLayout_useWidthProportion = 2;
        public static final int ProportionFrameLayout_widthProportion = 0;
        public static final int[] ProportionImageView = {2130772349, 2130772350, 2130772351};
        public static final int ProportionImageView_heightProportion = 1;
        public static final int ProportionImageView_useWidthProportion = 2;
        public static final int ProportionImageView_widthProportion = 0;
        public static final int[] RecyclerView = {16842948, 16842993, 2130772379, 2130772380, 2130772381, 2130772382};
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_layoutManager = 2;
        public static final int RecyclerView_reverseLayout = 4;
        public static final int RecyclerView_spanCount = 3;
        public static final int RecyclerView_stackFromEnd = 5;
        public static final int[] SmoothCheckBox = {2130772420, 2130772421, 2130772422, 2130772423, 2130772424,
                2130772425};
        public static final int SmoothCheckBox_color_checked = 3;
        public static final int SmoothCheckBox_color_tick = 2;
        public static final int SmoothCheckBox_color_unchecked = 4;
        public static final int SmoothCheckBox_color_unchecked_stroke = 5;
        public static final int SmoothCheckBox_duration = 0;
        public static final int SmoothCheckBox_stroke_width = 1;
    }
}
