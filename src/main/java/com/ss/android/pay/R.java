package com.ss.android.pay;

public final class R {

    public static final class style {
        public static final int AppBaseTheme = 2131493053;
        public static final int AppTheme = 2131493054;
        public static final int SswoActivityTheme = 2131493136;
    }

    public static final class string {
        public static final int app_name = 2131296353;
        public static final int cloudpush_app_name = 2131296535;
        public static final int error_param = 2131296704;
        public static final int error_pay = 2131296707;
        public static final int hours_ago = 2131296799;
        public static final int hwpush_cancel = 2131296806;
        public static final int hwpush_collect = 2131296807;
        public static final int hwpush_collect_tip = 2131296808;
        public static final int hwpush_collect_tip_known = 2131296809;
        public static final int hwpush_delete = 2131296810;
        public static final int hwpush_deltitle = 2131296811;
        public static final int hwpush_dialog_limit_message = 2131296812;
        public static final int hwpush_dialog_limit_ok = 2131296813;
        public static final int hwpush_dialog_limit_title = 2131296814;
        public static final int hwpush_forward = 2131296815;
        public static final int hwpush_goback = 2131296816;
        public static final int hwpush_loading_title = 2131296817;
        public static final int hwpush_msg_collect = 2131296818;
        public static final int hwpush_msg_favorites = 2131296819;
        public static final int hwpush_no_collection = 2131296820;
        public static final int hwpush_refresh = 2131296821;
        public static final int hwpush_request_provider_permission = 2131296822;
        public static final int hwpush_richmedia = 2131296823;
        public static final int hwpush_selectall = 2131296824;
        public static final int hwpush_unselectall = 2131296825;
        public static final int just_now = 2131296840;
        public static final int minutes_ago = 2131296912;
        public static final int toast_weixin_not_install = 2131297240;
    }

    public static final class plurals {
        public static final int hwpush_delete_tip = 2131820544;
        public static final int hwpush_message_hint = 2131820545;
    }

    public static final class menu {
        public static final int hwpush_collection_menu = 2131886082;
        public static final int hwpush_msg_show_menu = 2131886083;
    }

    public static final class layout {
        public static final int hwpush_buttons_layout = 2130968770;
        public static final int hwpush_collect_tip_image = 2130968771;
        public static final int hwpush_collection_item = 2130968772;
        public static final int hwpush_collection_listview = 2130968773;
        public static final int hwpush_custom_titlebar = 2130968774;
        public static final int hwpush_icons_layout = 2130968775;
        public static final int hwpush_layout2 = 2130968776;
        public static final int hwpush_layout4 = 2130968777;
        public static final int hwpush_layout7 = 2130968778;
        public static final int hwpush_layout8 = 2130968779;
        public static final int hwpush_msg_show = 2130968780;
        public static final int push_expandable_big_image_notification = 2130968910;
        public static final int push_expandable_big_text_notification = 2130968911;
        public static final int push_pure_pic_notification = 2130968912;
    }

    public static final class id {
        public static final int big_pic = 2131756028;
        public static final int hwpush_bt_delete = 2131756018;
        public static final int hwpush_collect_tip_img = 2131756006;
        public static final int hwpush_collection_list = 2131756013;
        public static final int hwpush_delCheck = 2131756008;
        public static final int hwpush_favicon = 2131756007;
        public static final int hwpush_menu_back = 2131756753;
        public static final int hwpush_menu_collect = 2131756756;
        public static final int hwpush_menu_delete = 2131756751;
        public static final int hwpush_menu_forward = 2131756754;
        public static final int hwpush_menu_refresh = 2131756755;
        public static final int hwpush_menu_selectall = 2131756752;
        public static final int hwpush_msg_show_view = 2131756030;
        public static final int hwpush_no_collection_icon = 2131756015;
        public static final int hwpush_no_collection_text = 2131756016;
        public static final int hwpush_no_collection_view = 2131756014;
        public static final int hwpush_progressbar = 2131756029;
        public static final int hwpush_selfshowmsg_content = 2131756011;
        public static final int hwpush_selfshowmsg_layout = 2131756009;
        public static final int hwpush_selfshowmsg_title = 2131756010;
        public static final int hwpush_title_bar_bottom_line = 2131756021;
        public static final int hwpush_titlebar = 2131756017;
        public static final int hwpush_txt_delitem = 2131756019;
        public static final int hwpush_txt_delnum = 2131756020;
        public static final int icon = 2131755254;
        public static final int line1 = 2131756024;
        public static final int line3 = 2131756025;
        public static final int linear_buttons = 2131756027;
        public static final int linear_icons = 2131756026;
        public static final int listview_layout = 2131756012;
        public static final int push_big_bigtext_defaultView = 2131756466;
        public static final int push_big_bigview_defaultView = 2131756467;
        public static final int push_big_defaultView = 2131756458;
        public static final int push_big_notification = 2131756461;
        public static final int push_big_notification_content = 2131756464;
        public static final int push_big_notification_date = 2131756462;
        public static final int push_big_notification_icon = 2131756459;
        public static final int push_big_notification_icon2 = 2131756460;
        public static final int push_big_notification_title = 2131756463;
        public static final int push_big_pic_default_Content = 2131756457;
        public static final int push_big_text_notification_area = 2131756465;
        public static final int push_pure_bigview_banner = 2131756469;
        public static final int push_pure_bigview_expanded = 2131756468;
        public static final int right_btn = 2131755539;
        public static final int small_btn = 2131756005;
        public static final int smallicon = 2131756022;
        public static final int status_bar_latest_event_content = 2131756023;
        public static final int text = 2131755695;
        public static final int title = 2131755255;
    }

    public static final class drawable {
        public static final int close_popup_textpage = 2130837776;
        public static final int doneicon_popup_textpage = 2130837900;
        public static final int hwpush_ab_bottom_emui = 2130837945;
        public static final int hwpush_background_emui = 2130837946;
        public static final int hwpush_ic_cancel = 2130837947;
        public static final int hwpush_ic_cancel_light = 2130837948;
        public static final int hwpush_ic_tab_cancel_blue_normal = 2130837949;
        public static final int hwpush_ic_tab_cancel_blue_pressed = 2130837950;
        public static final int hwpush_ic_tab_cancel_white_normal = 2130837951;
        public static final int hwpush_ic_tab_cancel_white_pressed = 2130837952;
        public static final int hwpush_ic_toolbar_advance = 2130837953;
        public static final int hwpush_ic_toolbar_all_blue_disabled = 2130837954;
        public static final int hwpush_ic_toolbar_all_blue_normal = 2130837955;
        public static final int hwpush_ic_toolbar_all_blue_pressed = 2130837956;
        public static final int hwpush_ic_toolbar_back = 2130837957;
        public static final int hwpush_ic_toolbar_back_disabled = 2130837958;
        public static final int hwpush_ic_toolbar_back_normal = 2130837959;
        public static final int hwpush_ic_toolbar_back_normal_pressed = 2130837960;
        public static final int hwpush_ic_toolbar_collect = 2130837961;
        public static final int hwpush_ic_toolbar_collect_disabled = 2130837962;
        public static final int hwpush_ic_toolbar_collect_normal = 2130837963;
        public static final int hwpush_ic_toolbar_collect_normal_pressed = 2130837964;
        public static final int hwpush_ic_toolbar_delete = 2130837965;
        public static final int hwpush_ic_toolbar_delete_blue_disabled = 2130837966;
        public static final int hwpush_ic_toolbar_delete_blue_normal = 2130837967;
        public static final int hwpush_ic_toolbar_delete_blue_pressed = 2130837968;
        public static final int hwpush_ic_toolbar_forward_disabled = 2130837969;
        public static final int hwpush_ic_toolbar_forward_normal = 2130837970;
        public static final int hwpush_ic_toolbar_forward_normal_pressed = 2130837971;
        public static final int hwpush_ic_toolbar_multiple = 2130837972;
        public static final int hwpush_ic_toolbar_multiple1 = 2130837973;
        public static final int hwpush_ic_toolbar_refresh = 2130837974;
        public static final int hwpush_ic_toolbar_refresh_blue_disabled = 2130837975;
        public static final int hwpush_ic_toolbar_refresh_blue_normal = 2130837976;
        public static final int hwpush_ic_toolbar_refresh_blue_pressed = 2130837977;
        public static final int hwpush_ic_toolbar_remove_blue_disabled = 2130837978;
        public static final int hwpush_ic_toolbar_remove_blue_pressed = 2130837979;
        public static final int hwpush_ic_toolbar_removel_blue_normal = 2130837980;
        public static final int hwpush_list_activated_emui = 2130837981;
        public static final int hwpush_main_icon = 2130837982;
        public static final int hwpush_no_collection = 2130837983;
        public static final int hwpush_pic_ab_number = 2130837984;
        public static final int hwpush_pic_ab_number_light = 2130837985;
        public static final int hwpush_progress = 2130837986;
        public static final int status_icon = 2130838373;
        public static final int status_icon_l = 2130838374;
    }

    public static final class color {
        public static final int hwpush_60_black_color = 2131624395;
        public static final int hwpush_bgcolor = 2131624396;
        public static final int hwpush_bgcolor_gray = 2131624397;
        public static final int hwpush_black = 2131624398;
        public static final int hwpush_black_color = 2131624399;
        public static final int hwpush_bt_txt_nor = 2131624400;
        public static final int hwpush_ffffff = 2131624401;
        public static final int hwpush_select_color = 2131624402;
        public static final int hwpush_text_color_history_url = 2131624403;
        public static final int hwpush_text_color_snapshot_title = 2131624404;
        public static final int hwpush_tip_color = 2131624405;
        public static final int hwpush_white = 2131624406;
    }
}
