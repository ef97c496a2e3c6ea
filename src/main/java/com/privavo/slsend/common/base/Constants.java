package com.privavo.slsend.common.base;

import com.privavo.slsend.common.data.mode.NetworkConstants;

public class Constants {

    public static final String LOGIN_ENCRYPT_KEY = "YOUR_LOGIN_ENCRYPT_KEY";//登录密码加密Key
    /**
     * Mutable global setting shared by every screen.
     */
    public static String IF_SEND = "0";//0表示送货，1表示自取
    public static String MID = "";//商户ID
    public static String CITY = "西安";//选择城市
    public static String COUNTY = "未央区";//选择县/区
    public static final String THIRD_PARTY_PAY = "3";
    public static int INIT_NUM = 5;
    public static final String YW_APP_KEY = "YOUR_YW_APP_KEY";//阿里百川分配的key
    //分享 好友/朋友圈/QQ 的相关参数
    public static String SHARE_CONTENT = "足不出户，买遍天下";
    public static String SHARE_WX_APP_ID = "YOUR_WX_APP_ID";
    public static String SHARE_WX_APP_SECRET = "YOUR_WX_APP_SECRET";

    public static final String TWO_DIMENSION_CODE_ADDRESS = NetworkConstants.HOUGE_URL + "download/zhangguiDown.html";
    public static final String REGITER_INVITATION = NetworkConstants.HOUGE_URL + "download/dianzhuDown.html";
    /**
     * Built at each call, so these URLs hold the MID of the courier logged in now.
     */
    public static String wzsl() {
        return NetworkConstants.HOUGE_URL + "h5/wzSDH.html?managerId=" + MID;
    }

    public static String findProductShare() {
        return NetworkConstants.HOUGE_URL + "product/share.do?managerId=" + MID + "&joinNo=";//商品分享
    }
}
