package com.lanvilin.melvilia.entity.eventbus

/**
 *@describe 音乐播放状态
 */
class OperateMusic(val type:Boolean)
