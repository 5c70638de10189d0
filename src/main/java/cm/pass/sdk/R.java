package cm.pass.sdk;

public final class R {
  public static final class anim {
    public static final int umcsdk_anim_loading = 0x7f010047;
  }
  public static final class dimen {
    public static final int umcsdk_btn_height = 0x7f070322;
    public static final int umcsdk_capaids_margin = 0x7f070323;
    public static final int umcsdk_dimen_eight = 0x7f070324;
    public static final int umcsdk_dimen_fifteen = 0x7f070325;
    public static final int umcsdk_dimen_ten = 0x7f070326;
    public static final int umcsdk_dimen_twenty = 0x7f070327;
    public static final int umcsdk_font_eighteen = 0x7f070328;
    public static final int umcsdk_font_eleven = 0x7f070329;
    public static final int umcsdk_font_fourteen = 0x7f07032a;
    public static final int umcsdk_font_seventeen = 0x7f07032b;
    public static final int umcsdk_font_sixteen = 0x7f07032c;
    public static final int umcsdk_font_ten = 0x7f07032d;
    public static final int umcsdk_font_thirteen = 0x7f07032e;
    public static final int umcsdk_font_twenteen = 0x7f07032f;
    public static final int umcsdk_loginbtn_left = 0x7f070330;
    public static final int umcsdk_loginbtn_margin = 0x7f070331;
    public static final int umcsdk_min_width = 0x7f070332;
    public static final int umcsdk_mobilelogo_margin = 0x7f070333;
    public static final int umcsdk_padding_account = 0x7f070334;
    public static final int umcsdk_padding_container = 0x7f070335;
    public static final int umcsdk_server_checkbox_size = 0x7f070336;
    public static final int umcsdk_server_clause_margin = 0x7f070337;
    public static final int umcsdk_smscode_login_margin = 0x7f070338;
    public static final int umcsdk_smscode_margin = 0x7f070339;
    public static final int umcsdk_title_height = 0x7f07033a;
    public static final int umcsdk_version_margin = 0x7f07033b;
  }
  public static final class drawable {
    public static final int dialog_loading = 0x7f080223;
    public static final int loading = 0x7f080470;
    public static final int umcsdk_check_image = 0x7f08066e;
    public static final int umcsdk_exception_bg = 0x7f08066f;
    public static final int umcsdk_exception_icon = 0x7f080670;
    public static final int umcsdk_get_smscode_btn_bg = 0x7f080671;
    public static final int umcsdk_load_complete_w = 0x7f080672;
    public static final int umcsdk_load_dot_white = 0x7f080673;
    public static final int umcsdk_login_btn_bg = 0x7f080674;
    public static final int umcsdk_login_btn_normal = 0x7f080675;
    public static final int umcsdk_login_btn_press = 0x7f080676;
    public static final int umcsdk_login_btn_unable = 0x7f080677;
    public static final int umcsdk_mobile_logo = 0x7f080678;
    public static final int umcsdk_return_bg = 0x7f080679;
    public static final int umcsdk_shape_input = 0x7f08067a;
    public static final int umcsdk_sms_normal = 0x7f08067b;
    public static final int umcsdk_sms_press = 0x7f08067c;
    public static final int umcsdk_sms_unable = 0x7f08067d;
    public static final int umcsdk_toast_bg = 0x7f08067e;
    public static final int umcsdk_uncheck_image = 0x7f08067f;
  }
  public static final class string {
    public static final int umcsdk_account_login = 0x7f12102d;
    public static final int umcsdk_account_name = 0x7f12102e;
    public static final int umcsdk_auto_login = 0x7f12102f;
    public static final int umcsdk_auto_login_ing = 0x7f121030;
    public static final int umcsdk_capability = 0x7f121031;
    public static final int umcsdk_capaids_text = 0x7f121032;
    public static final int umcsdk_cmcc_wap = 0x7f121034;
    public static final int umcsdk_cmcc_wifi = 0x7f121035;
    public static final int umcsdk_get = 0x7f121036;
    public static final int umcsdk_get_sms_code = 0x7f121037;
    public static final int umcsdk_getphonenumber_timeout = 0x7f121038;
    public static final int umcsdk_getsmscode_failure = 0x7f121039;
    public static final int umcsdk_hint_passwd = 0x7f12103a;
    public static final int umcsdk_hint_username = 0x7f12103b;
    public static final int umcsdk_local_mobile = 0x7f12103c;
    public static final int umcsdk_login = 0x7f12103d;
    public static final int umcsdk_login_account_info_expire = 0x7f12103e;
    public static final int umcsdk_login_failure = 0x7f12103f;
    public static final int umcsdk_login_ing = 0x7f121040;
    public static final int umcsdk_login_limit = 0x7f121041;
    public static final int umcsdk_login_other_number = 0x7f121042;
    public static final int umcsdk_login_owner_number = 0x7f121043;
    public static final int umcsdk_login_success = 0x7f121044;
    public static final int umcsdk_network_error = 0x7f121045;
    public static final int umcsdk_oauth_version_name = 0x7f121046;
    public static final int umcsdk_openapi_error = 0x7f121047;
    public static final int umcsdk_other_wap = 0x7f121048;
    public static final int umcsdk_other_wifi = 0x7f121049;
    public static final int umcsdk_permission = 0x7f12104a;
    public static final int umcsdk_permission_no = 0x7f12104b;
    public static final int umcsdk_permission_ok = 0x7f12104c;
    public static final int umcsdk_permission_tips = 0x7f12104d;
    public static final int umcsdk_phonenumber_failure = 0x7f12104e;
    public static final int umcsdk_pref_about = 0x7f12104f;
    public static final int umcsdk_pref_item1 = 0x7f121050;
    public static final int umcsdk_pref_item2 = 0x7f121051;
    public static final int umcsdk_pref_value1 = 0x7f121052;
    public static final int umcsdk_pref_value2 = 0x7f121053;
    public static final int umcsdk_sms_login = 0x7f121054;
    public static final int umcsdk_smscode_error = 0x7f121055;
    public static final int umcsdk_smscode_wait_time = 0x7f121056;
    public static final int umcsdk_smslogin_failure = 0x7f121057;
    public static final int umcsdk_sure = 0x7f121058;
    public static final int umcsdk_switch_account = 0x7f121059;
    public static final int umcsdk_verify_identity = 0x7f12105a;
    public static final int umcsdk_version_name = 0x7f12105b;
  }
}
