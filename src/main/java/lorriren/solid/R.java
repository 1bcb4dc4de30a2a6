package lorriren.solid;

public final class R {

  public static final class style {

    public static final int Animation_GrowBottom = 2131493050;
    public static final int Animation_GrowCenter = 2131493051;
    public static final int Animation_GrowCenter_Non_Exit = 2131493052;
  }

  public static final class string {

    public static final int just_now = 2131296840;
    public static final int minutes_ago = 2131296912;
    public static final int hours_ago = 2131296799;
    public static final int app_name = 2131296353;
  }

  public static final class anim {

    public static final int grow_from_center_enter = 2131034139;
    public static final int grow_from_center_exit = 2131034140;
    public static final int grow_from_bottom_exit = 2131034138;
    public static final int grow_from_bottom_enter = 2131034137;
  }

  public static final class attr {

    public static final int progressIndeterminate = 2130772340;
    public static final int barColor = 2130772341;
    public static final int rimColor = 2130772342;
    public static final int rimWidth = 2130772343;
    public static final int spinSpeed = 2130772344;
    public static final int barSpinCycleTime = 2130772345;
    public static final int circleRadius = 2130772346;
    public static final int fillRadius = 2130772347;
    public static final int barWidth = 2130772348;
    public static final int widthProportion = 2130772349;
    public static final int heightProportion = 2130772350;
    public static final int useWidthProportion = 2130772351;
    public static final int spanCount = 2130772380;
    public static final int layoutManager = 2130772379;
    public static final int stackFromEnd = 2130772382;
    public static final int reverseLayout = 2130772381;
    public static final int add_padding_to_make_square = 2130772212;
    public static final int padding_color = 2130772211;
    public static final int donut_progress = 2130772225;
    public static final int donut_max = 2130772226;
    public static final int donut_unfinished_color = 2130772227;
    public static final int donut_finished_color = 2130772228;
    public static final int donut_stroke_width = 2130772229;
    public static final int donut_finished_stroke_width = 2130772230;
    public static final int donut_unfinished_stroke_width = 2130772231;
    public static final int donut_background_color = 2130772232;
    public static final int donut_circle_starting_degree = 2130772233;
    public static final int tintColor = 2130772292;
    public static final int duration = 2130772420;
    public static final int stroke_width = 2130772421;
    public static final int color_tick = 2130772422;
    public static final int color_checked = 2130772423;
    public static final int color_unchecked = 2130772424;
    public static final int color_unchecked_stroke = 2130772425;
  }

  public static final class color {

    public static final int video_controller_bg = 2131624867;
    public static final int rippelColor = 2131624569;
  }

  public static final class dimen {

    public static final int media_controller_view_height = 2131427662;
    public static final int media_controller_bottom_margin = 2131427655;
    public static final int media_controller_text_size = 2131427660;
    public static final int media_controller_seekbar_width = 2131427659;
    public static final int media_controller_seekbar_height = 2131427658;
    public static final int media_controller_button_width = 2131427657;
    public static final int media_controller_button_height = 2131427656;
    public static final int media_controller_top_margin = 2131427661;
    public static final int item_touch_helper_max_drag_scroll_per_frame = 2131427610;
    public static final int item_touch_helper_swipe_escape_max_velocity = 2131427611;
    public static final int item_touch_helper_swipe_escape_velocity = 2131427612;
  }

  public static final class id {

    public static final int toolbar = 2131755123;
    public static final int path_switcher_tag = 2131755062;
    public static final int item_touch_helper_previous_elevation = 2131755050;
  }

  public static final class styleable {

    public static final int[] IconView = new int[] {
        2130772292 };
    public static final int IconView_tintColor = 0;
    public static final int[] CropperImageView = new int[] {
        2130772211, 2130772212 };
    public static final int CropperImageView_add_padding_to_make_square = 1;
    public static final int CropperImageView_padding_color = 0;
    public static final int[] DonutProgress = new int[] {
        2130772225, 2130772226, 2130772227, 2130772228, 2130772229, 2130772230, 2130772231, 2130772232,
        2130772233 };
    public static final int DonutProgress_donut_max = 1;
    public static final int DonutProgress_donut_circle_starting_degree = 8;
    public static final int DonutProgress_donut_finished_stroke_width = 5;
    public static final int DonutProgress_donut_unfinished_stroke_width = 6;
    public static final int DonutProgress_donut_progress = 0;
    public static final int DonutProgress_donut_background_color = 7;
    public static final int DonutProgress_donut_stroke_width = 4;
    public static final int DonutProgress_donut_unfinished_color = 2;
    public static final int DonutProgress_donut_finished_color = 3;
    public static final int[] ForegroundImageView = new int[] {
        16843017 };
    public static final int ForegroundImageView_android_foreground = 0;
    public static final int[] ProgressWheel = new int[] {
        2130772340, 2130772341, 2130772342, 2130772343, 2130772344, 2130772345, 2130772346, 2130772347,
        2130772348 };
    public static final int ProgressWheel_fillRadius = 7;
    public static final int ProgressWheel_barColor = 1;
    public static final int ProgressWheel_spinSpeed = 4;
    public static final int ProgressWheel_rimWidth = 3;
    public static final int ProgressWheel_barSpinCycleTime = 5;
    public static final int ProgressWheel_circleRadius = 6;
    public static final int ProgressWheel_progressIndeterminate = 0;
    public static final int ProgressWheel_rimColor = 2;
    public static final int ProgressWheel_barWidth = 8;
    public static final int[] ProportionFrameLayout = new int[] {
        2130772349, 2130772350, 2130772351 };
    public static final int ProportionFrameLayout_widthProportion = 0;
    public static final int ProportionFrameLayout_useWidthProportion = 2;
    public static final int ProportionFrameLayout_heightProportion = 1;
    public static final int[] ProportionImageView = new int[] {
        2130772349, 2130772350, 2130772351 };
    public static final int ProportionImageView_widthProportion = 0;
    public static final int ProportionImageView_useWidthProportion = 2;
    public static final int ProportionImageView_heightProportion = 1;
    public static final int[] RecyclerView = new int[] {
        16842948, 16842993, 2130772379, 2130772380, 2130772381, 2130772382 };
    public static final int RecyclerView_stackFromEnd = 5;
    public static final int RecyclerView_reverseLayout = 4;
    public static final int RecyclerView_spanCount = 3;
    public static final int RecyclerView_layoutManager = 2;
    public static final int RecyclerView_android_orientation = 0;
    public static final int[] SmoothCheckBox = new int[] {
        2130772420, 2130772421, 2130772422, 2130772423, 2130772424, 2130772425 };
    public static final int SmoothCheckBox_stroke_width = 1;
    public static final int SmoothCheckBox_color_unchecked_stroke = 5;
    public static final int SmoothCheckBox_color_checked = 3;
    public static final int SmoothCheckBox_color_tick = 2;
    public static final int SmoothCheckBox_color_unchecked = 4;
    public static final int SmoothCheckBox_duration = 0;
  }
}
