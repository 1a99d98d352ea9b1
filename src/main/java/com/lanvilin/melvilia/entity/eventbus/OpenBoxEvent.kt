package com.lanvilin.melvilia.entity.eventbus

/**
 *@describe 开盒子成功
 */
class OpenBoxEvent()
