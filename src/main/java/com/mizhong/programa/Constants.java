package com.mizhong.programa;

/**
 * The app's settings for its pay server and WeChat merchant account: placeholders, to be replaced with the real values.
 */
public class Constants {
    public static final String comp_name = "comp_name_placeholder";
    /**
     * Must equal the key the pay server checks each request's sign against.
     */
    public static final String pay_key = "pay_key_placeholder";
    public static final String APP_secret = "app_secret_placeholder";
    public static final String wx_pay_pkg = "wx_pay_pkg_placeholder";
}
