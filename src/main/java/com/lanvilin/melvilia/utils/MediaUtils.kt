/*
 * Plays looping background music from the API host through one shared MediaPlayer, driven by three
 * flags. wanted means a page asked once, playing means music should sound now, and prepared means
 * async preparation is done. Pause and stop only clear playing or release the player, so a
 * preparation still in flight will not start sound. Because wanted stays set, a later
 * startUrlPlayer(false) rebuilds the player.
 */
package com.lanvilin.melvilia.utils

import android.media.AudioAttributes
import android.media.MediaPlayer
import android.util.Log
import com.lanvilin.melvilia.api.HttpHost

/**
 * 背景音乐
 */
object MediaUtils {
    private const val TAG = "MediaUtils"
    private var mediaPlayer: MediaPlayer? = null
    private var prepared = false

    // 页面是否请求过播放
    private var wanted = false

    // 当前是否应在播放 (准备中被暂停时, 准备好后不播放)
    private var playing = false

    /**
     * @param fromPage true: 页面请求播放; false: 页面重新显示, 之前请求过才恢复
     */
    fun startUrlPlayer(fromPage: Boolean) {
        if (fromPage) wanted = true
        if (!wanted) return
        playing = true
        val player = mediaPlayer
        if (player != null) {
            // While the player is still preparing, the playing flag set above makes the prepared
            // listener start playback instead.
            if (prepared && !player.isPlaying) player.start()
            return
        }
        val newPlayer = MediaPlayer()
        mediaPlayer = newPlayer
        prepared = false
        try {
            newPlayer.setAudioAttributes(
                AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build()
            )
            newPlayer.isLooping = true
            newPlayer.setOnPreparedListener {
                prepared = true
                if (playing) it.start()
            }
            // Returning true marks the error handled, so the completion listener is not invoked.
            // The player is released, and the next start builds a new one.
            newPlayer.setOnErrorListener { _, what, extra ->
                Log.w(TAG, "play error $what/$extra")
                stopPlayer()
                true
            }
            newPlayer.setDataSource(HttpHost.HOST + "music/bgm.mp3")
            newPlayer.prepareAsync()
        } catch (e: Exception) {
            Log.w(TAG, "play failed", e)
            stopPlayer()
        }
    }

    fun pausePlayer() {
        playing = false
        val player = mediaPlayer ?: return
        if (prepared && player.isPlaying) player.pause()
    }

    fun stopPlayer() {
        playing = false
        prepared = false
        mediaPlayer?.release()
        mediaPlayer = null
    }
}
