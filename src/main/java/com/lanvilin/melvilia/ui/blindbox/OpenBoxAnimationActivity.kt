/*
 * Plays a Lottie box-opening animation with a sound, then either hands off to a web page for
 * opening several boxes or shows a result dialog for one box. initView picks the path from the
 * blindBoxNum extra. For a single box, openNext requests a result: a trial play when there is no
 * ids extra, otherwise a real open of one box. Only a result with goods starts the animation, and
 * the animation's end shows BlindBoxOpenResultDialog with this activity as its listener. The one
 * MediaPlayer is reset for each animation and released when the screen closes or is destroyed.
 */
package com.lanvilin.melvilia.ui.blindbox

import android.animation.Animator
import android.content.Intent
import android.media.MediaPlayer
import android.os.Handler
import android.view.View
import androidx.collection.ArrayMap
import com.airbnb.lottie.LottieAnimationView
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.StringUtils
import com.lanvilin.melvilia.R
import com.lanvilin.melvilia.api.getH5HttpUrl
import com.lanvilin.melvilia.api.H5_URL_OPEN_ALL_BOX
import com.lanvilin.melvilia.api.openBlindBox
import com.lanvilin.melvilia.api.tryPlayBlindBox
import com.lanvilin.melvilia.entity.blind_box.BlindOpenResultEntity
import com.lanvilin.melvilia.entity.eventbus.OpenBoxEvent
import com.lanvilin.melvilia.view.BlindBoxOpenResultDialog
import com.melvilia.develop.base.BaseCompatActivity
import com.melvilia.develop.ui.WebViewActivity
import com.melvilia.develop.utils.LogUtil
import com.melvilia.develop.utils.eventbus.EventBusUtils
import com.melvilia.develop.utils.http.okhttp.MyGsonCallback
import com.melvilia.develop.view.ToastHelper

class OpenBoxAnimationActivity : BaseCompatActivity(), View.OnClickListener,
    BlindBoxOpenResultDialog.ResultDialogClick {
    private val mIvOpenBox by lazy { findViewById<LottieAnimationView>(R.id.iv_open_box) }
    private var isOpenedBox = false
    private val mediaPlayer by lazy { MediaPlayer() }

    /**最大可以开启的次数*/
    private var maxNum = 0
    /**
     * Created with the no-argument constructor during construction on the main thread, so work
     * posted by openNext runs there, and onDestroy can clear anything still queued.
     */
    private val mHandler = Handler()
    /**
     * Null when the extra is absent, and openNext treats null or empty as a trial play.
     */
    private val mIds by lazy { intent.getStringExtra("ids") }
    /**
     * Defaults to 0, so a missing extra is handled as a single-box open.
     */
    private val blindBoxNum by lazy { intent.getIntExtra("blindBoxNum", 0) }
    override fun getLayoutId(): Int = R.layout.activity_open_box_animation

    override fun initView() {
        findViewById<View>(R.id.iv_open).setOnClickListener(this)
        // Lowered by one after each successful real open, and the dialog is told the limit is
        // reached once it equals 0.
        maxNum = intent.getIntExtra("maxNum",0)
        // For example, 3 boxes take the whole-box animation and web page, while 0 or 1 takes the
        // single-result request.
        if (blindBoxNum > 1) {
            showMultiOpenAnimation()//整盒开启动画
        } else {
            openNext()//开启盲盒
        }
    }

    /**
     * 尝试玩后开启盲盒
     */
    private fun tryOpenBox() {
        // If the JSON does not parse or has no goods, a toast is shown and no animation plays;
        // maxNum is left unchanged for trial plays.
        tryPlayBlindBox(object : MyGsonCallback() {
            override fun onSuccessNoCode(result: String) {
                val entity = GsonUtils.fromJson(result, BlindOpenResultEntity::class.java)
                if (entity == null) {
                    ToastHelper.showShort("开盒结果数据有误")
                    return
                }
                if (entity.goods.isEmpty()) {
                    ToastHelper.showShort("盲盒商品为空")
                    return
                }
                showOpenAnimation(entity, true)
            }
        })
    }

    /**
     * 整盒启动动画
     */
    private fun showMultiOpenAnimation() {
        // The image folder is set before the animation JSON so that Lottie can resolve the images
        // the JSON refers to.
        mIvOpenBox.imageAssetsFolder = "open_box/"
        mIvOpenBox.setAnimation("open_box/openBox.json")
        val multiCallBack = object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                startPlayer()
                mIvOpenBox.visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animator) {
                // Passes the page URL plus a JSON string such as {"ids":"…","nums":3} under the
                // boxsInfo extra, then finishes this screen.
                val intent = Intent(activity, WebViewActivity::class.java)
                val bundle = ArrayMap<String, Any?>()
                intent.putExtra("url", getH5HttpUrl(H5_URL_OPEN_ALL_BOX))
                bundle["ids"] = mIds
                bundle["nums"] = blindBoxNum
                intent.putExtra("boxsInfo", GsonUtils.toJson(bundle))
                startActivity(intent)
                mIvOpenBox.cancelAnimation()
                mIvOpenBox.progress = 0.02f
                finish()
            }

            override fun onAnimationCancel(animation: Animator) {


            }

            override fun onAnimationRepeat(animation: Animator) {

            }
        }
        // The same view is reused for every round, so old listeners are dropped first; otherwise
        // an earlier round's end handler would also fire.
        mIvOpenBox.removeAllAnimatorListeners()
        mIvOpenBox.addAnimatorListener(multiCallBack)
        mIvOpenBox.playAnimation()
    }

    /**
     * 开盒启动动画
     * isTryPlay true 试玩开盒，false 盲盒开盒
     */
    private fun showOpenAnimation(entity: BlindOpenResultEntity, isTryPlay: Boolean) {
        mIvOpenBox.imageAssetsFolder = "open_box/"
        mIvOpenBox.setAnimation("open_box/openBox.json")
        val animatorCallBack: Animator.AnimatorListener = object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                startPlayer()
                mIvOpenBox.visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animator) {
                LogUtil.i(" dialog----  onAnimationEnd")
               // For example, maxNum 1 drops to 0 after a real open, so the dialog receives true
               // for its limit flag.
               BlindBoxOpenResultDialog.showResultDialog(
                    activity, entity, isTryPlay, maxNum == 0, this@OpenBoxAnimationActivity
                )
                mIvOpenBox.cancelAnimation()
                // Parks the view at an early frame instead of leaving it on the last one.
                mIvOpenBox.progress = 0.02f
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        }
        mIvOpenBox.removeAllAnimatorListeners()
        mIvOpenBox.addAnimatorListener(animatorCallBack)
        mIvOpenBox.playAnimation()
    }

    /**
     * After release the player cannot be started again, so this runs only when the screen closes
     * (close, or onDestroy for a screen that finished another way).
     */
    private fun closePlayer() {
        if (mediaPlayer.isPlaying) mediaPlayer.stop()
        mediaPlayer.release()
    }

    private fun startPlayer() {
        // The player is reused each round, so it is reset to the idle state before a new data
        // source is set; the descriptor can be closed once setDataSource has it, and prepare
        // blocks until the file is ready.
        val afd = assets.openFd("open_box.mp3")
        mediaPlayer.reset()
        mediaPlayer.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
        afd.close()
        mediaPlayer.prepare()
        mediaPlayer.start()
    }

    /**
     * 开启盲盒
     */
    private fun requestOpenBlindBox() {
        // openNext already sends empty ids to the trial path, so this guard only matters if the
        // method is reached another way.
        if (StringUtils.isEmpty(mIds)) return
        val params = LinkedHashMap<String, String?>()
        params["ids"] = mIds
        // Each request opens exactly one box, whatever the count in the intent.
        params["nums"] = "1"
        openBlindBox(params, object : MyGsonCallback() {
            override fun onSuccessNoCode(result: String) {
                val entity = GsonUtils.fromJson(result, BlindOpenResultEntity::class.java)
                if (entity == null) {
                    ToastHelper.showShort("开盒结果数据有误")
                    return
                }
                if (entity.goods.isEmpty()) {
                    ToastHelper.showShort("盲盒商品为空")
                    return
                }
                isOpenedBox = true
                // For example, a starting maxNum of 2 becomes 1 after the first open and 0 after
                // the second.
                --maxNum
                showOpenAnimation(entity, false)
            }
        })
    }

    override fun initListener() {
        setOnClick(mIvOpenBox, this)
    }

    override fun finish() {
        // The OpenBoxEvent is posted only on the single-box path; the real finish runs 100 ms
        // later through the view's message queue.
        if (blindBoxNum <= 1) {
            EventBusUtils.post(OpenBoxEvent())
        }
        mIvOpenBox.postDelayed({
            super@OpenBoxAnimationActivity.finish()
        }, 100)
    }

    /**
     * The player is released before finishing, and the exit uses a fade animation with no enter
     * animation.
     */
    override fun close() {
        closePlayer()
        finish()
        overridePendingTransition(0, R.anim.act_anim_alpha_exit)
    }

    override fun onClick(v: View) {}
    override fun openNext() {
        mHandler.post {
            if (StringUtils.isEmpty(mIds)) {
                tryOpenBox()
            } else {
                requestOpenBlindBox()
            }
        }
    }

    override fun onDestroy() {
        // Also drops openNext runnables that have not run yet, so no request starts after the
        // screen is gone.
        mHandler.removeCallbacksAndMessages(null) //防止内存泄漏
        mediaPlayer.release()
        super.onDestroy()
    }
}
