package com.lanvilin.melvilia.entity.eventbus

/**
 *@describe 购买盲盒成功
 */
class GoodsBuySuccess()
