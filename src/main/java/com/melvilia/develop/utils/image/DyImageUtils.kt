/*
 * Downloads an image through the shared OkRequest client, either to share it through a chooser or
 * to keep it in app storage. downloadImage writes the target file on OkHttp's thread. It then
 * posts the file, or null on any failure, to the main thread, where shareImage launches sharing
 * and saveImage2SDCARD shows a toast.
 */
package com.melvilia.develop.utils.image

import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.os.Handler
import android.os.Looper
import androidx.core.content.FileProvider
import com.lanvilin.melvilia.api.getUrlWithHost
import com.melvilia.develop.utils.AppInfoUtils
import com.melvilia.develop.utils.http.okhttp.OkRequest
import com.melvilia.develop.view.ToastHelper
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import java.io.File
import java.io.IOException

/**
 * 图片分享 / 保存 (H5 shareImage / saveImage)
 * 分享文件放在 cacheDir/share/, 经 FileProvider(authority = 包名 + ".fileprovider") 共享;
 * 保存到应用外部目录 Pictures (getExternalFilesDir(DIRECTORY_PICTURES)), 无需存储权限.
 */

private val mainHandler = Handler(Looper.getMainLooper())

/**
 * 下载图片后调起系统分享(image/png)
 */
fun shareImage(activity: Activity?, url: String?) {
    if (activity == null || url.isNullOrEmpty()) {
        return
    }
    // A fixed name under cacheDir, so each share overwrites the previous image.
    val dir = File(activity.cacheDir, "share")
    downloadImage(url, File(dir, "share_image.png")) { file ->
        if (file == null) {
            ToastHelper.showShort("图片下载失败")
            return@downloadImage
        }
        // The download is asynchronous, so the Activity may have closed meanwhile. In that case no
        // chooser is started.
        if (activity.isFinishing || activity.isDestroyed) {
            return@downloadImage
        }
        // getUriForFile throws IllegalArgumentException unless a FileProvider with this authority
        // is declared and its paths cover cacheDir/share.
        val uri = FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", file)
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "image/png"
            putExtra(Intent.EXTRA_STREAM, uri)
            // Lets the receiving app read the content URI without any storage permission.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        activity.startActivity(Intent.createChooser(intent, "分享到"))
    }
}

/**
 * 下载图片保存到应用的 Pictures 目录, 提示保存路径
 */
fun saveImage2SDCARD(url: String?) {
    if (url.isNullOrEmpty()) {
        return
    }
    val context = AppInfoUtils.getAppContext()
    // getExternalFilesDir returns null when external storage is unavailable, so the file falls
    // back to internal filesDir/Pictures.
    val dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: File(context.filesDir, "Pictures")
    // The millisecond timestamp gives each save a new name instead of overwriting.
    downloadImage(url, File(dir, "IMG_${System.currentTimeMillis()}.png")) { file ->
        if (file == null) {
            ToastHelper.showShort("图片保存失败")
        } else {
            ToastHelper.showShort("图片已保存至: ${file.absolutePath}")
        }
    }
}

/**
 * 后台线程下载到 target, 在主线程回调(失败为 null)
 */
private fun downloadImage(url: String, target: File, onDone: (File?) -> Unit) {
    val request = try {
        Request.Builder().url(getUrlWithHost(url)).get().build()
    } catch (e: IllegalArgumentException) {
        // Even a malformed URL reports through onDone on the main thread, so callers always get
        // exactly one callback.
        mainHandler.post { onDone(null) }
        return
    }
    OkRequest.getClient().newCall(request).enqueue(object : Callback {
        override fun onFailure(call: Call, e: IOException) {
            mainHandler.post { onDone(null) }
        }

        override fun onResponse(call: Call, response: Response) {
            val saved: File? = try {
                response.use {
                    val body = it.body
                    if (!it.isSuccessful || body == null) {
                        null
                    } else {
                        // Creates the share or Pictures folder on first use. Without it, opening
                        // the stream throws FileNotFoundException, and the result would be null.
                        target.parentFile?.mkdirs()
                        target.outputStream().use { out -> body.byteStream().copyTo(out) }
                        target
                    }
                }
            } catch (e: IOException) {
                null
            }
            mainHandler.post { onDone(saved) }
        }
    })
}
