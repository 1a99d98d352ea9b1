/*
 * Shows the result screen for blind boxes and lets the user move on to the opening animation.
 * Every intent extra is read lazily on first use, and every view is looked up lazily as well, so
 * each of them is touched only from initView, initListener or onClick. initView fills in the box
 * name, count and image from the extras. Both confirm buttons start OpenBoxAnimationActivity with
 * the same ids and then finish this screen. The close icon only finishes it.
 */
package com.lanvilin.melvilia.ui.blindbox

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.StringUtils
import com.lanvilin.melvilia.R
import com.lanvilin.melvilia.config.SUCCESS_PAGE_TYPE_BUY
import com.lanvilin.melvilia.config.SUCCESS_PAGE_TYPE_OPEN
import com.melvilia.develop.base.BaseCompatActivity
import com.melvilia.develop.utils.glide.GlideUtils
import com.hjq.shape.view.ShapeTextView

class BlindBoxBuySuccessActivity : BaseCompatActivity(), View.OnClickListener {
   private val mIds by lazy { intent.getStringExtra("ids") }

   //操作类型1默认2手动开盒
   private val mOperateType by lazy { intent.getIntExtra("operateType", SUCCESS_PAGE_TYPE_OPEN) }
   /**
    * A default of 0 leaves the right button label and the amount text as the layout defines them.
    */
   private val blindBoxNum by lazy  { intent.getIntExtra("blindBoxNum",0) }
   private val blindBoxTypeStr by lazy  { intent.getStringExtra("blindBoxTypeStr") }
   private val listImage by lazy  { intent.getStringExtra("listImage") }


   private val mTvSureLeft by lazy { findViewById<ShapeTextView>(R.id.tv_sure_left) }
   private val mTvSureRight by lazy { findViewById<ShapeTextView>(R.id.tv_sure_right) }
   private val mTvBlindAmount by lazy { findViewById<TextView>(R.id.tv_blind_amount) }
   private val mTvBlindName by lazy { findViewById<TextView>(R.id.tv_blind_name) }
   private val mIvOpenResultTip by lazy { findViewById<ImageView>(R.id.iv_open_result_tip) }
   private val mIvBuySuccessTipBg by lazy { findViewById<ImageView>(R.id.iv_buy_success_tip_bg) }
   private val mIvBlindOpenResultBg by lazy { findViewById<ImageView>(R.id.iv_blind_open_result_bg) }
   private val mIvClose by lazy { findViewById<ImageView>(R.id.iv_close) }


   override fun getLayoutId(): Int {
      return R.layout.activity_blind_box_buy_success
   }

   override fun initView() {
      // Only in buy mode is the close tip shown. The left button is shown only for more than one
      // box, so it appears for 3 boxes but not for 1.
      if (mOperateType==SUCCESS_PAGE_TYPE_BUY){
         findViewById<View>(R.id.iv_close_tip).visibility=View.VISIBLE
         if (blindBoxNum>1){
            findViewById<View>(R.id.tv_sure_left).visibility=View.VISIBLE
         }
      }

      if (blindBoxNum>0){
         setText(mTvSureRight,"手动开盒")
         setText(mTvBlindAmount,"数量*$blindBoxNum")
      }
      setText(mTvBlindName,blindBoxTypeStr)
      // A null or empty listImage falls back to the icon_box_holder drawable instead of a remote
      // image.
      if (StringUtils.isEmpty(listImage)){
         GlideUtils.loadImage(this, R.drawable.icon_box_holder,mIvBlindOpenResultBg)
      }else{
         GlideUtils.loadImage(this, listImage,mIvBlindOpenResultBg)
      }
   }


   override fun initListener() {
      setOnClick(mTvSureLeft, this)
      setOnClick(mTvSureRight, this)
      setOnClick(mIvClose, this)
   }

   override fun onClick(v: View) {
      when(v.id){
         // The left button sends blindBoxNum both as "blindBoxNum" and as "maxNum". The right
         // button sends only "maxNum".
         R.id.tv_sure_left -> {
            val intent = Intent(activity, OpenBoxAnimationActivity::class.java)
            intent.putExtra("ids", mIds)
            intent.putExtra("blindBoxNum", blindBoxNum)
            intent.putExtra("maxNum", blindBoxNum)
            startActivity(intent)
            // finish() removes this screen, so going back from the animation skips it.
            finish()
         }
         R.id.iv_close -> {
            finish()
         }

         R.id.tv_sure_right -> {
            val intent = Intent(activity, OpenBoxAnimationActivity::class.java)
            intent.putExtra("ids", mIds)
            intent.putExtra("maxNum", blindBoxNum)
            startActivity(intent)
            finish()
         }
         else->{

         }
      }
   }


}
