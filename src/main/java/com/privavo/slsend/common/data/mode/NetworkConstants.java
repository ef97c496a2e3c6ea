/*
 * Holds the server base addresses and picks the test or live set once, when the class loads,
 * according to host.
 */
package com.privavo.slsend.common.data.mode;

public class NetworkConstants {

    public static String HOUGE_URL = "";
    public static String IMG_SERVE = "";
    public static String PATH = "/storage/";
    public static String REFUND_URL = "";
    public static String VERSION_URL = ""; // 项目整体更新的地址
    /**
     * Only the static block reads this value, so changing host at run time does not switch the
     * addresses; any value other than 0 or 1 leaves them all empty.
     */
    public static int host = 1;  //0是测试环境,1是线上环境

    static {
        switch (host) {
            case 0:

                HOUGE_URL = "http://api.test-service.example/";
                IMG_SERVE = "https://img.service.example/";
                REFUND_URL = "https://refund.test-service.example/";
                VERSION_URL = "http://admin.test-service.example/";
                break;
            case 1:
                HOUGE_URL = "https://api.service.example/";
                IMG_SERVE = "https://img.service.example/";
                REFUND_URL = "https://refund.service.example/";
                VERSION_URL = "http://admin.service.example/";
                break;
        }
    }

}
