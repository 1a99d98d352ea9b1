/*
 * Immutable data class pairing a goods id with an image string.
 */
package com.lanvilin.melvilia.entity.store

data class BannerBean(val goods_id : Int,
                      val image : String) {
}
