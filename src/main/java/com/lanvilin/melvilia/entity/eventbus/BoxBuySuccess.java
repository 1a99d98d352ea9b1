/*
 * Immutable record of a bought box. Order, name, icon and num are set once in the constructor and
 * only read back through getters, so the Gson form carries exactly these four strings.
 */
package com.lanvilin.melvilia.entity.eventbus;

/**
 * 盲盒购买成功; 以Gson传给支付页("boxInfoJson"), 字段名即传输格式
 */
public class BoxBuySuccess {
    private String order;
    private String name;
    private String icon;
    private String num;

    public BoxBuySuccess(String order, String name, String icon, String num) {
        this.order = order;
        this.name = name;
        this.icon = icon;
        this.num = num;
    }

    public String getOrder() {
        return order;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getNum() {
        return num;
    }
}
