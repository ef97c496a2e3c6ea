package com.privavo.slsend.module.main.bean;

/**
 * The courier as getUser.do answers: the shop and the work status (1 working, 0 resting).
 */
public class UserInfoBean {
    private String mid;
    /**
     * Kept as the text the server sends, so compare it with "1" or "0", not as a number.
     */
    private String status;

    public String getMid() {
        return mid;
    }

    public String getStatus() {
        return status;
    }
}
