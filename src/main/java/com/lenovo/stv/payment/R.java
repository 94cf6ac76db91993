package com.lenovo.stv.payment;

public final class R {
    public static final class style {
        public static final int AppTheme                                     = 2131427501;
        public static final int LeDialog                                     = 2131427553;
        public static final int LeLoading                                    = 2131427554;
        public static final int Theme_Holo_NoActionBar_NoSystemBar_CategoryActivity =          2131427643;
        public static final int Theme_Holo_NoActionBar_VodDetail             = 2131427644;
        public static final int Theme_NoActionBar_NoSystemBar_Translucent_FilterActivity =     2131427645;
        public static final int vodcategory_LeLoading                        = 2131427745;
    }

    public static final class string {
        public static final int account                                      = 2131296291;
        public static final int account_hint                                 = 2131296296;
        public static final int action_sign_in_short                         = 2131296305;
        public static final int ali_pay                                      = 2131296306;
        public static final int app_name                                     = 2131296275;
        public static final int check_code                                   = 2131296328;
        public static final int check_code_timmer                            = 2131296329;
        public static final int error_field_required                         = 2131296338;
        public static final int error_incorrect_password                     = 2131296339;
        public static final int error_invalid_account                        = 2131296340;
        public static final int error_invalid_password                       = 2131296341;
        public static final int error_null_account                           = 2131296342;
        public static final int has_login                                 = 2131296346;
        public static final int login                                        = 2131296390;
        public static final int password                                     = 2131296420;
        public static final int password_hint                                = 2131296421;
        public static final int permission_rationale                         = 2131296430;
        public static final int prompt_email                                 = 2131296437;
        public static final int prompt_password                              = 2131296438;
        public static final int qrcode_login_text                            = 2131296443;
        public static final int register                                     = 2131296444;
        public static final int register_and_login                           = 2131296445;
        public static final int send_check_code_text                         = 2131296456;
        public static final int title_activity_login                         = 2131296464;
        public static final int vod_login_4_20_char                          = 2131296492;
        public static final int vod_login_account_must_input_pwd             = 2131296493;
        public static final int vod_login_account_must_input_user            = 2131296494;
        public static final int vod_login_check_code_fail                    = 2131296495;
        public static final int vod_login_emailOrPhone                       = 2131296496;
        public static final int vod_login_invalid_realm                      = 2131296497;
        public static final int vod_login_network_error                      = 2131296498;
        public static final int vod_login_password                           = 2131296499;
        public static final int vod_login_password_error                     = 2131296500;
        public static final int vod_login_proxy_authentication_required      = 2131296501;
        public static final int vod_login_proxy_deny                         = 2131296502;
        public static final int vod_login_success                            = 2131296503;
        public static final int vod_login_unknown_error                      = 2131296504;
        public static final int vod_login_username                           = 2131296505;
        public static final int vod_login_username_is_disable                = 2131296506;
        public static final int vod_login_username_is_lock                   = 2131296507;
        public static final int vod_login_username_not_activation            = 2131296508;
        public static final int vod_login_username_not_exist                 = 2131296509;
        public static final int vod_login_username_repeat_register           = 2131296510;
        public static final int weixin_pay                                   = 2131296511;
    }

    public static final class mipmap {
        public static final int ic_launcher                                  = 2130903040;
    }

    public static final class layout {
        public static final int activity_lenovo_login                        = 2130968609;
        public static final int activity_lenovo_pay                          = 2130968610;
        public static final int activity_lenovo_qrcode                       = 2130968611;
        public static final int activity_lenovo_register                     = 2130968612;
    }

    public static final class id {
        public static final int account_container                            = 2131689694;
        public static final int account_error                                = 2131689696;
        public static final int activity_lenovo_pay                          = 2131689705;
        public static final int activity_qrcode_login                        = 2131689717;
        public static final int ali_progress                                 = 2131689714;
        public static final int ali_qrcode                                   = 2131689713;
        public static final int ali_qrcode_container                         = 2131689712;
        public static final int ali_qrcode_container_parent                  = 2131689711;
        public static final int ali_textview                                 = 2131689715;
        public static final int img_ali                                      = 2131689716;
        public static final int img_weixin                                   = 2131689710;
        public static final int lenovo_account                               = 2131689695;
        public static final int logo                                         = 2131689693;
        public static final int login_btn                                    = 2131689701;
        public static final int login_fail                                   = 2131689700;
        public static final int login_progress                               = 2131689704;
        public static final int login_progress_container                     = 2131689703;
        public static final int login_result                                 = 2131689691;
        public static final int login_result_view                            = 2131689689;
        public static final int password                                     = 2131689698;
        public static final int password_container                           = 2131689697;
        public static final int password_error                               = 2131689699;
        public static final int qrcode_login_img                             = 2131689719;
        public static final int qrcode_login_parent                          = 2131689718;
        public static final int qrcode_login_tv                              = 2131689720;
        public static final int register_account_ed                          = 2131689724;
        public static final int register_account_error                       = 2131689725;
        public static final int register_account_tv                          = 2131689723;
        public static final int register_btn                                 = 2131689702;
        public static final int register_check_code_btn                      = 2131689732;
        public static final int register_check_code_container                = 2131689729;
        public static final int register_check_code_ed                       = 2131689731;
        public static final int register_check_code_tv                       = 2131689730;
        public static final int register_login_fail                          = 2131689733;
        public static final int register_login_form                          = 2131689722;
        public static final int register_password_ed                         = 2131689727;
        public static final int register_password_error                      = 2131689728;
        public static final int register_password_tv                         = 2131689726;
        public static final int result_logo                                  = 2131689690;

        public static final int normal_login_form                            = 2131689692;
        public static final int normal_login_btn                             = 2131689721;

        public static final int weixin_progress                              = 2131689709;
        public static final int weixin_qrcode                                = 2131689708;
        public static final int weixin_qrcode_container                      = 2131689707;
        public static final int weixin_qrcode_container_parent               = 2131689706;
    }

    public static final class drawable {
        public static final int btn_shape                                    = 2130837626;
        public static final int btn_shape_pressed                            = 2130837627;

        public static final int button_drawable                              = 2130837631;
        public static final int button_text_color                            = 2130837632;
        public static final int edit_shape_focus                             = 2130837697;
        public static final int edit_shape_hover                             = 2130837698;
        public static final int edittext_shape                               = 2130837700;
        public static final int error                                        = 2130837704;
        public static final int logo                                         = 2130837860;
        public static final int ok                                           = 2130837873;
        public static final int weixin                                       = 2130837994;
        public static final int zhibubao                                     = 2130837998;
    }

    public static final class dimen {
        public static final int activity_height                              = 2131233176;
        public static final int activity_horizontal_margin                   = 2131230787;
        public static final int activity_vertical_margin                     = 2131230788;
        public static final int activity_width                               = 2131233177;

        public static final int edit_text_height                             = 2131234263;
        public static final int edit_text_padding_left                       = 2131234264;
        public static final int edit_text_size                               = 2131234265;
        public static final int edit_text_width                              = 2131234266;
        public static final int error_text_size                              = 2131234268;
        public static final int normal_btn_height                            = 2131234292;
        public static final int normal_btn_width                             = 2131234293;
        public static final int progress_width                               = 2131234305;
        public static final int progress_width_qrcode                        = 2131234306;
        public static final int text_view_text_size                          = 2131234347;
    }

    public static final class color {
        public static final int activity_background                          = 2131623947;
        public static final int btn_background                               = 2131623988;
        public static final int btn_enabled_bg                               = 2131623989;
        public static final int btn_selected_bg                              = 2131623991;
        public static final int edit_text_f7f7f7                             = 2131624272;
        public static final int edit_text_fdfdfd                             = 2131624273;
        public static final int text_color                                   = 2131624423;
        public static final int vod_category_text_color_normal               = 2131624464;
        public static final int weixin_pay_text_color                        = 2131624467;
    }

}
