/*
 * A Serializable holder for one order and its line items, read only through getters. Prices,
 * quantities and times are all strings, so callers have to parse them.
 */
package com.privavo.slsend.module.main.bean;

import java.io.Serializable;
import java.util.List;

/**
 * An order as order/list.do answers, with its line items.
 */
public class OrderListBean implements Serializable {
    /**
     * getDetailList returns this list itself, not a copy, so changes made through it alter the
     * order.
     */
    private List<DetailListBean> detailList;
    private String orderId;
    private String uid;
    private String name;
    private String mobile;
    private String address;
    private String note;
    /**
     * Kept as text, so any arithmetic on the price needs parsing first.
     */
    private String order_price;
    private String payType;
    private String type;
    /**
     * Both times are kept as plain text, so any comparison or formatting needs them parsed first.
     */
    private String createTime;
    private String overTime;

    public String getOrderId() {
        return orderId;
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getAddress() {
        return address;
    }

    public String getNote() {
        return note;
    }

    public String getOrder_price() {
        return order_price;
    }

    public String getPayType() {
        return payType;
    }

    public String getType() {
        return type;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getOverTime() {
        return overTime;
    }

    public List<DetailListBean> getDetailList() {
        return detailList;
    }

    /**
     * Also Serializable, because the order's detail list has to serialize along with it.
     */
    public static class DetailListBean implements Serializable {
        private String name;
        private String price;
        /**
         * Quantity and price are both strings, so a line total needs both of them parsed.
         */
        private String num;
        private String category;
        private String pic;

        public String getName() {
            return name;
        }

        public String getPrice() {
            return price;
        }

        public String getNum() {
            return num;
        }

        public String getCategory() {
            return category;
        }

        public String getPic() {
            return pic;
        }
    }
}
