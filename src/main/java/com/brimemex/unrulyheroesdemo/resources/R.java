package com.brimemex.unrulyheroesdemo.resources;

public final class R {
  private R() {}

  public static final class anim {
    public static final int lib_fatigue_cdkey_in=0x7f010000;
    public static final int lib_fatigue_cdkey_out=0x7f010001;
    public static final int lib_tip_slide_up_in=0x7f010002;

    private anim() {}
  }
  public static final class color {
    public static final int  lib_tip_text_blue=0x7f030000;
    public static final int  lib_tip_white=0x7f030001;

    private color() {}
  }
  public static final class drawable {
    public static final int  lib_fatigue_cdkey__icon_timeout=0x7f050000;
    public static final int  lib_fatigue_cdkey_icon_close=0x7f050001;
    public static final int  lib_fatigue_cdkey_input_bg=0x7f050002;
    public static final int  lib_fatigue_cdkey_loading=0x7f050003;
    public static final int  lib_fatigue_cdkey_loading_src=0x7f050004;
    public static final int  lib_fatigue_certify_edit_clear_delete=0x7f050005;
    public static final int  lib_fatigue_certify_edit_info_background=0x7f050006;
    public static final int  lib_tip_arrow_left=0x7f050007;
    public static final int  lib_tip_background_white=0x7f050008;
    public static final int  lib_tip_button_blue_background=0x7f050009;
    public static final int  lib_tip_button_blue_normal=0x7f05000a;
    public static final int  lib_tip_button_blue_pressed=0x7f05000b;
    public static final int  lib_tip_button_white_normal=0x7f05000c;
    public static final int  lib_tip_button_white_pressed=0x7f05000d;
    public static final int  lib_tip_button_white_selector=0x7f05000e;
    public static final int  lib_tip_forward_normal=0x7f05000f;
    public static final int  lib_tip_forward_pressed=0x7f050010;
    public static final int  lib_tip_goback_normal=0x7f050011;
    public static final int  lib_tip_goback_pressed=0x7f050012;
    public static final int  lib_tip_net_error=0x7f050013;
    public static final int  lib_tip_progress_horizontal=0x7f050014;
    public static final int  lib_tip_top_forward_selector=0x7f050015;
    public static final int  lib_tip_top_goback_selector=0x7f050016;
    public static final int  lib_tip_top_return_selector=0x7f050017;

    private drawable() {}
  }
  public static final class id {
    public static final int  Lib_tip_net_error_layout=0x7f060000;
    public static final int  Lib_tip_net_error_tip=0x7f060001;
    public static final int  Lib_tip_net_error_try_again=0x7f060002;
    public static final int  lib_certify_input_card_num_edit=0x7f06001c;
    public static final int  lib_certify_input_confirm_button=0x7f06001d;
    public static final int  lib_certify_input_info_tips=0x7f06001e;
    public static final int  lib_certify_input_name_edit=0x7f06001f;
    public static final int  lib_certify_negativeButton=0x7f060020;
    public static final int  lib_certify_positiveButton=0x7f060021;
    public static final int  lib_certify_tv_msg=0x7f060022;
    public static final int  lib_control_layout=0x7f060023;
    public static final int  lib_fatigue_cdkey_close=0x7f060024;
    public static final int  lib_fatigue_cdkey_confirm_button=0x7f060025;
    public static final int  lib_fatigue_cdkey_divider=0x7f060026;
    public static final int  lib_fatigue_cdkey_info_text=0x7f060027;
    public static final int  lib_fatigue_cdkey_input_edit=0x7f060028;
    public static final int  lib_fatigue_cdkey_layout=0x7f060029;
    public static final int  lib_fatigue_cdkey_loading=0x7f06002a;
    public static final int  lib_fatigue_cdkey_timeout_img=0x7f06002b;
    public static final int  lib_fatigue_cdkey_title=0x7f06002c;
    public static final int  lib_go_back=0x7f06002d;
    public static final int  lib_go_back_layout=0x7f06002e;
    public static final int  lib_go_forward=0x7f06002f;
    public static final int  lib_go_forward_layout=0x7f060030;
    public static final int  lib_linear_layout=0x7f060031;
    public static final int  lib_refresh=0x7f060032;
    public static final int  lib_refresh_layout=0x7f060033;
    public static final int  lib_relayout=0x7f060034;
    public static final int  lib_stop=0x7f060035;
    public static final int  lib_stop_layout=0x7f060036;
    public static final int  lib_tip_divider_solid_line=0x7f060037;
    public static final int  lib_tip_serveTerms_agreeButton=0x7f060038;
    public static final int  lib_tip_serveTerms_disagreeButton=0x7f060039;
    public static final int  lib_tip_webview=0x7f06003a;
    public static final int  lib_tip_webview_control=0x7f06003b;
    public static final int  lib_tip_webview_goback=0x7f06003c;
    public static final int  lib_tip_webview_progressbar=0x7f06003d;
    public static final int  lib_tip_webview_title=0x7f06003e;
    public static final int  lib_top_delete=0x7f06003f;
    public static final int  lib_top_delete_layout=0x7f060040;
    public static final int  lib_top_open_browser_delete=0x7f060041;
    public static final int  lib_top_open_browser_layout=0x7f060042;

    private id() {}
  }
  public static final class layout {
    public static final int  lib_fatigue_cdkey_input_dialog=0x7f080000;
    public static final int  lib_fatigue_certify_alert_dialog=0x7f080001;
    public static final int  lib_fatigue_certify_input_real_name_info=0x7f080002;
    public static final int  lib_tip_fragment_big=0x7f080003;
    public static final int  lib_tip_fragment_webview=0x7f080004;
    public static final int  lib_tip_fragment_webview_serve_terms=0x7f080005;
    public static final int  lib_tip_webview_control_layout=0x7f080006;

    private layout() {}
  }
  public static final class string {
    public static final int  Lib_tip_net_error_tip=0x7f0a0006;
    public static final int  Lib_tip_net_error_try_again=0x7f0a0007;
    public static final int  lib_tip_serve_terms_agree=0x7f0a000d;
    public static final int  lib_tip_serve_terms_disagree=0x7f0a000e;
    public static final int  lib_tip_serve_terms_tips=0x7f0a000f;
    public static final int  tip_network_util_1=0x7f0a0011;

    private string() {}
  }
  public static final class style {
    public static final int  LibFatigueCdkeyDialog_EnterAnimationDialog=0x7f0b0001;
    public static final int  LibTipDialog_EnterAnimationDialog=0x7f0b0002;
    public static final int  LibTipDialog_NoAnimationDialog=0x7f0b0003;
    public static final int  LibTipProgressBar_Horizontal=0x7f0b0004;

    private style() {}
  }
}
