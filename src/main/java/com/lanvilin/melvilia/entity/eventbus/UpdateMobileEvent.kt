package com.lanvilin.melvilia.entity.eventbus

/**
 *@describe 手机号更新
 */
class UpdateMobileEvent()
