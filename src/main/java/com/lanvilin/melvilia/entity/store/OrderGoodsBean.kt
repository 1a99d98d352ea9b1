/*
 * Data class for one goods entry, where prices and counts are strings and the image and integral
 * price may be null.
 */
package com.lanvilin.melvilia.entity.store

import com.lanvilin.melvilia.entity.box_cient.AttrConf

data class OrderGoodsBean(val id : Int,
                          val mg_id : Int,
                          val integral_price: String?,
                          val list_image: String?,
                          val name: String,
                          val sell_num: String,
                          val sell_price: String,
                          val attr_conf : AttrConf ?
) {
    /**
     * Declared in the body, so equals, hashCode, toString and copy ignore it.
     */
    var list_buy_icon = ""
}
