package com.lanvilin.melvilia.entity

/**
 *@describe 支付成功
 */
class PaySuccess
