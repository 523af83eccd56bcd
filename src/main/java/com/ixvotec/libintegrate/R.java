package com.ixvotec.libintegrate;

public final class R {
    public static final class attr {
        public static final int freezesAnimation = 0x7f0400b3;
        public static final int gifSource = 0x7f0400b5;
        public static final int height_aspect = 0x7f0400b9;
        public static final int isOpaque = 0x7f0400cb;
        public static final int width_aspect = 0x7f040171;
    }

    public static final class color {
        public static final int colorAccent = 0x7f06002b;
        public static final int colorPrimary = 0x7f06002c;
        public static final int colorPrimaryDark = 0x7f06002d;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f07004a;
        public static final int activity_vertical_margin = 0x7f07004b;
    }

    public static final class drawable {
        public static final int ad_close = 0x7f08005a;
        public static final int ad_tag = 0x7f08005b;
        public static final int ads_by_cm = 0x7f08005c;
        public static final int allover = 0x7f08005d;
        public static final int btn_blue_n = 0x7f080061;
        public static final int btn_blue_p = 0x7f080062;
        public static final int btn_blue_request = 0x7f080063;
        public static final int cm_vast_close = 0x7f080064;
        public static final int cm_vast_ico_renew = 0x7f080065;
        public static final int cm_vast_pic_star = 0x7f080066;
        public static final int cmad_btn_calltoaction_bg = 0x7f080067;
        public static final int cmad_btn_calltoaction_bg_blue = 0x7f080068;
        public static final int cmad_video_cm_tag = 0x7f080069;
        public static final int com_ixvotec_btn_play = 0x7f080076;
        public static final int com_ixvotec_btn_yellow = 0x7f080077;
        public static final int com_ixvotec_message_tag_bule_loading = 0x7f080078;
        public static final int com_ixvotec_message_tag_lc_button_w = 0x7f080079;
        public static final int com_ixvotec_message_tag_lc_button_w_pressed = 0x7f08007a;
        public static final int com_ixvotec_message_tag_lc_button_w_selector = 0x7f08007b;
        public static final int com_ixvotec_message_tag_no_net = 0x7f08007c;
        public static final int com_ixvotec_message_tag_no_show = 0x7f08007d;
        public static final int com_ixvotec_message_tag_no_wifi = 0x7f08007e;
        public static final int com_ixvotec_message_tag_success = 0x7f08007f;
        public static final int com_ixvotec_tag_bule_loading = 0x7f080080;
        public static final int com_ixvotec_tag_failure = 0x7f080081;
        public static final int com_ixvotec_tag_loading_circle_big = 0x7f080082;
        public static final int com_ixvotec_tag_loading_circle_radar = 0x7f080083;
        public static final int com_ixvotec_tag_loading_circle_small = 0x7f080084;
        public static final int com_ixvotec_tag_success = 0x7f080085;
        public static final int com_ixvotec_tag_tips_bg = 0x7f080086;
        public static final int download_arrow = 0x7f0800b2;
        public static final int google_play = 0x7f0800b3;
        public static final int left_round = 0x7f0800bb;
        public static final int load_more_arrow_icon = 0x7f0800bc;
        public static final int message_tag_tips_bg = 0x7f0800be;
        public static final int rectangle = 0x7f0800d8;
        public static final int reply_custom_message_edit_background = 0x7f0800d9;
        public static final int right_above_round = 0x7f0800da;
        public static final int right_round = 0x7f0800db;
        public static final int vast_fullview_close = 0x7f0800de;
        public static final int vast_install = 0x7f0800df;
        public static final int vast_progress_style = 0x7f0800e0;
        public static final int vast_volume_off = 0x7f0800e1;
        public static final int vast_volume_on = 0x7f0800e2;
        public static final int vast_watchagain = 0x7f0800e3;
    }

    public static final class id {
        public static final int ad_bg_image = 0x7f09001a;
        public static final int ad_tag = 0x7f09001b;
        public static final int bg_layout = 0x7f090028;
        public static final int btn_calltoaction = 0x7f09002d;
        public static final int btn_choose_network = 0x7f09002e;
        public static final int btn_open_wifi = 0x7f09002f;
        public static final int btn_play = 0x7f090030;
        public static final int btn_retry = 0x7f090031;
        public static final int close_btn = 0x7f09003d;
        public static final int full_screen_root_view = 0x7f090067;
        public static final int full_screen_video_container = 0x7f090068;
        public static final int iv_close = 0x7f090076;
        public static final int iv_cover_image = 0x7f090077;
        public static final int iv_icon = 0x7f090078;
        public static final int iv_replay = 0x7f090079;
        public static final int learn_more_landscape = 0x7f09007c;
        public static final int learn_more_portrait = 0x7f09007d;
        public static final int loading_cicle = 0x7f090085;
        public static final int loading_layout = 0x7f090086;
        public static final int loading_tv = 0x7f090087;
        public static final int loading_view = 0x7f090088;
        public static final int msg_toast_image = 0x7f090091;
        public static final int msg_toast_text = 0x7f090092;
        public static final int no_net_icon = 0x7f090098;
        public static final int no_net_layout = 0x7f090099;
        public static final int root_view = 0x7f0900b7;
        public static final int tips_layout = 0x7f0900e9;
        public static final int try_btn = 0x7f0900f5;
        public static final int try_btn2 = 0x7f0900f6;
        public static final int try_parent = 0x7f0900f7;
        public static final int tv_download_num = 0x7f0900f8;
        public static final int tv_no_net = 0x7f0900f9;
        public static final int tv_title = 0x7f0900fa;
        public static final int vast_ads_cm = 0x7f090100;
        public static final int vast_img_close_landscape = 0x7f090101;
        public static final int vast_img_close_portrait = 0x7f090102;
        public static final int vast_img_volume_landscape = 0x7f090103;
        public static final int vast_img_volume_portrait = 0x7f090104;
        public static final int vast_pic_star = 0x7f090105;
        public static final int vast_video_view_container = 0x7f090106;
        public static final int video_full_screen = 0x7f090107;
        public static final int video_full_screen_progress = 0x7f090108;
        public static final int video_image = 0x7f090109;
        public static final int viewflipper_layout = 0x7f09010b;
        public static final int waiting_progress = 0x7f09010d;
        public static final int webview = 0x7f09010e;
    }

    public static final class layout {
        public static final int activity_insert_screen = 0x7f0b001b;
        public static final int activity_open_screen = 0x7f0b001c;
        public static final int ixvotec_activity_incentive_video = 0x7f0b001d;
        public static final int ixvotec_activity_open_screen_video = 0x7f0b001e;
        public static final int ixvotec_activity_open_screen_video_land = 0x7f0b001f;
        public static final int ixvotec_activity_video_detail = 0x7f0b0020;
        public static final int ixvotec_activity_video_detail_land = 0x7f0b0021;
        public static final int ixvotec_activity_video_detail_unityads_style = 0x7f0b0022;
        public static final int ixvotec_activity_video_detail_vungle_style = 0x7f0b0023;
        public static final int com_ixvotec_function_web_layout = 0x7f0b0027;
        public static final int com_ixvotec_message_loading_activity = 0x7f0b0028;
        public static final int com_ixvotec_message_tag_ad_loading_view = 0x7f0b0029;
        public static final int com_ixvotec_message_tag_loading_view = 0x7f0b002a;
        public static final int com_ixvotec_message_tag_network_viewflip_layout = 0x7f0b002b;
        public static final int com_ixvotec_message_tag_no_net_choose_wifi_layout = 0x7f0b002c;
        public static final int com_ixvotec_message_tag_no_net_to_open_wifi_layout = 0x7f0b002d;
        public static final int com_ixvotec_message_tag_no_net_to_retry_layout = 0x7f0b002e;
        public static final int com_ixvotec_tag_ad_loading_view = 0x7f0b002f;
    }

    public static final class string {
        public static final int app_name = 0x7f0d0022;
        public static final int learn_more_text = 0x7f0d0059;
        public static final int message_tag_failed = 0x7f0d005a;
        public static final int message_tag_loading = 0x7f0d005b;
        public static final int message_tag_luck_skip_ad = 0x7f0d005c;
        public static final int message_tag_success = 0x7f0d005d;
        public static final int message_tag_title_name = 0x7f0d005e;
        public static final int message_tag_webview_no_net_content = 0x7f0d005f;
        public static final int message_tag_webview_no_net_open_wifi = 0x7f0d0060;
        public static final int message_tag_webview_no_net_try_again = 0x7f0d0061;
        public static final int message_tag_webview_no_net_wifi_no_connect = 0x7f0d0062;
        public static final int message_tag_webview_no_network_choose_network = 0x7f0d0063;
        public static final int message_tag_webview_no_network_connect = 0x7f0d0064;
        public static final int vast_model_title = 0x7f0d0093;
        public static final int vast_wifi_text = 0x7f0d0094;
    }

    public static final class style {
        public static final int innerpush_theme = 0x7f0e01ab;
        public static final int video_load_more_btn_style = 0x7f0e01ad;
    }

    public static final class styleable {
        public static final int[] DynamicImageView = {0x7f0400b9, 0x7f040171};
        public static final int DynamicImageView_height_aspect = 0x00000000;
        public static final int DynamicImageView_width_aspect = 0x00000001;
        public static final int[] GifTextureView = {0x7f0400b5, 0x7f0400cb};
        public static final int GifTextureView_gifSource = 0x00000000;
        public static final int GifTextureView_isOpaque = 0x00000001;
        public static final int[] GifView = {0x7f0400b3};
        public static final int GifView_freezesAnimation = 0x00000000;
    }

}
