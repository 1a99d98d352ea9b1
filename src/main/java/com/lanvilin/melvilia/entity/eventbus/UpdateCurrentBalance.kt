package com.lanvilin.melvilia.entity.eventbus

/**
 *@describe 更新余额
 */
class UpdateCurrentBalance()
