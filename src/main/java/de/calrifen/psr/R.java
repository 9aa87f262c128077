package de.calrifen.psr;

public final class R {
    public static final class array {
        public static final int formfield_types = 0x7f0b0000;
    }
    public static final class attr {
        public static final int alp_button_bar_button_style=0x7f010015;

        public static final int alp_button_bar_style=0x7f010014;

        public static final int alp_drawable_btn_code_lock_default_holo=0x7f01000f;

        public static final int alp_drawable_btn_code_lock_touched_holo=0x7f010010;

        public static final int alp_drawable_indicator_code_lock_point_area_default_holo=0x7f010011;

        public static final int alp_theme_dialog=0x7f010016;

        public static final int alp_color_pattern_path=0x7f01000e;

        public static final int aosp_drawable_indicator_code_lock_point_area_double=0x7f010013;

        public static final int aosp_drawable_indicator_code_lock_point_area_normal=0x7f010012;

        public static final int cameraBearing=0x7f010001;

        public static final int cameraTargetLat=0x7f010002;

        public static final int cameraTargetLng=0x7f010003;

        public static final int cameraTilt=0x7f010004;

        public static final int cameraZoom=0x7f010005;

        public static final int mapType=0x7f010000;

        public static final int uiCompass=0x7f010006;

        public static final int uiRotateGestures=0x7f010007;

        public static final int uiScrollGestures=0x7f010008;

        public static final int uiTiltGestures=0x7f010009;

        public static final int uiZoomControls=0x7f01000a;

        public static final int uiZoomGestures=0x7f01000b;

        public static final int useViewLifecycle=0x7f01000c;

        public static final int zOrderOnTop=0x7f01000d;
    }
    public static final class bool {

        public static final int alp_is_large_screen=0x7f090000;

        public static final int alp_pkey_display_stealth_mode_default=0x7f090002;

        public static final int alp_pkey_sys_auto_save_pattern_default=0x7f090001;

        public static final int is_xlarge=0x7f090003;
    }
    public static final class color {
        public static final int actionbar_background_color_blue = 0x7f050014;
        public static final int actionbar_icon_pressed = 0x7f050018;
        public static final int actionbar_splitbackground_color = 0x7f050015;
        public static final int actionbar_tab_color = 0x7f050016;
        public static final int actionbar_tab_line = 0x7f050017;
        public static final int alp_pattern_path_dark = 0x7f05000b;
        public static final int alp_pattern_path_light = 0x7f05000a;
        public static final int browser_fieldbar = 0x7f050012;
        public static final int browser_fieldbar_selected = 0x7f050013;
        public static final int common_action_bar_splitter = 0x7f050009;
        public static final int common_signin_btn_dark_text_default = 0x7f050000;
        public static final int common_signin_btn_dark_text_disabled = 0x7f050002;
        public static final int common_signin_btn_dark_text_focused = 0x7f050003;
        public static final int common_signin_btn_dark_text_pressed = 0x7f050001;
        public static final int common_signin_btn_default_background = 0x7f050008;
        public static final int common_signin_btn_light_text_default = 0x7f050004;
        public static final int common_signin_btn_light_text_disabled = 0x7f050006;
        public static final int common_signin_btn_light_text_focused = 0x7f050007;
        public static final int common_signin_btn_light_text_pressed = 0x7f050005;
        public static final int common_signin_btn_text_dark = 0x7f05001d;
        public static final int common_signin_btn_text_light = 0x7f05001e;
        public static final int data_list_divider = 0x7f050010;
        public static final int lockscreen_background_midblack = 0x7f05000f;
        public static final int quickaccess = 0x7f050019;
        public static final int quickaccess_background = 0x7f05001b;
        public static final int quickaccess_border = 0x7f05001c;
        public static final int quickaccess_warning = 0x7f05001a;
        public static final int repositoryselection_tablet_listborder = 0x7f050011;
        public static final int text_gray = 0x7f05000d;
        public static final int text_icsblue = 0x7f05000e;
        public static final int warning_red = 0x7f05000c;
    }
    public static final class dimen {
        public static final int alp_dialog_height_large = 0x7f070008;
        public static final int alp_dialog_height_large_base = 0x7f070002;
        public static final int alp_dialog_height_large_land_base = 0x7f070004;
        public static final int alp_dialog_height_xlarge_land_base = 0x7f070006;
        public static final int alp_dialog_width_large = 0x7f070009;
        public static final int alp_dialog_width_large_base = 0x7f070003;
        public static final int alp_dialog_width_large_land_base = 0x7f070005;
        public static final int alp_dialog_width_xlarge_land_base = 0x7f070007;
        public static final int alp_lockpatternview_size = 0x7f070000;
        public static final int alp_separator_size = 0x7f070001;
    }
    public static final class drawable {
        public static final int actionbar_itembackground = 0x7f020000;
        public static final int actionbar_tabview = 0x7f020001;
        public static final int ad_tab_selected = 0x7f020002;
        public static final int ad_tab_selected_pressed = 0x7f020003;
        public static final int ad_tab_unselected = 0x7f020004;
        public static final int alp_btn_code_lock_default_holo_dark = 0x7f020005;
        public static final int alp_btn_code_lock_default_holo_light = 0x7f020006;
        public static final int alp_btn_code_lock_touched_holo_dark = 0x7f020007;
        public static final int alp_btn_code_lock_touched_holo_light = 0x7f020008;
        public static final int alp_indicator_code_lock_point_area_default_holo_dark = 0x7f020009;
        public static final int alp_indicator_code_lock_point_area_default_holo_light = 0x7f02000a;
        public static final int aosp_background_holo_dark = 0x7f02000b;
        public static final int aosp_background_holo_light = 0x7f02000c;
        public static final int aosp_dialog_full_holo_dark = 0x7f02000d;
        public static final int aosp_dialog_full_holo_light = 0x7f02000e;
        public static final int aosp_indicator_code_lock_drag_direction_green_up = 0x7f02000f;
        public static final int aosp_indicator_code_lock_drag_direction_red_up = 0x7f020010;
        public static final int aosp_indicator_code_lock_point_area_blue_holo = 0x7f020011;
        public static final int aosp_indicator_code_lock_point_area_green_2_holo = 0x7f020012;
        public static final int aosp_indicator_code_lock_point_area_green_holo = 0x7f020013;
        public static final int aosp_indicator_code_lock_point_area_red_holo = 0x7f020014;
        public static final int bg_gradient_base = 0x7f020015;
        public static final int border = 0x7f020016;
        public static final int border_quickaccess = 0x7f020017;
        public static final int button = 0x7f020018;
        public static final int button_border = 0x7f020019;
        public static final int button_border_left = 0x7f02001a;
        public static final int button_border_left_selected = 0x7f02001b;
        public static final int button_border_right = 0x7f02001c;
        public static final int button_border_right_selected = 0x7f02001d;
        public static final int button_left = 0x7f02001e;
        public static final int button_left_selected = 0x7f02001f;
        public static final int button_numpad = 0x7f020020;
        public static final int button_right = 0x7f020021;
        public static final int button_right_selected = 0x7f020022;
        public static final int button_selection = 0x7f020023;
        public static final int button_transparent = 0x7f020024;
        public static final int common_signin_btn_icon_dark = 0x7f020025;
        public static final int common_signin_btn_icon_disabled_dark = 0x7f020026;
        public static final int common_signin_btn_icon_disabled_focus_dark = 0x7f020027;
        public static final int common_signin_btn_icon_disabled_focus_light = 0x7f020028;
        public static final int common_signin_btn_icon_disabled_light = 0x7f020029;
        public static final int common_signin_btn_icon_focus_dark = 0x7f02002a;
        public static final int common_signin_btn_icon_focus_light = 0x7f02002b;
        public static final int common_signin_btn_icon_light = 0x7f02002c;
        public static final int common_signin_btn_icon_normal_dark = 0x7f02002d;
        public static final int common_signin_btn_icon_normal_light = 0x7f02002e;
        public static final int common_signin_btn_icon_pressed_dark = 0x7f02002f;
        public static final int common_signin_btn_icon_pressed_light = 0x7f020030;
        public static final int common_signin_btn_text_dark = 0x7f020031;
        public static final int common_signin_btn_text_disabled_dark = 0x7f020032;
        public static final int common_signin_btn_text_disabled_focus_dark = 0x7f020033;
        public static final int common_signin_btn_text_disabled_focus_light = 0x7f020034;
        public static final int common_signin_btn_text_disabled_light = 0x7f020035;
        public static final int common_signin_btn_text_focus_dark = 0x7f020036;
        public static final int common_signin_btn_text_focus_light = 0x7f020037;
        public static final int common_signin_btn_text_light = 0x7f020038;
        public static final int common_signin_btn_text_normal_dark = 0x7f020039;
        public static final int common_signin_btn_text_normal_light = 0x7f02003a;
        public static final int common_signin_btn_text_pressed_dark = 0x7f02003b;
        public static final int common_signin_btn_text_pressed_light = 0x7f02003c;
        public static final int dot_off = 0x7f02003d;
        public static final int dot_on = 0x7f02003e;
        public static final int dot_on2 = 0x7f02003f;
        public static final int dot_on3 = 0x7f020040;
        public static final int ic_allpasswords_light = 0x7f020041;
        public static final int ic_content_add_light = 0x7f020042;
        public static final int ic_content_backspace = 0x7f020043;
        public static final int ic_content_discard = 0x7f020044;
        public static final int ic_content_discard_light = 0x7f020045;
        public static final int ic_content_edit_light = 0x7f020046;
        public static final int ic_content_remove = 0x7f020047;
        public static final int ic_content_remove_light = 0x7f020048;
        public static final int ic_content_remove_red = 0x7f020049;
        public static final int ic_content_undo = 0x7f02004a;
        public static final int ic_content_website = 0x7f02004b;
        public static final int ic_database = 0x7f02004c;
        public static final int ic_fav_list = 0x7f02004d;
        public static final int ic_favorite_light = 0x7f02004e;
        public static final int ic_favorite_tab = 0x7f02004f;
        public static final int ic_folder = 0x7f020050;
        public static final int ic_folder_detail = 0x7f020051;
        public static final int ic_form = 0x7f020052;
        public static final int ic_form_detail = 0x7f020053;
        public static final int ic_information = 0x7f020054;
        public static final int ic_launcher = 0x7f020055;
        public static final int ic_menuoverflow = 0x7f020056;
        public static final int ic_nav_accept = 0x7f020057;
        public static final int ic_nav_accept_light = 0x7f020058;
        public static final int ic_nav_back_light = 0x7f020059;
        public static final int ic_nav_cancel = 0x7f02005a;
        public static final int ic_nav_cancel_light = 0x7f02005b;
        public static final int ic_nav_forward_light = 0x7f02005c;
        public static final int ic_nav_last = 0x7f02005d;
        public static final int ic_nav_next = 0x7f02005e;
        public static final int ic_nav_next_light = 0x7f02005f;
        public static final int ic_nav_prev = 0x7f020060;
        public static final int ic_nav_prev_light = 0x7f020061;
        public static final int ic_nofavorite = 0x7f020062;
        public static final int ic_overflow = 0x7f020063;
        public static final int ic_password_detail = 0x7f020064;
        public static final int ic_password_generate = 0x7f020065;
        public static final int ic_password_light = 0x7f020066;
        public static final int ic_refresh = 0x7f020067;
        public static final int ic_refresh_light = 0x7f020068;
        public static final int ic_search = 0x7f020069;
        public static final int ic_search_light = 0x7f02006a;
        public static final int ic_send = 0x7f02006b;
        public static final int ic_web = 0x7f02006c;
        public static final int ic_web_light = 0x7f02006d;
        public static final int img_airpass = 0x7f02006e;
        public static final int img_airpass_check = 0x7f02006f;
        public static final int img_coupon = 0x7f020070;
        public static final int img_data_bookmarks = 0x7f020071;
        public static final int img_data_favorites = 0x7f020072;
        public static final int img_data_passwords = 0x7f020073;
        public static final int img_drive_backup = 0x7f020074;
        public static final int img_drive_restore = 0x7f020075;
        public static final int img_drive_sync = 0x7f020076;
        public static final int img_dropbox_backup = 0x7f020077;
        public static final int img_dropbox_restore = 0x7f020078;
        public static final int img_dropbox_sync = 0x7f020079;
        public static final int img_formular_info = 0x7f02007a;
        public static final int img_login_pin = 0x7f02007b;
        public static final int img_login_pin_land = 0x7f02007c;
        public static final int img_login_pinpwd = 0x7f02007d;
        public static final int img_login_pwd = 0x7f02007e;
        public static final int img_login_pwd_land = 0x7f02007f;
        public static final int img_pass_check = 0x7f020080;
        public static final int img_start_info = 0x7f020081;
        public static final int img_wlan_sync = 0x7f020082;
    }
    public static final class id {
        public static final int address = 0x7f0c007e;
        public static final int alp_cancel = 0x7f0c0076;
        public static final int alp_confirm = 0x7f0c0077;
        public static final int alp_footer = 0x7f0c0074;
        public static final int alp_info = 0x7f0c0073;
        public static final int alp_lock_pattern = 0x7f0c0075;
        public static final int auth_password = 0x7f0c007b;
        public static final int auth_password_title = 0x7f0c007a;
        public static final int auth_user = 0x7f0c0079;
        public static final int auth_user_title = 0x7f0c0078;
        public static final int background = 0x7f0c0067;
        public static final int bottomline = 0x7f0c00f4;
        public static final int browser = 0x7f0c0012;
        public static final int browser_field = 0x7f0c0016;
        public static final int browser_fieldbar = 0x7f0c0013;
        public static final int browser_hide = 0x7f0c0017;
        public static final int browser_navigation = 0x7f0c0018;
        public static final int browser_next = 0x7f0c0015;
        public static final int browser_prev = 0x7f0c0014;
        public static final int browser_url_bar = 0x7f0c0019;
        public static final int btn1 = 0x7f0c0025;
        public static final int btn2 = 0x7f0c0026;
        public static final int btn_delete = 0x7f0c0058;
        public static final int btn_send = 0x7f0c0059;
        public static final int button_left = 0x7f0c007c;
        public static final int button_right = 0x7f0c007d;
        public static final int cancel = 0x7f0c0096;
        public static final int cb_check_policy = 0x7f0c0041;
        public static final int cb_generate_password = 0x7f0c003f;
        public static final int coupon = 0x7f0c0066;
        public static final int data = 0x7f0c001a;
        public static final int data_detail = 0x7f0c001d;
        public static final int data_img_allpasswords = 0x7f0c001f;
        public static final int data_img_bookmarks = 0x7f0c0021;
        public static final int data_img_favorites = 0x7f0c0020;
        public static final int data_img_passwords = 0x7f0c0022;
        public static final int data_list = 0x7f0c001c;
        public static final int data_parent = 0x7f0c0086;
        public static final int data_parent_name = 0x7f0c0088;
        public static final int data_parent_prev = 0x7f0c0087;
        public static final int datalist_extraicon = 0x7f0c0085;
        public static final int datalist_header = 0x7f0c0080;
        public static final int datalist_text1 = 0x7f0c0081;
        public static final int datalist_text2 = 0x7f0c0082;
        public static final int datalist_text3 = 0x7f0c0084;
        public static final int datalist_webicon = 0x7f0c0083;
        public static final int edt_password = 0x7f0c00f9;
        public static final int field_add = 0x7f0c00a0;
        public static final int field_form = 0x7f0c00e0;
        public static final int field_name = 0x7f0c009b;
        public static final int field_spinner_items = 0x7f0c009d;
        public static final int field_title = 0x7f0c009e;
        public static final int field_type = 0x7f0c009c;
        public static final int fields = 0x7f0c009f;
        public static final int file_list = 0x7f0c006d;
        public static final int files_list = 0x7f0c0068;
        public static final int folder_form = 0x7f0c0027;
        public static final int folder_form_title = 0x7f0c002c;
        public static final int folder_name = 0x7f0c002b;
        public static final int folder_rights = 0x7f0c002a;
        public static final int folder_rights_divider = 0x7f0c0029;
        public static final int folder_rights_title = 0x7f0c0028;
        public static final int form_detail = 0x7f0c0044;
        public static final int form_fields = 0x7f0c002d;
        public static final int form_fields_add = 0x7f0c0031;
        public static final int form_fields_title = 0x7f0c0030;
        public static final int form_icon = 0x7f0c002e;
        public static final int form_list = 0x7f0c0043;
        public static final int form_name = 0x7f0c002f;
        public static final int formfield = 0x7f0c0032;
        public static final int formfield_caption = 0x7f0c0034;
        public static final int formfield_check_policy = 0x7f0c0040;
        public static final int formfield_checkbox = 0x7f0c00f5;
        public static final int formfield_default = 0x7f0c0037;
        public static final int formfield_edittext = 0x7f0c00f6;
        public static final int formfield_edittext_decimal = 0x7f0c00f7;
        public static final int formfield_edittext_number = 0x7f0c00f8;
        public static final int formfield_email = 0x7f0c003a;
        public static final int formfield_generate_password = 0x7f0c003e;
        public static final int formfield_header = 0x7f0c00fa;
        public static final int formfield_header_text = 0x7f0c00fb;
        public static final int formfield_memo = 0x7f0c00fc;
        public static final int formfield_name = 0x7f0c0035;
        public static final int formfield_password_options = 0x7f0c003c;
        public static final int formfield_password_options_title = 0x7f0c003d;
        public static final int formfield_spinner = 0x7f0c00fd;
        public static final int formfield_tel = 0x7f0c003b;
        public static final int formfield_text = 0x7f0c0038;
        public static final int formfield_title = 0x7f0c0033;
        public static final int formfield_type = 0x7f0c0036;
        public static final int formfield_url = 0x7f0c0039;
        public static final int formularfield = 0x7f0c0042;
        public static final int generated_pwd = 0x7f0c008a;
        public static final int geofav_address = 0x7f0c004a;
        public static final int geofav_bind = 0x7f0c004b;
        public static final int geofav_data = 0x7f0c0047;
        public static final int geofav_latitude = 0x7f0c0048;
        public static final int geofav_longitude = 0x7f0c0049;
        public static final int geofav_status = 0x7f0c0046;
        public static final int gradient = 0x7f0c001e;
        public static final int hashtype_code = 0x7f0c0060;
        public static final int hashtype_pattern = 0x7f0c0062;
        public static final int hashtype_pwd = 0x7f0c0061;
        public static final int header = 0x7f0c004d;
        public static final int header_bottomline = 0x7f0c00a5;
        public static final int header_changedate = 0x7f0c00a4;
        public static final int header_creationdate = 0x7f0c00a3;
        public static final int header_icon = 0x7f0c00a1;
        public static final int header_title = 0x7f0c00a2;
        public static final int help_webview = 0x7f0c004c;
        public static final int home_icon = 0x7f0c000b;
        public static final int home_text = 0x7f0c000c;
        public static final int hybrid = 0x7f0c0005;
        public static final int id_data_detail_fragment = 0x7f0c0004;
        public static final int id_dataid = 0x7f0c0003;
        public static final int id_passwordedit_btnaddfield = 0x7f0c0001;
        public static final int id_passwordedit_datalayout = 0x7f0c0000;
        public static final int id_viewholder = 0x7f0c0002;
        public static final int img_airpass = 0x7f0c000d;
        public static final int img_appicon = 0x7f0c00a6;
        public static final int img_formular = 0x7f0c0045;
        public static final int img_quickaccess_close = 0x7f0c00f1;
        public static final int info = 0x7f0c000e;
        public static final int info_image = 0x7f0c0064;
        public static final int layout1 = 0x7f0c0011;
        public static final int length = 0x7f0c008c;
        public static final int length_value = 0x7f0c008e;
        public static final int lock_pattern = 0x7f0c0054;
        public static final int lockscreen = 0x7f0c0053;
        public static final int lockscreen_footer = 0x7f0c004f;
        public static final int lockscreen_header = 0x7f0c00a8;
        public static final int lockscreen_info = 0x7f0c0052;
        public static final int lockscreen_input = 0x7f0c004e;
        public static final int lockscreen_name = 0x7f0c0051;
        public static final int log = 0x7f0c0057;
        public static final int log_activate = 0x7f0c0056;
        public static final int log_info = 0x7f0c0055;
        public static final int login_assigned = 0x7f0c00df;
        public static final int lower = 0x7f0c0094;
        public static final int mi_airpass = 0x7f0c0108;
        public static final int mi_close = 0x7f0c0103;
        public static final int mi_copyurl = 0x7f0c0102;
        public static final int mi_create = 0x7f0c0106;
        public static final int mi_database_create = 0x7f0c0118;
        public static final int mi_database_delete = 0x7f0c0117;
        public static final int mi_delete = 0x7f0c0116;
        public static final int mi_discard = 0x7f0c010f;
        public static final int mi_display_folder = 0x7f0c0107;
        public static final int mi_edit = 0x7f0c0111;
        public static final int mi_execute_entry = 0x7f0c0101;
        public static final int mi_favorite = 0x7f0c0112;
        public static final int mi_fieldbar = 0x7f0c0100;
        public static final int mi_folder_delete = 0x7f0c010b;
        public static final int mi_folder_edit = 0x7f0c010c;
        public static final int mi_formular_add = 0x7f0c0110;
        public static final int mi_formular_discard = 0x7f0c010e;
        public static final int mi_formular_edit = 0x7f0c010d;
        public static final int mi_geofav = 0x7f0c0113;
        public static final int mi_help = 0x7f0c0119;
        public static final int mi_logout = 0x7f0c010a;
        public static final int mi_maximize = 0x7f0c0104;
        public static final int mi_navback = 0x7f0c00fe;
        public static final int mi_navforward = 0x7f0c00ff;
        public static final int mi_quickaccess = 0x7f0c0114;
        public static final int mi_refresh = 0x7f0c011a;
        public static final int mi_remove_assignments = 0x7f0c0115;
        public static final int mi_search = 0x7f0c0105;
        public static final int mi_settings = 0x7f0c0109;
        public static final int none = 0x7f0c0006;
        public static final int normal = 0x7f0c0007;
        public static final int number = 0x7f0c0092;
        public static final int numpad = 0x7f0c0050;
        public static final int numpad0 = 0x7f0c00c8;
        public static final int numpad0_text1 = 0x7f0c00c9;
        public static final int numpad0_text2 = 0x7f0c00ca;
        public static final int numpad1 = 0x7f0c00aa;
        public static final int numpad1_text1 = 0x7f0c00ab;
        public static final int numpad1_text2 = 0x7f0c00ac;
        public static final int numpad2 = 0x7f0c00ad;
        public static final int numpad2_text1 = 0x7f0c00ae;
        public static final int numpad2_text2 = 0x7f0c00af;
        public static final int numpad3 = 0x7f0c00b0;
        public static final int numpad3_text1 = 0x7f0c00b1;
        public static final int numpad3_text2 = 0x7f0c00b2;
        public static final int numpad4 = 0x7f0c00b4;
        public static final int numpad4_text1 = 0x7f0c00b5;
        public static final int numpad4_text2 = 0x7f0c00b6;
        public static final int numpad5 = 0x7f0c00b7;
        public static final int numpad5_text1 = 0x7f0c00b8;
        public static final int numpad5_text2 = 0x7f0c00b9;
        public static final int numpad6 = 0x7f0c00ba;
        public static final int numpad6_text1 = 0x7f0c00bb;
        public static final int numpad6_text2 = 0x7f0c00bc;
        public static final int numpad7 = 0x7f0c00be;
        public static final int numpad7_text1 = 0x7f0c00bf;
        public static final int numpad7_text2 = 0x7f0c00c0;
        public static final int numpad8 = 0x7f0c00c1;
        public static final int numpad8_text1 = 0x7f0c00c2;
        public static final int numpad8_text2 = 0x7f0c00c3;
        public static final int numpad9 = 0x7f0c00c4;
        public static final int numpad9_text1 = 0x7f0c00c5;
        public static final int numpad9_text2 = 0x7f0c00c6;
        public static final int numpadDel = 0x7f0c00cb;
        public static final int numpadDel_image = 0x7f0c00cc;
        public static final int numpad_row1 = 0x7f0c00a9;
        public static final int numpad_row2 = 0x7f0c00b3;
        public static final int numpad_row3 = 0x7f0c00bd;
        public static final int numpad_row4 = 0x7f0c00c7;
        public static final int ok = 0x7f0c0097;
        public static final int output = 0x7f0c0023;
        public static final int pager = 0x7f0c001b;
        public static final int password_checkbox = 0x7f0c00d8;
        public static final int password_comment = 0x7f0c00cf;
        public static final int password_comment_divider = 0x7f0c00ce;
        public static final int password_comment_title = 0x7f0c00cd;
        public static final int password_content = 0x7f0c00d6;
        public static final int password_edit = 0x7f0c005b;
        public static final int password_field_add = 0x7f0c00e4;
        public static final int password_field_name = 0x7f0c00e1;
        public static final int password_folder = 0x7f0c00d2;
        public static final int password_folder_divider = 0x7f0c00d1;
        public static final int password_folder_title = 0x7f0c00d0;
        public static final int password_footer = 0x7f0c00e3;
        public static final int password_gradient = 0x7f0c00dc;
        public static final int password_header = 0x7f0c00d9;
        public static final int password_header_line = 0x7f0c00da;
        public static final int password_name = 0x7f0c00db;
        public static final int password_rights = 0x7f0c00d5;
        public static final int password_rights_divider = 0x7f0c00d4;
        public static final int password_rights_title = 0x7f0c00d3;
        public static final int password_strength = 0x7f0c00de;
        public static final int password_strength_start = 0x7f0c00dd;
        public static final int password_value = 0x7f0c00d7;
        public static final int password_view = 0x7f0c00e2;
        public static final int points = 0x7f0c008f;
        public static final int points_value = 0x7f0c0091;
        public static final int quickaccess_fields = 0x7f0c00f3;
        public static final int renew = 0x7f0c0010;
        public static final int repository = 0x7f0c00e5;
        public static final int repository_errorlogin = 0x7f0c00e8;
        public static final int repository_hashtype = 0x7f0c005f;
        public static final int repository_hashtype_info = 0x7f0c005e;
        public static final int repository_lastopened = 0x7f0c00e7;
        public static final int repository_lastopened_title = 0x7f0c00e6;
        public static final int repository_name = 0x7f0c005d;
        public static final int repository_name_title = 0x7f0c005c;
        public static final int repository_selection = 0x7f0c0063;
        public static final int repository_settings = 0x7f0c0065;
        public static final int reset = 0x7f0c009a;
        public static final int result = 0x7f0c0099;
        public static final int satellite = 0x7f0c0008;
        public static final int sb_length = 0x7f0c008d;
        public static final int sb_points = 0x7f0c0090;
        public static final int search = 0x7f0c0089;
        public static final int settings_category = 0x7f0c00e9;
        public static final int settings_category_divider = 0x7f0c00ea;
        public static final int settings_checkbox = 0x7f0c00ee;
        public static final int settings_list_divider = 0x7f0c00ed;
        public static final int settings_name = 0x7f0c00eb;
        public static final int settings_value = 0x7f0c00ec;
        public static final int special = 0x7f0c0093;
        public static final int start = 0x7f0c0069;
        public static final int statement = 0x7f0c0098;
        public static final int strength = 0x7f0c008b;
        public static final int sv_password_edit = 0x7f0c005a;
        public static final int sv_quickaccess = 0x7f0c00f2;
        public static final int sync_device_ip = 0x7f0c006f;
        public static final int sync_file = 0x7f0c006c;
        public static final int sync_info = 0x7f0c006b;
        public static final int sync_ip = 0x7f0c006e;
        public static final int sync_last = 0x7f0c006a;
        public static final int sync_port = 0x7f0c0070;
        public static final int sync_start = 0x7f0c0072;
        public static final int sync_wifi_disabled = 0x7f0c0071;
        public static final int terrain = 0x7f0c0009;
        public static final int tv_address = 0x7f0c007f;
        public static final int tv_appname = 0x7f0c00a7;
        public static final int tv_quickaccess_closetime = 0x7f0c00f0;
        public static final int tv_quickaccess_title = 0x7f0c00ef;
        public static final int txt = 0x7f0c0024;
        public static final int upper = 0x7f0c0095;
        public static final int url = 0x7f0c000f;
        public static final int url_bar = 0x7f0c000a;
    }
    public static final class integer {
        public static final int alp_lib_version_code=0x7f080000;

        public static final int alp_pkey_display_max_retry_default=0x7f080002;

        public static final int alp_pkey_display_min_wired_dots_default=0x7f080001;
    }
    public static final class layout {
        public static final int actionbar_browser_addressbar=0x7f030000;

        public static final int actionbar_homebutton=0x7f030001;

        public static final int activity_airpass=0x7f030002;

        public static final int activity_browser=0x7f030003;

        public static final int activity_data=0x7f030004;

        public static final int activity_dev=0x7f030005;

        public static final int activity_folder=0x7f030006;

        public static final int activity_folderedit=0x7f030007;

        public static final int activity_formular=0x7f030008;

        public static final int activity_formularedit=0x7f030009;

        public static final int activity_formularfield=0x7f03000a;

        public static final int activity_formularselection=0x7f03000b;

        public static final int activity_geofav=0x7f03000c;

        public static final int activity_help=0x7f03000d;

        public static final int activity_lockscreen_code=0x7f03000e;

        public static final int activity_lockscreen_password=0x7f03000f;

        public static final int activity_lockscreen_pattern=0x7f030010;

        public static final int activity_log=0x7f030011;

        public static final int activity_passwordedit=0x7f030012;

        public static final int activity_repository_creation=0x7f030013;

        public static final int activity_repository_selection=0x7f030014;

        public static final int activity_repository_settings=0x7f030015;

        public static final int activity_sync_drive=0x7f030016;

        public static final int activity_sync_dropbox=0x7f030017;

        public static final int activity_sync_file=0x7f030018;

        public static final int activity_sync_files=0x7f030019;

        public static final int activity_sync_wlan=0x7f03001a;

        public static final int alp_lock_pattern_activity=0x7f03001b;

        public static final int alp_lock_pattern_activity_land=0x7f03001c;

        public static final int alp_lock_pattern_view=0x7f03001d;

        public static final int browser_authentication_dialog=0x7f03001e;

        public static final int data_geofav=0x7f03001f;

        public static final int data_header=0x7f030020;

        public static final int data_item=0x7f030021;

        public static final int data_item_web=0x7f030022;

        public static final int data_parent=0x7f030023;

        public static final int data_search=0x7f030024;

        public static final int dialog_passwordgenerator=0x7f030025;

        public static final int dialog_sql=0x7f030026;

        public static final int formular_listitem=0x7f030027;

        public static final int formularedit_listitem=0x7f030028;

        public static final int formularfield_spinnerlist=0x7f030029;

        public static final int formularselection_header=0x7f03002a;

        public static final int header=0x7f03002b;

        public static final int listitem_app=0x7f03002c;

        public static final int lockscreen_header=0x7f03002d;

        public static final int lockscreen_numpad=0x7f03002e;

        public static final int password_footer=0x7f03002f;

        public static final int password_listitem=0x7f030030;

        public static final int passwordedit_addfield_listitem=0x7f030031;

        public static final int passwordedit_content=0x7f030032;

        public static final int passwordedit_footer=0x7f030033;

        public static final int repository_selection_listitem=0x7f030034;

        public static final int searchview=0x7f030035;

        public static final int settings_category=0x7f030036;

        public static final int settings_listitem=0x7f030037;

        public static final int settings_listitem_checkbox=0x7f030038;

        public static final int simple_listitem=0x7f030039;

        public static final int window_quickaccess=0x7f03003a;
    }
    public static final class menu {
        public static final int browser_optionsmenu=0x7f0d0000;

        public static final int datalist_optionsmenu=0x7f0d0001;

        public static final int folder_optionsmenu=0x7f0d0002;

        public static final int formular_optionsmenu=0x7f0d0003;

        public static final int formularfield_optionsmenu=0x7f0d0004;

        public static final int formularselection_optionsmenu=0x7f0d0005;

        public static final int password_optionsmenu=0x7f0d0006;

        public static final int passwordedit_optionsmenu=0x7f0d0007;

        public static final int repository_selection_contextmenu=0x7f0d0008;

        public static final int repository_selection_optionsmenu=0x7f0d0009;

        public static final int sync_restore_contextmenu=0x7f0d000a;

        public static final int sync_restore_optionsmenu=0x7f0d000b;
    }
    public static final class string {
        public static final int airpass=0x7f0600ef;
        public static final int airpass_comments=0x7f0600fa;
        public static final int airpass_created=0x7f0600f9;
        public static final int airpass_detailtablecol1=0x7f060100;
        public static final int airpass_detailtablecol2=0x7f060101;
        public static final int airpass_device=0x7f0600f3;
        public static final int airpass_info=0x7f0600f0;
        public static final int airpass_maintablecol1=0x7f0600fb;
        public static final int airpass_maintablecol2=0x7f0600fc;
        public static final int airpass_maintablecol3=0x7f0600fd;
        public static final int airpass_maintablecol4=0x7f0600fe;
        public static final int airpass_maintablecol5=0x7f0600ff;
        public static final int airpass_pin=0x7f0600f8;
        public static final int airpass_record_count=0x7f0600f5;
        public static final int airpass_renew=0x7f0600f1;
        public static final int airpass_searchvalue=0x7f0600f4;
        public static final int airpass_title=0x7f0600f2;
        public static final int airpass_wait=0x7f0600f6;
        public static final int airpass_wrong_password=0x7f0600f7;
        public static final int all=0x7f060034;
        public static final int alp_cmd_confirm=0x7f060022;
        public static final int alp_cmd_continue=0x7f060023;
        public static final int alp_cmd_retry=0x7f060024;
        public static final int alp_lib_name=0x7f06001a;
        public static final int alp_lib_version_name=0x7f06001b;
        public static final int alp_lockscreen_access_pattern_cell_added=0x7f060025;
        public static final int alp_lockscreen_access_pattern_cleared=0x7f060026;
        public static final int alp_lockscreen_access_pattern_detected=0x7f060027;
        public static final int alp_lockscreen_access_pattern_start=0x7f060028;
        public static final int alp_msg_connect_4dots=0x7f060029;
        public static final int alp_msg_draw_an_unlock_pattern=0x7f06002a;
        public static final int alp_msg_draw_pattern_to_unlock=0x7f06002b;
        public static final int alp_msg_pattern_recorded=0x7f06002c;
        public static final int alp_msg_redraw_pattern_to_confirm=0x7f06002d;
        public static final int alp_msg_release_finger_when_done=0x7f06002e;
        public static final int alp_msg_try_again=0x7f06002f;
        public static final int alp_msg_your_new_unlock_pattern=0x7f060030;
        public static final int alp_pkey_display_max_retry=0x7f060021;
        public static final int alp_pkey_display_min_wired_dots=0x7f060020;
        public static final int alp_pkey_display_stealth_mode=0x7f06001f;
        public static final int alp_pkey_sys_auto_save_pattern=0x7f06001d;
        public static final int alp_pkey_sys_encrypter_class=0x7f06001e;
        public static final int alp_pkey_sys_pattern=0x7f06001c;
        public static final int alp_pmsg_connect_x_dots=0x7f060031;
        public static final int app_name=0x7f060032;
        public static final int app_version_name=0x7f060033;
        public static final int auth_client_needs_enabling_title=0x7f060010;
        public static final int auth_client_needs_installation_title=0x7f060011;
        public static final int auth_client_needs_update_title=0x7f060012;
        public static final int auth_client_play_services_err_notification_msg=0x7f060013;
        public static final int auth_client_requested_by_msg=0x7f060014;
        public static final int auth_client_using_bad_version_title=0x7f06000f;
        public static final int back=0x7f060041;
        public static final int browser_auth_required=0x7f0600ed;
        public static final int browser_fieldbar_hide=0x7f0600ec;
        public static final int browser_fieldbar_show=0x7f0600eb;
        public static final int browser_insert_field=0x7f0600ee;
        public static final int browser_search_hint=0x7f0600ea;
        public static final int cancel=0x7f060039;
        public static final int caption=0x7f060047;
        public static final int changedate=0x7f060050;
        public static final int close=0x7f06003f;
        public static final int comments=0x7f060048;
        public static final int common_google_play_services_enable_button=0x7f060006;
        public static final int common_google_play_services_enable_text=0x7f060005;
        public static final int common_google_play_services_enable_title=0x7f060004;
        public static final int common_google_play_services_install_button=0x7f060003;
        public static final int common_google_play_services_install_text_phone=0x7f060001;
        public static final int common_google_play_services_install_text_tablet=0x7f060002;
        public static final int common_google_play_services_install_title=0x7f060000;
        public static final int common_google_play_services_unknown_issue=0x7f060009;
        public static final int common_google_play_services_unsupported_text=0x7f06000b;
        public static final int common_google_play_services_unsupported_title=0x7f06000a;
        public static final int common_google_play_services_update_button=0x7f06000c;
        public static final int common_google_play_services_update_text=0x7f060008;
        public static final int common_google_play_services_update_title=0x7f060007;
        public static final int common_signin_button_text=0x7f06000d;
        public static final int common_signin_button_text_long=0x7f06000e;
        public static final int confirm=0x7f060038;
        public static final int contentdescription_background=0x7f06007b;
        public static final int contentdescription_coupon=0x7f060081;
        public static final int contentdescription_database=0x7f06007c;
        public static final int contentdescription_fieldbar=0x7f06007f;
        public static final int contentdescription_forward=0x7f06007e;
        public static final int contentdescription_gradient=0x7f060079;
        public static final int contentdescription_hide=0x7f060080;
        public static final int contentdescription_icon=0x7f06007a;
        public static final int contentdescription_previous=0x7f06007d;
        public static final int creationdate=0x7f06004f;
        public static final int data_allpasswords_empty=0x7f0600ad;
        public static final int data_bookmarks_empty=0x7f0600ac;
        public static final int data_creation=0x7f0600af;
        public static final int data_creation_folder=0x7f0600b1;
        public static final int data_creation_password=0x7f0600b0;
        public static final int data_disconnect=0x7f0600ab;
        public static final int data_disconnect_title=0x7f0600aa;
        public static final int data_folder_selection_title=0x7f0600b2;
        public static final int data_parent=0x7f0600ae;
        public static final int database=0x7f060045;
        public static final int dateformat=0x7f060082;
        public static final int dateformat_date=0x7f060083;
        public static final int dateformat_datetime=0x7f060084;
        public static final int dev=0x7f060042;
        public static final int dev_button1=0x7f060044;
        public static final int dev_output=0x7f060043;
        public static final int email=0x7f06004d;
        public static final int field_add=0x7f060059;
        public static final int folder=0x7f060051;
        public static final int folder_creditcard_title=0x7f0601b0;
        public static final int folder_customercard_title=0x7f0601b2;
        public static final int folder_data=0x7f0600c9;
        public static final int folder_delete=0x7f0600cb;
        public static final int folder_delete_title=0x7f0600ca;
        public static final int folder_mobilepassword_title=0x7f0601af;
        public static final int folder_new=0x7f0600c7;
        public static final int folder_pin_title=0x7f0601b1;
        public static final int folder_select=0x7f0600c8;
        public static final int form=0x7f060052;
        public static final int form_creditcard_desc=0x7f06018f;
        public static final int form_creditcard_title=0x7f06018e;
        public static final int form_customercard_desc=0x7f0601a3;
        public static final int form_customercard_title=0x7f0601a2;
        public static final int form_delete=0x7f0600cf;
        public static final int form_delete_title=0x7f0600ce;
        public static final int form_empty=0x7f0600cd;
        public static final int form_information=0x7f0600d0;
        public static final int form_management=0x7f0600cc;
        public static final int form_mobilepassword_desc=0x7f060185;
        public static final int form_mobilepassword_title=0x7f060184;
        public static final int form_pin_desc=0x7f06019d;
        public static final int form_pin_title=0x7f06019c;
        public static final int formfield=0x7f060057;
        public static final int formfield_check_policy=0x7f0600d9;
        public static final int formfield_checkbox=0x7f0600e3;
        public static final int formfield_content=0x7f0600d5;
        public static final int formfield_creditcard_name=0x7f060190;
        public static final int formfield_creditcard_name_desc=0x7f060191;
        public static final int formfield_creditcard_number=0x7f060192;
        public static final int formfield_creditcard_number_desc=0x7f060193;
        public static final int formfield_creditcard_owner=0x7f060198;
        public static final int formfield_creditcard_owner_desc=0x7f060199;
        public static final int formfield_creditcard_pin=0x7f060196;
        public static final int formfield_creditcard_pin_desc=0x7f060197;
        public static final int formfield_creditcard_securitycode=0x7f060194;
        public static final int formfield_creditcard_securitycode_desc=0x7f060195;
        public static final int formfield_creditcard_validuntil=0x7f06019a;
        public static final int formfield_creditcard_validuntil_desc=0x7f06019b;
        public static final int formfield_customercard_customerlogin=0x7f0601a8;
        public static final int formfield_customercard_name=0x7f0601a4;
        public static final int formfield_customercard_name_desc=0x7f0601a5;
        public static final int formfield_customercard_number=0x7f0601a6;
        public static final int formfield_customercard_number_desc=0x7f0601a7;
        public static final int formfield_customercard_password=0x7f0601ad;
        public static final int formfield_customercard_password_desc=0x7f0601ae;
        public static final int formfield_customercard_url=0x7f0601a9;
        public static final int formfield_customercard_url_desc=0x7f0601aa;
        public static final int formfield_customercard_username=0x7f0601ab;
        public static final int formfield_customercard_username_desc=0x7f0601ac;
        public static final int formfield_date=0x7f0600e5;
        public static final int formfield_decimal=0x7f0600e8;
        public static final int formfield_default=0x7f0600d4;
        public static final int formfield_delete=0x7f0600d2;
        public static final int formfield_delete_title=0x7f0600d1;
        public static final int formfield_description_title=0x7f060181;
        public static final int formfield_edittext=0x7f0600e1;
        public static final int formfield_generate_password=0x7f0600d8;
        public static final int formfield_header=0x7f0600e6;
        public static final int formfield_listitems=0x7f0600d6;
        public static final int formfield_memo=0x7f0600e7;
        public static final int formfield_mobilepassword_name=0x7f060186;
        public static final int formfield_mobilepassword_name_desc=0x7f060187;
        public static final int formfield_mobilepassword_password=0x7f06018a;
        public static final int formfield_mobilepassword_password_desc=0x7f06018b;
        public static final int formfield_mobilepassword_url=0x7f06018c;
        public static final int formfield_mobilepassword_url_desc=0x7f06018d;
        public static final int formfield_mobilepassword_username=0x7f060188;
        public static final int formfield_mobilepassword_username_desc=0x7f060189;
        public static final int formfield_number=0x7f0600e9;
        public static final int formfield_password_options=0x7f0600d7;
        public static final int formfield_password_title=0x7f060183;
        public static final int formfield_passwordedit=0x7f0600e2;
        public static final int formfield_pin_name=0x7f06019e;
        public static final int formfield_pin_name_desc=0x7f06019f;
        public static final int formfield_pin_pin=0x7f0601a0;
        public static final int formfield_pin_pin_desc=0x7f0601a1;
        public static final int formfield_plausibility_name_empty=0x7f0600da;
        public static final int formfield_plausibility_name_existing=0x7f0600db;
        public static final int formfield_spinner=0x7f0600e4;
        public static final int formfield_type=0x7f0600d3;
        public static final int formfield_username_title=0x7f060182;
        public static final int formfields=0x7f060058;
        public static final int geofav=0x7f06015a;
        public static final int geofav_address=0x7f06015e;
        public static final int geofav_bind=0x7f060164;
        public static final int geofav_current_position=0x7f06015c;
        public static final int geofav_gps_disabled=0x7f06015b;
        public static final int geofav_latitude=0x7f060162;
        public static final int geofav_longitude=0x7f060163;
        public static final int geofav_saved_position=0x7f06015d;
        public static final int geofav_status_found=0x7f060160;
        public static final int geofav_status_notfound=0x7f060161;
        public static final int geofav_status_search=0x7f06015f;
        public static final int geofav_unbind=0x7f060165;
        public static final int help=0x7f060172;
        public static final int help_url=0x7f060173;
        public static final int license=0x7f060174;
        public static final int license_url=0x7f060175;
        public static final int lockscreen_code_create=0x7f060097;
        public static final int lockscreen_code_error=0x7f06009a;
        public static final int lockscreen_code_error_repetition=0x7f06009b;
        public static final int lockscreen_code_insert=0x7f060099;
        public static final int lockscreen_code_repeat=0x7f060098;
        public static final int lockscreen_delete_lastdigit=0x7f0600a9;
        public static final int lockscreen_login_attempt=0x7f0600a7;
        public static final int lockscreen_login_attempt_of=0x7f0600a8;
        public static final int lockscreen_password_create=0x7f06009c;
        public static final int lockscreen_password_error=0x7f06009f;
        public static final int lockscreen_password_error_repetition=0x7f0600a0;
        public static final int lockscreen_password_insert=0x7f06009e;
        public static final int lockscreen_password_repeat=0x7f06009d;
        public static final int lockscreen_pattern_create=0x7f0600a1;
        public static final int lockscreen_pattern_error=0x7f0600a4;
        public static final int lockscreen_pattern_error_minimum=0x7f0600a6;
        public static final int lockscreen_pattern_error_repetition=0x7f0600a5;
        public static final int lockscreen_pattern_insert=0x7f0600a3;
        public static final int lockscreen_pattern_repeat=0x7f0600a2;
        public static final int log_delete=0x7f06017f;
        public static final int log_info=0x7f06017e;
        public static final int log_send=0x7f060180;
        public static final int login=0x7f06003d;
        public static final int logout=0x7f06003e;
        public static final int menu_browser_back=0x7f06006f;
        public static final int menu_browser_close=0x7f060075;
        public static final int menu_browser_copyurl=0x7f060074;
        public static final int menu_browser_execute_entry=0x7f060073;
        public static final int menu_browser_fieldbar=0x7f060072;
        public static final int menu_browser_forward=0x7f060070;
        public static final int menu_browser_maximize=0x7f060071;
        public static final int menu_data_airpass=0x7f060078;
        public static final int menu_data_create=0x7f060062;
        public static final int menu_data_display_folder=0x7f060063;
        public static final int menu_data_logout=0x7f060061;
        public static final int menu_data_search=0x7f06005f;
        public static final int menu_data_settings=0x7f060060;
        public static final int menu_delete=0x7f060077;
        public static final int menu_folder_delete=0x7f06006a;
        public static final int menu_folder_edit=0x7f060069;
        public static final int menu_form_delete=0x7f06006d;
        public static final int menu_form_edit=0x7f06006c;
        public static final int menu_form_new=0x7f06006b;
        public static final int menu_formfield_delete=0x7f06006e;
        public static final int menu_password_airpass=0x7f060066;
        public static final int menu_password_delete=0x7f060068;
        public static final int menu_password_delete_login=0x7f060067;
        public static final int menu_password_edit=0x7f060065;
        public static final int menu_password_favorite=0x7f060064;
        public static final int menu_refresh=0x7f060076;
        public static final int menu_repository_create=0x7f06005d;
        public static final int menu_repository_delete=0x7f06005e;
        public static final int name=0x7f060046;
        public static final int no=0x7f060036;
        public static final int notification_backkey_save_message=0x7f06008c;
        public static final int notification_backkey_save_title=0x7f06008b;
        public static final int notification_destroy_attempts_reached=0x7f060088;
        public static final int notification_destroy_date_reached=0x7f060089;
        public static final int notification_folder_unassigned=0x7f06008a;
        public static final int notification_loginattempts_message=0x7f06008d;
        public static final int notification_name_empty=0x7f060087;
        public static final int notification_name_existing=0x7f060086;
        public static final int notification_wifi_disabled=0x7f060085;
        public static final int password=0x7f060054;
        public static final int password_action_callnumber=0x7f0600be;
        public static final int password_action_choose=0x7f0600b5;
        public static final int password_action_copyclipboard=0x7f0600b6;
        public static final int password_action_copyclipboard_notification=0x7f0600b7;
        public static final int password_action_copyclipboard_notification_time=0x7f0600b8;
        public static final int password_action_hidepassword=0x7f0600ba;
        public static final int password_action_messagenumber=0x7f0600bf;
        public static final int password_action_openurl=0x7f0600bb;
        public static final int password_action_openurl_extern=0x7f0600bc;
        public static final int password_action_sendemail=0x7f0600bd;
        public static final int password_action_showpassword=0x7f0600b9;
        public static final int password_delete=0x7f0600b4;
        public static final int password_delete_title=0x7f0600b3;
        public static final int password_field_create=0x7f0600c4;
        public static final int password_field_delete=0x7f0600c6;
        public static final int password_field_delete_title=0x7f0600c5;
        public static final int password_generator=0x7f060171;
        public static final int password_plausibility_allowedchars=0x7f0600c2;
        public static final int password_plausibility_mandatory=0x7f0600c0;
        public static final int password_plausibility_mask=0x7f0600c3;
        public static final int password_plausibility_minlength=0x7f0600c1;
        public static final int passwordfield_action=0x7f0600dc;
        public static final int passwordfield_delete=0x7f0600e0;
        public static final int passwordfield_delete_content=0x7f0600dd;
        public static final int passwordfield_move_down=0x7f0600df;
        public static final int passwordfield_move_up=0x7f0600de;
        public static final int pattern=0x7f060056;
        public static final int pin=0x7f060055;
        public static final int policies_plausi_length=0x7f060167;
        public static final int policies_plausi_lowerchar=0x7f06016c;
        public static final int policies_plausi_lowpoints=0x7f060166;
        public static final int policies_plausi_missingcategory=0x7f060169;
        public static final int policies_plausi_notallowedchars=0x7f060168;
        public static final int policies_plausi_numberchar=0x7f06016a;
        public static final int policies_plausi_space=0x7f06016e;
        public static final int policies_plausi_specialchar=0x7f06016d;
        public static final int policies_plausi_upperchar=0x7f06016b;
        public static final int policy_length=0x7f06016f;
        public static final int policy_points=0x7f060170;
        public static final int quickaccess=0x7f060176;
        public static final int quickaccess_locked=0x7f060178;
        public static final int quickaccess_setting_browser=0x7f06017a;
        public static final int quickaccess_setting_browser_delay=0x7f06017b;
        public static final int quickaccess_setting_close_time=0x7f06017d;
        public static final int quickaccess_setting_size_factor=0x7f06017c;
        public static final int quickaccess_title_locked=0x7f060179;
        public static final int quickaccess_unusable=0x7f060177;
        public static final int repository_create_hashtype=0x7f060096;
        public static final int repository_create_name_title=0x7f060095;
        public static final int repository_default_policy=0x7f060092;
        public static final int repository_empty=0x7f06008f;
        public static final int repository_error_count=0x7f060091;
        public static final int repository_generate_policy=0x7f060093;
        public static final int repository_lastopened=0x7f060090;
        public static final int repository_pin_policy=0x7f060094;
        public static final int repository_selection=0x7f06008e;
        public static final int reset=0x7f06003a;
        public static final int retry=0x7f060040;
        public static final int right_delete=0x7f06005c;
        public static final int right_edit=0x7f06005b;
        public static final int right_read=0x7f06005a;
        public static final int rights=0x7f06004a;
        public static final int rta_dialog_cancel=0x7f060018;
        public static final int rta_dialog_message=0x7f060016;
        public static final int rta_dialog_no=0x7f060019;
        public static final int rta_dialog_ok=0x7f060017;
        public static final int rta_dialog_title=0x7f060015;
        public static final int save=0x7f060037;
        public static final int search=0x7f06003b;
        public static final int settings=0x7f060102;
        public static final int settings_coupon_url=0x7f060128;
        public static final int settings_database=0x7f060104;
        public static final int settings_database_destroyattempts=0x7f060106;
        public static final int settings_database_destroydate=0x7f060107;
        public static final int settings_database_destroydate_message=0x7f060108;
        public static final int settings_database_multiuser=0x7f06010d;
        public static final int settings_database_name=0x7f060105;
        public static final int settings_database_password=0x7f060109;
        public static final int settings_database_password_title=0x7f06010a;
        public static final int settings_database_statistic=0x7f06010c;
        public static final int settings_database_statistic_title=0x7f06010b;
        public static final int settings_empty=0x7f060103;
        public static final int settings_general=0x7f06011a;
        public static final int settings_general_airpass_port=0x7f06011c;
        public static final int settings_general_coloredpasswords=0x7f06011d;
        public static final int settings_general_form=0x7f06011e;
        public static final int settings_general_geofav_radius=0x7f06011b;
        public static final int settings_general_help=0x7f06011f;
        public static final int settings_info=0x7f060120;
        public static final int settings_info_copyright=0x7f060123;
        public static final int settings_info_coupon=0x7f060124;
        public static final int settings_info_display_log=0x7f060127;
        public static final int settings_info_legal=0x7f060122;
        public static final int settings_info_log=0x7f060126;
        public static final int settings_info_rate=0x7f060125;
        public static final int settings_info_version=0x7f060121;
        public static final int settings_security=0x7f06010e;
        public static final int settings_security_autowebentry=0x7f060112;
        public static final int settings_security_clipboardclear_time=0x7f060111;
        public static final int settings_security_inactivity=0x7f06010f;
        public static final int settings_security_inactivity_time=0x7f060110;
        public static final int settings_sync=0x7f060113;
        public static final int settings_sync_ip=0x7f060116;
        public static final int settings_sync_last=0x7f060114;
        public static final int settings_sync_last_never=0x7f060115;
        public static final int settings_sync_notification=0x7f060119;
        public static final int settings_sync_port=0x7f060117;
        public static final int settings_sync_start=0x7f060118;
        public static final int start=0x7f06003c;
        public static final int sync_backup_title=0x7f060146;
        public static final int sync_connect=0x7f060143;
        public static final int sync_disconnect=0x7f060144;
        public static final int sync_drive=0x7f06014f;
        public static final int sync_drive_authentication_success=0x7f060154;
        public static final int sync_drive_connect=0x7f060151;
        public static final int sync_drive_disabled=0x7f060150;
        public static final int sync_drive_files_notfound=0x7f060152;
        public static final int sync_drive_name=0x7f060153;
        public static final int sync_dropbox_disabled=0x7f06014e;
        public static final int sync_file=0x7f060155;
        public static final int sync_file_info_backup=0x7f060156;
        public static final int sync_file_info_restore=0x7f060157;
        public static final int sync_file_info_sync=0x7f060158;
        public static final int sync_file_restore_nofiles=0x7f060159;
        public static final int sync_import_password_message=0x7f060132;
        public static final int sync_import_password_title=0x7f060131;
        public static final int sync_ipaddress=0x7f06012c;
        public static final int sync_lastsync=0x7f06012b;
        public static final int sync_locale_ipaddress=0x7f06012d;
        public static final int sync_multi_msg=0x7f060130;
        public static final int sync_multi_title=0x7f06012f;
        public static final int sync_notification_backup=0x7f060149;
        public static final int sync_notification_delete=0x7f06014d;
        public static final int sync_notification_error=0x7f06013b;
        public static final int sync_notification_error_canceled=0x7f060140;
        public static final int sync_notification_error_crc=0x7f060141;
        public static final int sync_notification_error_crc_sync=0x7f060142;
        public static final int sync_notification_error_database=0x7f06013f;
        public static final int sync_notification_error_import=0x7f06013c;
        public static final int sync_notification_error_password=0x7f06013e;
        public static final int sync_notification_error_tcp=0x7f06013d;
        public static final int sync_notification_export=0x7f060136;
        public static final int sync_notification_export_success=0x7f060137;
        public static final int sync_notification_import=0x7f060138;
        public static final int sync_notification_import_canceled=0x7f060133;
        public static final int sync_notification_import_success=0x7f060139;
        public static final int sync_notification_invalidip=0x7f060135;
        public static final int sync_notification_loadingfolder=0x7f06014b;
        public static final int sync_notification_nobackups=0x7f06014c;
        public static final int sync_notification_preparation=0x7f060134;
        public static final int sync_notification_restore=0x7f06014a;
        public static final int sync_notification_sync_success=0x7f06013a;
        public static final int sync_notification_synchronising=0x7f060148;
        public static final int sync_port=0x7f06012e;
        public static final int sync_restore_title=0x7f060147;
        public static final int sync_start=0x7f06012a;
        public static final int sync_title=0x7f060145;
        public static final int sync_wlan=0x7f060129;
        public static final int tel=0x7f06004e;
        public static final int text=0x7f06004b;
        public static final int url=0x7f06004c;
        public static final int username=0x7f060053;
        public static final int value=0x7f060049;
        public static final int yes=0x7f060035;
    }
    public static final class style {
        public static final int AOSP_DialogWindowTitle=0x7f0a000c;
        public static final int Alp_BaseThemeHelper_Dark=0x7f0a0001;
        public static final int Alp_BaseThemeHelper_Dialog_Dark=0x7f0a0007;
        public static final int Alp_BaseThemeHelper_Dialog_Light=0x7f0a000a;
        public static final int Alp_BaseThemeHelper_Light=0x7f0a0004;
        public static final int Alp_BaseTheme_Dark=0x7f0a0000;
        public static final int Alp_BaseTheme_Dialog_Dark=0x7f0a0006;
        public static final int Alp_BaseTheme_Dialog_Light=0x7f0a0009;
        public static final int Alp_BaseTheme_Light=0x7f0a0003;
        public static final int Alp_Theme_Dark=0x7f0a0002;
        public static final int Alp_Theme_Dialog_Dark=0x7f0a0008;
        public static final int Alp_Theme_Dialog_Light=0x7f0a000b;
        public static final int Alp_Theme_Light=0x7f0a0005;
        public static final int alp_button_bar_button_style=0x7f0a000e;
        public static final int alp_button_bar_style=0x7f0a000d;
        public static final int formfield_margins=0x7f0a000f;
    }
    public static final class styleable {
        public static final int[] MapAttrs = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007,
            0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b,
            0x7f01000c, 0x7f01000d
        };
        public static final int MapAttrs_cameraBearing = 1;
        public static final int MapAttrs_cameraTargetLat = 2;
        public static final int MapAttrs_cameraTargetLng = 3;
        public static final int MapAttrs_cameraTilt = 4;
        public static final int MapAttrs_cameraZoom = 5;
        public static final int MapAttrs_mapType = 0;
        public static final int MapAttrs_uiCompass = 6;
        public static final int MapAttrs_uiRotateGestures = 7;
        public static final int MapAttrs_uiScrollGestures = 8;
        public static final int MapAttrs_uiTiltGestures = 9;
        public static final int MapAttrs_uiZoomControls = 10;
        public static final int MapAttrs_uiZoomGestures = 11;
        public static final int MapAttrs_useViewLifecycle = 12;
        public static final int MapAttrs_zOrderOnTop = 13;
    }
    public static final class xml {
        public static final int bottomline=0x7f040000;

        public static final int formfield_checkbox=0x7f040001;

        public static final int formfield_edittext=0x7f040002;

        public static final int formfield_edittext_decimal=0x7f040003;

        public static final int formfield_edittext_number=0x7f040004;

        public static final int formfield_edittext_password=0x7f040005;

        public static final int formfield_header=0x7f040006;

        public static final int formfield_memo=0x7f040007;

        public static final int formfield_spinner=0x7f040008;
    }
}
