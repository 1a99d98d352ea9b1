/*
 * Builds the fixed option lists for the About page and the payment-mode picker, and reads the
 * chosen pay type back from such a list. The payment list depends on the order type and always
 * holds an Alipay entry from cash(). Its first entry is checked, so getCheckedPayment on an
 * unchanged list returns that entry's type.
 */
package com.lanvilin.melvilia.utils;

import com.lanvilin.melvilia.R;
import com.lanvilin.melvilia.entity.common.OptionEntity;
import com.lanvilin.melvilia.entity.wallet.PaymentModeEntity;

import java.util.ArrayList;
import java.util.List;

import static com.lanvilin.melvilia.config.OrderTpeConfigKt.ORDER_PAYMENT_ALIPAY;
import static com.lanvilin.melvilia.config.OrderTpeConfigKt.ORDER_PAYMENT_BEAN;
import static com.lanvilin.melvilia.config.OrderTpeConfigKt.ORDER_PAYMENT_COIN;
import static com.lanvilin.melvilia.config.OrderTpeConfigKt.ORDER_PAYMENT_UNDEFINE;
import static com.lanvilin.melvilia.config.OrderTpeConfigKt.ORDER_PAYMENT_WX_PAY;
import static com.lanvilin.melvilia.config.OrderTpeConfigKt.ORDER_PAYMENT_YINLIAN;
import static com.lanvilin.melvilia.config.OrderTpeConfigKt.ORDER_TYPE_BEAN_COMMODITY;
import static com.lanvilin.melvilia.config.OrderTpeConfigKt.ORDER_TYPE_BLIND_BOX;
import static com.lanvilin.melvilia.config.OrderTpeConfigKt.ORDER_TYPE_BUY_COIN;
import static com.lanvilin.melvilia.config.OrderTpeConfigKt.ORDER_TYPE_CASH_COMMODITY;
import static com.lanvilin.melvilia.config.OrderTpeConfigKt.ORDER_TYPE_PAY_FREIGHT;

/**
 * 列表选项
 */
public class ListOptionUtil {

    /**
     * 关于我们, id 与 AboutMeActivity 的点击对应
     *
     * @param showHidden 显示隐藏选项(切换服务器)
     */
    public static List<OptionEntity> initAboutMeOption(boolean showHidden) {
        List<OptionEntity> list = new ArrayList<>();
        list.add(new OptionEntity(1, "用户协议"));
        list.add(new OptionEntity(2, "隐私政策"));
        list.add(new OptionEntity(3, "付费协议"));
        list.add(new OptionEntity(4, "加入QQ群"));
        list.add(new OptionEntity(5, "检查更新"));
        // Id 6 is appended only with showHidden, so the list has 5 or 6 entries and each id equals
        // its position plus one.
        if (showHidden) {
            list.add(new OptionEntity(6, "切换服务器"));
        }
        return list;
    }

    /**
     * 支付方式, 第一个默认选中
     * 现金(支付宝, pay_type 1)走支付页且是唯一可用优惠券的方式; 彩币/彩豆从余额直接扣
     *
     * @param orderType 0 或 3: 充值彩币; 1 现金商品; 2 盲盒; 4 运费(发货); 5 彩豆商品
     */
    public static List<PaymentModeEntity> initPaymentModeList(int orderType) {
        List<PaymentModeEntity> list = new ArrayList<>();
        // Both 0 and ORDER_TYPE_BUY_COIN select the recharge list, with Alipay first and therefore
        // checked by default.
        if (orderType == 0 || orderType == ORDER_TYPE_BUY_COIN) {
            // 充值只能用现金
            list.add(cash());
            list.add(new PaymentModeEntity(ORDER_PAYMENT_WX_PAY, "微信支付", R.drawable.icon_pay_wechat, ORDER_PAYMENT_WX_PAY, false));
            list.add(new PaymentModeEntity(ORDER_PAYMENT_YINLIAN, "银联支付", R.drawable.icon_pay_yinlian, ORDER_PAYMENT_YINLIAN, false));
        } else if (orderType == ORDER_TYPE_BEAN_COMMODITY) {
            // Bean goods put 彩豆 first, making it the default, with Alipay as the alternative.
            list.add(new PaymentModeEntity(ORDER_PAYMENT_BEAN, "彩豆支付", R.drawable.icon_payment_mode_caidou, ORDER_PAYMENT_BEAN, false));
            list.add(cash());
        } else if (orderType == ORDER_TYPE_CASH_COMMODITY || orderType == ORDER_TYPE_BLIND_BOX
                || orderType == ORDER_TYPE_PAY_FREIGHT) {
            list.add(cash());
            list.add(new PaymentModeEntity(ORDER_PAYMENT_COIN, "彩币支付", R.drawable.icon_pay_coin, ORDER_PAYMENT_COIN, false));
        } else {
            // Any other order type, unknown ones included, gets Alipay alone.
            list.add(cash());
        }
        // Every branch adds at least one entry, so index 0 exists, and this is the only entry
        // checked.
        list.get(0).setCheck(true);
        return list;
    }

    /**
     * A new entity is built on each call, so checking it in one list does not affect another.
     */
    private static PaymentModeEntity cash() {
        return new PaymentModeEntity(ORDER_PAYMENT_ALIPAY, "支付宝支付", R.drawable.icon_pay_alipay, ORDER_PAYMENT_ALIPAY, false);
    }

    /**
     * 选中的支付方式(pay_type), 没有选中时为0
     */
    public static int getCheckedPayment(List<PaymentModeEntity> list) {
        if (list != null) {
            // Returns the typeMode of the first checked entry. A null list, or one with nothing
            // checked, yields ORDER_PAYMENT_UNDEFINE.
            for (PaymentModeEntity entity : list) {
                if (entity.getCheck()) {
                    return entity.getTypeMode();
                }
            }
        }
        return ORDER_PAYMENT_UNDEFINE;
    }
}
