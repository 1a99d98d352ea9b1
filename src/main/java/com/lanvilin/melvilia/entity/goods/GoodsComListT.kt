package com.lanvilin.melvilia.entity.goods

/**
 * @describe 服务器返回的对象-盲盒
 */
data class GoodsComListT<T>(
    val list:List<T>,
    val screen:List<PriceFiltrateEntity>,
    val money2:Float
)
