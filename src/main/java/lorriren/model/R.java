package lorriren.model;

public final class R {
    public static final class anim {
        public static final int grow_from_bottom_enter = 0x7f050019;
        public static final int grow_from_bottom_exit = 0x7f05001a;
        public static final int grow_from_center_enter = 0x7f05001b;
        public static final int grow_from_center_exit = 0x7f05001c;
    }
    public static final class attr {
        public static final int add_padding_to_make_square = 0x7f0100f4;
        public static final int barColor = 0x7f010175;
        public static final int barSpinCycleTime = 0x7f010179;
        public static final int barWidth = 0x7f01017c;
        public static final int circleRadius = 0x7f01017a;
        public static final int color_checked = 0x7f0101c7;
        public static final int color_tick = 0x7f0101c6;
        public static final int color_unchecked = 0x7f0101c8;
        public static final int color_unchecked_stroke = 0x7f0101c9;
        public static final int donut_background_color = 0x7f010108;
        public static final int donut_circle_starting_degree = 0x7f010109;
        public static final int donut_finished_color = 0x7f010104;
        public static final int donut_finished_stroke_width = 0x7f010106;
        public static final int donut_max = 0x7f010102;
        public static final int donut_progress = 0x7f010101;
        public static final int donut_stroke_width = 0x7f010105;
        public static final int donut_unfinished_color = 0x7f010103;
        public static final int donut_unfinished_stroke_width = 0x7f010107;
        public static final int duration = 0x7f0101c4;
        public static final int fillRadius = 0x7f01017b;
        public static final int heightProportion = 0x7f01017e;
        public static final int layoutManager = 0x7f01019b;
        public static final int padding_color = 0x7f0100f3;
        public static final int progressIndeterminate = 0x7f010174;
        public static final int reverseLayout = 0x7f01019d;
        public static final int rimColor = 0x7f010176;
        public static final int rimWidth = 0x7f010177;
        public static final int spanCount = 0x7f01019c;
        public static final int spinSpeed = 0x7f010178;
        public static final int stackFromEnd = 0x7f01019e;
        public static final int stroke_width = 0x7f0101c5;
        public static final int tintColor = 0x7f010144;
        public static final int useWidthProportion = 0x7f01017f;
        public static final int widthProportion = 0x7f01017d;
    }
    public static final class color {
        public static final int rippelColor = 0x7f0e0279;
        public static final int video_controller_bg = 0x7f0e03a3;
    }
    public static final class dimen {
        public static final int item_touch_helper_max_drag_scroll_per_frame = 0x7f0b011a;
        public static final int item_touch_helper_swipe_escape_max_velocity = 0x7f0b011b;
        public static final int item_touch_helper_swipe_escape_velocity = 0x7f0b011c;
        public static final int media_controller_bottom_margin = 0x7f0b0147;
        public static final int media_controller_button_height = 0x7f0b0148;
        public static final int media_controller_button_width = 0x7f0b0149;
        public static final int media_controller_seekbar_height = 0x7f0b014a;
        public static final int media_controller_seekbar_width = 0x7f0b014b;
        public static final int media_controller_text_size = 0x7f0b014c;
        public static final int media_controller_top_margin = 0x7f0b014d;
        public static final int media_controller_view_height = 0x7f0b014e;
    }
    public static final class id {
        public static final int item_touch_helper_previous_elevation = 0x7f10002a;
        public static final int path_switcher_tag = 0x7f100036;
        public static final int toolbar = 0x7f100073;
    }
    public static final class string {
        public static final int app_name = 0x7f090061;
        public static final int hours_ago = 0x7f09021f;
        public static final int just_now = 0x7f090248;
        public static final int minutes_ago = 0x7f090290;
    }
    public static final class style {
        public static final int Animation_GrowBottom = 0x7f0c00ba;
        public static final int Animation_GrowCenter = 0x7f0c00bb;
        public static final int Animation_GrowCenter_Non_Exit = 0x7f0c00bc;
    }
    public static final class styleable {
        public static final int[] CropperImageView = { 0x7f0100f3, 0x7f0100f4 };
        public static final int CropperImageView_add_padding_to_make_square = 1;
        public static final int CropperImageView_padding_color = 0;
        public static final int[] DonutProgress = { 0x7f010101, 0x7f010102, 0x7f010103, 0x7f010104, 0x7f010105, 0x7f010106, 0x7f010107, 0x7f010108, 0x7f010109 };
        public static final int DonutProgress_donut_background_color = 7;
        public static final int DonutProgress_donut_circle_starting_degree = 8;
        public static final int DonutProgress_donut_finished_color = 3;
        public static final int DonutProgress_donut_finished_stroke_width = 5;
        public static final int DonutProgress_donut_max = 1;
        public static final int DonutProgress_donut_progress = 0;
        public static final int[] ForegroundImageView = { 0x1010109 };
        public static final int ForegroundImageView_android_foreground = 0;
        public static final int DonutProgress_donut_stroke_width = 4;
        public static final int DonutProgress_donut_unfinished_color = 2;
        public static final int DonutProgress_donut_unfinished_stroke_width = 6;
        public static final int[] IconView = { 0x7f010144 };
        public static final int IconView_tintColor = 0;
        public static final int[] ProgressWheel = { 0x7f010174, 0x7f010175, 0x7f010176, 0x7f010177, 0x7f010178, 0x7f010179, 0x7f01017a, 0x7f01017b, 0x7f01017c };
        public static final int ProgressWheel_barColor = 1;
        public static final int ProgressWheel_barSpinCycleTime = 5;
        public static final int ProgressWheel_barWidth = 8;
        public static final int ProgressWheel_circleRadius = 6;
        public static final int ProgressWheel_fillRadius = 7;
        public static final int ProgressWheel_progressIndeterminate = 0;
        public static final int ProgressWheel_rimColor = 2;
        public static final int ProgressWheel_rimWidth = 3;
        public static final int ProgressWheel_spinSpeed = 4;
        public static final int[] ProportionFrameLayout = { 0x7f01017d, 0x7f01017e, 0x7f01017f };
        public static final int ProportionFrameLayout_heightProportion = 1;
        public static final int ProportionFrameLayout_useWidthProportion = 2;
        public static final int ProportionFrameLayout_widthProportion = 0;
        public static final int[] ProportionImageView = { 0x7f01017d, 0x7f01017e, 0x7f01017f };
        public static final int ProportionImageView_heightProportion = 1;
        public static final int ProportionImageView_useWidthProportion = 2;
        public static final int ProportionImageView_widthProportion = 0;
        public static final int[] RecyclerView = { 0x10100c4, 0x10100f1, 0x7f01019b, 0x7f01019c, 0x7f01019d, 0x7f01019e };
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_layoutManager = 2;
        public static final int RecyclerView_reverseLayout = 4;
        public static final int RecyclerView_spanCount = 3;
        public static final int RecyclerView_stackFromEnd = 5;
        public static final int[] SmoothCheckBox = { 0x7f0101c4, 0x7f0101c5, 0x7f0101c6, 0x7f0101c7, 0x7f0101c8, 0x7f0101c9 };
        public static final int SmoothCheckBox_color_checked = 3;
        public static final int SmoothCheckBox_color_tick = 2;
        public static final int SmoothCheckBox_color_unchecked = 4;
        public static final int SmoothCheckBox_color_unchecked_stroke = 5;
        public static final int SmoothCheckBox_duration = 0;
        public static final int SmoothCheckBox_stroke_width = 1;
    }
}
