package com.zalvozo.api;

/* 
 * Define the symbolic names of all resources found in your library project's resource table. 
 * Whenever your project is compiled, the SDK build tools generate this class to reference resources
 * defined by your library.
 */
public final class R {

    /**
    * @generated value from strings.xml
    */
    public static final class string {
        public static final int action_accept=0x7f0f0027;
        public static final int action_add_to_watchlist=0x7f0f0028;
        public static final int action_adult_pin=0x7f0f0029;
        public static final int action_apply=0x7f0f002a;
        public static final int action_cancel=0x7f0f002b;
        public static final int action_change_subtitle_icon_size=0x7f0f002c;
        public static final int action_confirm=0x7f0f002d;
        public static final int action_get_file=0x7f0f002e;
        public static final int action_login=0x7f0f002f;
        public static final int action_okay=0x7f0f0030;
        public static final int action_play=0x7f0f0031;
        public static final int action_play_online=0x7f0f0032;
        public static final int action_remove_from_watchlist=0x7f0f0033;
        public static final int action_show_all_details=0x7f0f0036;
        public static final int action_try_again=0x7f0f0037;
        public static final int added_to_watchlist=0x7f0f0038;
        public static final int adult_content=0x7f0f0039;
        public static final int adult_content_message=0x7f0f003a;
        public static final int adult_content_pin=0x7f0f003b;
        public static final int errorEmailField=0x7f0f0042;
        public static final int errorInternet=0x7f0f0043;
        public static final int errorPasswordField=0x7f0f0044;
        public static final int error_drm_not_supported=0x7f0f0045;
        public static final int error_drm_unknown=0x7f0f0046;
        public static final int error_drm_unsupported_scheme=0x7f0f0047;
        public static final int error_generic=0x7f0f0049;
        public static final int error_instantiating_decoder=0x7f0f004a;
        public static final int error_no_decoder=0x7f0f004b;
        public static final int error_no_secure_decoder=0x7f0f004c;
        public static final int error_querying_decoders=0x7f0f004d;
        public static final int error_unrecognized_abr_algorithm=0x7f0f004e;
        public static final int error_unsupported_audio=0x7f0f004f;
        public static final int error_unsupported_video=0x7f0f0050;
        public static final int hint_current_pin=0x7f0f0074;
        public static final int hint_new_pin=0x7f0f0075;
        public static final int hint_reenter_pin=0x7f0f0076;
        public static final int lato_bold=0x7f0f0077;
        public static final int lato_regular=0x7f0f0078;
        public static final int live_tv=0x7f0f0079;
        public static final int login=0x7f0f007a;
        public static final int menu_adult=0x7f0f007b;
        public static final int menu_live_tv=0x7f0f007c;
        public static final int menu_log_in=0x7f0f007d;
        public static final int menu_log_out=0x7f0f007e;
        public static final int menu_movies=0x7f0f007f;
        public static final int menu_profile=0x7f0f0080;
        public static final int menu_tv_guide=0x7f0f0081;
        public static final int menu_tv_shows=0x7f0f0082;
        public static final int menu_watch_list=0x7f0f0083;
        public static final int movies=0x7f0f0084;
        public static final int nav_live_tv=0x7f0f0089;
        public static final int nav_log_in=0x7f0f008a;
        public static final int nav_log_out=0x7f0f008b;
        public static final int nav_movies=0x7f0f008c;
        public static final int nav_profile=0x7f0f008d;
        public static final int nav_tv_shows=0x7f0f008e;
        public static final int nav_watch_list=0x7f0f008f;
        public static final int password=0x7f0f0092;
        public static final int preview_text_sample=0x7f0f0098;
        public static final int privacy_policy=0x7f0f0099;
        public static final int removed_from_watchlist=0x7f0f009a;
        public static final int search=0x7f0f009c;
        public static final int select_font_size=0x7f0f009e;
        public static final int select_season=0x7f0f009f;
        public static final int select_timezone=0x7f0f00a0;
        public static final int something_went=0x7f0f00a1;
        public static final int synopsis=0x7f0f00a4;
        public static final int tv_guide=0x7f0f00a6;
        public static final int tv_shows=0x7f0f00a7;
        public static final int unexpected_intent_action=0x7f0f00a8;
        public static final int update_pin=0x7f0f00a9;
        public static final int username=0x7f0f00aa;
    }

    /**
     * @generated value from mipmap folder
     */
    public static final class mipmap {
        public static final int ic_launcher=0x7f0e0003;
        public static final int ic_launcher_round=0x7f0e0004;
        public static final int ic_player_expand=0x7f0e0005;
        public static final int ic_player_minimize=0x7f0e0006;
    }

    /**
     * @generated value from drawable folder
     */
    public static final class drawable {
        public static final int action_background_onfocus = 0x7f08005b;
        public static final int action_selector = 0x7f08005c;
        public static final int ic_adult = 0x7f080088;
        public static final int ic_calendar = 0x7f08008a;
        public static final int ic_font_size = 0x7f08008b;
        public static final int ic_forward = 0x7f08008c;
        public static final int ic_imdb = 0x7f08008d;
        public static final int ic_launcher_background = 0x7f08008e;
        public static final int ic_launcher_foreground = 0x7f08008f;
        public static final int ic_livetv = 0x7f080090;
        public static final int ic_pause = 0x7f08009a;
        public static final int ic_player_maximize = 0x7f08009b;
        public static final int ic_player_minimize = 0x7f08009c;
        public static final int ic_rewind = 0x7f08009d;
        public static final int ic_search = 0x7f08009e;
        public static final int ic_stop_fill = 0x7f08009f;
        public static final int logout = 0x7f0800a1;
        public static final int movies = 0x7f0800a2;
        public static final int player_seek_thumb = 0x7f0800b3;
        public static final int profile = 0x7f0800b6;
        public static final int tab_view_bg = 0x7f0800b8;
        public static final int tv_guide = 0x7f0800bb;
        public static final int tv_shows = 0x7f0800bc;
        public static final int watchlist = 0x7f0800bd;
    }
    
    /**
     * @generated value from dimen.xml
     */
    public static final class dimen {
        public static final int corner_radius=0x7f070069;
        public static final int dialog_season_scroll_height=0x7f07009d;
        public static final int dialog_season_width=0x7f07009e;
        public static final int list_divider=0x7f0700d6;
        public static final int padding_1=0x7f070128;
        public static final int padding_10=0x7f070129;
        public static final int padding_100=0x7f07012a;
        public static final int padding_110=0x7f07012b;
        public static final int padding_12=0x7f07012c;
        public static final int padding_120=0x7f07012d;
        public static final int padding_15=0x7f07012e;
        public static final int padding_160=0x7f07012f;
        public static final int padding_2=0x7f070130;
        public static final int padding_20=0x7f070131;
        public static final int padding_220=0x7f070132;
        public static final int padding_25=0x7f070133;
        public static final int padding_3=0x7f070134;
        public static final int padding_30=0x7f070135;
        public static final int padding_40=0x7f070136;
        public static final int padding_42=0x7f070137;
        public static final int padding_45=0x7f070138;
        public static final int padding_5=0x7f070139;
        public static final int padding_50=0x7f07013a;
        public static final int padding_7=0x7f07013b;
        public static final int padding_70=0x7f07013c;
        public static final int padding_8=0x7f07013d;
        public static final int padding_80=0x7f07013e;
        public static final int text_size_10=0x7f07014a;
        public static final int text_size_11=0x7f07014b;
        public static final int text_size_12=0x7f07014c;
        public static final int text_size_12_5=0x7f07014d;
        public static final int text_size_13=0x7f07014e;
        public static final int text_size_14=0x7f07014f;
        public static final int text_size_15=0x7f070150;
        public static final int text_size_16=0x7f070151;
        public static final int text_size_18=0x7f070152;
        public static final int text_size_20=0x7f070153;
        public static final int text_size_25=0x7f070154;
        public static final int text_size_30=0x7f070155;
        public static final int text_size_33=0x7f070156;
        public static final int text_size_35=0x7f070157;
        public static final int text_size_6=0x7f070158;
        public static final int text_size_8=0x7f070159;
    }

    /**
     * @generated value from colors.xml
     */
    public static final class color {
        public static final int action_border = 0x7f06001a;
        public static final int action_default = 0x7f06001b;
        public static final int action_focus = 0x7f06001c;
        public static final int action_focus_border = 0x7f06001d;
        public static final int black_opaque = 0x7f060023;
        public static final int blue_fill = 0x7f060024;
        public static final int channel_logo_layout_background = 0x7f060031;
        public static final int colorAccent = 0x7f060032;
        public static final int colorPrimary = 0x7f060033;
        public static final int colorPrimaryDark = 0x7f060034;
        public static final int dialog_background = 0x7f060043;
        public static final int fragment_background = 0x7f06005c;
        public static final int gray = 0x7f06005d;
        public static final int header_background = 0x7f06005e;
        public static final int menu_item_selected = 0x7f06006e;
        public static final int menu_list_divider = 0x7f06006f;
        public static final int menu_panel_background = 0x7f060070;
        public static final int off_white = 0x7f06008e;
        public static final int search_stroke_color = 0x7f06009a;
        public static final int tab_background = 0x7f0600a7;
        public static final int transparent = 0x7f0600aa;
        public static final int white = 0x7f0600ce;
    }

    /**
     * @generated value from arrays.xml
     */
    public static final class array {
        public static final int menu_items=0x7f030000;
        public static final int menu_items_adult=0x7f030001;
        public static final int menu_items_type=0x7f030002;
        public static final int menu_items_type_adult=0x7f030003;
    }
}
