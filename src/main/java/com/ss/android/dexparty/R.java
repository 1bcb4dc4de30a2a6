package com.ss.android.dexparty;

/**
 * Auto generated, do not touch.
 *
 */
public final class R {

  public static final class style {

    public static final int AppBaseTheme = 0x7f0c00bd;
    public static final int AppTheme = 0x7f0c00be;
    public static final int SswoActivityTheme = 0x7f0c0110;
  }

  public static final class string {

    public static final int app_name = 0x7f090061;

    public static final int hours_ago = 0x7f09021f;
    public static final int hwpush_cancel = 0x7f090226;
    public static final int hwpush_collect = 0x7f090227;
    public static final int hwpush_collect_tip = 0x7f090228;
    public static final int hwpush_collect_tip_known = 0x7f090229;
    public static final int hwpush_delete = 0x7f09022a;
    public static final int hwpush_deltitle = 0x7f09022b;
    public static final int hwpush_dialog_limit_message = 0x7f09022c;
    public static final int hwpush_dialog_limit_ok = 0x7f09022d;
    public static final int hwpush_dialog_limit_title = 0x7f09022e;
    public static final int hwpush_forward = 0x7f09022f;
    public static final int hwpush_goback = 0x7f090230;
    public static final int hwpush_loading_title = 0x7f090231;
    public static final int hwpush_msg_collect = 0x7f090232;
    public static final int hwpush_no_collection = 0x7f090234;
    public static final int hwpush_refresh = 0x7f090235;
    public static final int hwpush_request_provider_permission = 0x7f090236;
    public static final int hwpush_richmedia = 0x7f090237;
    public static final int hwpush_selectall = 0x7f090238;
    public static final int hwpush_unselectall = 0x7f090239;
    public static final int just_now = 0x7f090248;

    public static final int minutes_ago = 0x7f090290;
    public static final int cloudpush_app_name = 0x7f090117;

    public static final int hwpush_msg_favorites = 0x7f090233;
  }

  public static final class plurals {
    public static final int hwpush_delete_tip = 0x7f110000;
    public static final int hwpush_message_hint = 0x7f110001;
  }

  public static final class menu {
    public static final int hwpush_collection_menu = 0x7f120002;
    public static final int hwpush_msg_show_menu = 0x7f120003;
  }

  public static final class layout {
    public static final int hwpush_buttons_layout = 0x7f0400c2;
    public static final int hwpush_collect_tip_image = 0x7f0400c3;
    public static final int hwpush_collection_item = 0x7f0400c4;
    public static final int hwpush_collection_listview = 0x7f0400c5;
    public static final int hwpush_custom_titlebar = 0x7f0400c6;
    public static final int hwpush_icons_layout = 0x7f0400c7;
    public static final int hwpush_layout2 = 0x7f0400c8;
    public static final int hwpush_layout4 = 0x7f0400c9;
    public static final int hwpush_layout7 = 0x7f0400ca;
    public static final int hwpush_layout8 = 0x7f0400cb;

    public static final int hwpush_msg_show = 0x7f0400cc;

    public static final int push_expandable_big_image_notification = 0x7f04014e;
    public static final int push_expandable_big_text_notification = 0x7f04014f;

    public static final int push_pure_pic_notification = 0x7f040150;
  }

  public static final class id {
    public static final int big_pic = 0x7f1003fc;

    public static final int hwpush_bt_delete = 0x7f1003f2;

    public static final int hwpush_collect_tip_img = 0x7f1003e6;

    public static final int hwpush_collection_list = 0x7f1003ed;

    public static final int hwpush_delCheck = 0x7f1003e8;

    public static final int hwpush_favicon = 0x7f1003e7;
    /**
     * 消息体
     */

    public static final int hwpush_msg_show_view = 0x7f1003fe;
    /**
     * 进度条
     */

    public static final int hwpush_progressbar = 0x7f1003fd;

    public static final int hwpush_no_collection_icon = 0x7f1003ef;

    public static final int hwpush_no_collection_text = 0x7f1003f0;

    public static final int hwpush_no_collection_view = 0x7f1003ee;
    /**
     * Layout
     */

    public static final int hwpush_selfshowmsg_layout = 0x7f1003e9;

    public static final int hwpush_selfshowmsg_title = 0x7f1003ea;

    public static final int hwpush_selfshowmsg_content = 0x7f1003eb;

    public static final int hwpush_titlebar = 0x7f1003f1;

    public static final int hwpush_txt_delitem = 0x7f1003f3;

    public static final int hwpush_txt_delnum = 0x7f1003f4;

    public static final int hwpush_title_bar_bottom_line = 0x7f1003f5;

    public static final int small_btn = 0x7f1003e5;

    public static final int icon = 0x7f1000f6;
    public static final int title = 0x7f1000f7;

    public static final int line1 = 0x7f1003f8;
    public static final int line3 = 0x7f1003f9;
    public static final int linear_icons = 0x7f1003fa;
    public static final int linear_buttons = 0x7f1003fb;

    public static final int listview_layout = 0x7f1003ec;
    public static final int push_big_bigtext_defaultView = 0x7f1005b2;
    public static final int push_big_bigview_defaultView = 0x7f1005b3;
    public static final int push_big_defaultView = 0x7f1005aa;

    public static final int push_big_notification = 0x7f1005ad;
    public static final int push_big_notification_content = 0x7f1005b0;
    public static final int push_big_notification_date = 0x7f1005ae;
    public static final int push_big_notification_icon = 0x7f1005ab;
    public static final int push_big_notification_icon2 = 0x7f1005ac;
    public static final int push_big_notification_title = 0x7f1005af;

    public static final int push_big_pic_default_Content = 0x7f1005a9;
    public static final int push_big_text_notification_area = 0x7f1005b1;
    public static final int push_pure_bigview_banner = 0x7f1005b5;

    public static final int push_pure_bigview_expanded = 0x7f1005b4;
    public static final int right_btn = 0x7f100213;
    public static final int smallicon = 0x7f1003f6;
    public static final int status_bar_latest_event_content = 0x7f1003f7;

    public static final int text = 0x7f1002af;

    public static final int hwpush_menu_delete = 0x7f1006cf;
    public static final int hwpush_menu_selectall = 0x7f1006d0;
    public static final int hwpush_menu_back = 0x7f1006d1;
    public static final int hwpush_menu_forward = 0x7f1006d2;
    public static final int hwpush_menu_refresh = 0x7f1006d3;
    public static final int hwpush_menu_collect = 0x7f1006d4;
  }

  public static final class drawable {

    public static final int hwpush_ab_bottom_emui = 0x7f0201b9;
    public static final int hwpush_background_emui = 0x7f0201ba;
    public static final int hwpush_ic_cancel = 0x7f0201bb;
    public static final int hwpush_ic_cancel_light = 0x7f0201bc;

    public static final int hwpush_ic_tab_cancel_blue_normal = 0x7f0201bd;
    public static final int hwpush_ic_tab_cancel_blue_pressed = 0x7f0201be;
    public static final int hwpush_ic_tab_cancel_white_normal = 0x7f0201bf;
    public static final int hwpush_ic_tab_cancel_white_pressed = 0x7f0201c0;
    public static final int hwpush_ic_toolbar_advance = 0x7f0201c1;
    public static final int hwpush_ic_toolbar_all_blue_disabled = 0x7f0201c2;
    public static final int hwpush_ic_toolbar_all_blue_normal = 0x7f0201c3;
    public static final int hwpush_ic_toolbar_all_blue_pressed = 0x7f0201c4;
    public static final int hwpush_ic_toolbar_back = 0x7f0201c5;
    public static final int hwpush_ic_toolbar_back_disabled = 0x7f0201c6;
    public static final int hwpush_ic_toolbar_back_normal = 0x7f0201c7;
    public static final int hwpush_ic_toolbar_back_normal_pressed = 0x7f0201c8;
    public static final int hwpush_ic_toolbar_collect = 0x7f0201c9;
    public static final int hwpush_ic_toolbar_collect_disabled = 0x7f0201ca;
    public static final int hwpush_ic_toolbar_collect_normal = 0x7f0201cb;
    public static final int hwpush_ic_toolbar_collect_normal_pressed = 0x7f0201cc;
    public static final int hwpush_ic_toolbar_delete = 0x7f0201cd;
    public static final int hwpush_ic_toolbar_delete_blue_disabled = 0x7f0201ce;
    public static final int hwpush_ic_toolbar_delete_blue_normal = 0x7f0201cf;
    public static final int hwpush_ic_toolbar_delete_blue_pressed = 0x7f0201d0;

    public static final int hwpush_ic_toolbar_forward_disabled = 0x7f0201d1;
    public static final int hwpush_ic_toolbar_forward_normal = 0x7f0201d2;
    public static final int hwpush_ic_toolbar_forward_normal_pressed = 0x7f0201d3;
    public static final int hwpush_ic_toolbar_multiple = 0x7f0201d4;
    public static final int hwpush_ic_toolbar_multiple1 = 0x7f0201d5;
    public static final int hwpush_ic_toolbar_refresh = 0x7f0201d6;
    public static final int hwpush_ic_toolbar_refresh_blue_disabled = 0x7f0201d7;
    public static final int hwpush_ic_toolbar_refresh_blue_normal = 0x7f0201d8;
    public static final int hwpush_ic_toolbar_refresh_blue_pressed = 0x7f0201d9;
    public static final int hwpush_ic_toolbar_remove_blue_disabled = 0x7f0201da;
    public static final int hwpush_ic_toolbar_remove_blue_pressed = 0x7f0201db;
    public static final int hwpush_ic_toolbar_removel_blue_normal = 0x7f0201dc;
    public static final int hwpush_list_activated_emui = 0x7f0201dd;
    public static final int hwpush_main_icon = 0x7f0201de;
    public static final int hwpush_no_collection = 0x7f0201df;

    public static final int hwpush_pic_ab_number = 0x7f0201e0;
    public static final int hwpush_pic_ab_number_light = 0x7f0201e1;
    public static final int hwpush_progress = 0x7f0201e2;
    public static final int status_icon = 0x7f020365;
    public static final int status_icon_l = 0x7f020366;
  }

  public static final class color {
    public static final int hwpush_60_black_color = 0x7f0e01cb;

    public static final int hwpush_bgcolor = 0x7f0e01cc;
    public static final int hwpush_bgcolor_gray = 0x7f0e01cd;
    public static final int hwpush_black = 0x7f0e01ce;
    public static final int hwpush_black_color = 0x7f0e01cf;
    public static final int hwpush_bt_txt_nor = 0x7f0e01d0;
    public static final int hwpush_ffffff = 0x7f0e01d1;
    public static final int hwpush_select_color = 0x7f0e01d2;

    public static final int hwpush_text_color_history_url = 0x7f0e01d3;
    public static final int hwpush_text_color_snapshot_title = 0x7f0e01d4;
    public static final int hwpush_tip_color = 0x7f0e01d5;
    public static final int hwpush_white = 0x7f0e01d6;
  }
}
