/*
 * Manages one floating overlay window that shows a view supplied by the caller. init must run
 * first to get the WindowManager. showWindow then removes any earlier overlay, adds the new view
 * centred at 200x110 dp, and sends its touches to a GestureDetector. A drag moves the window by
 * updating its layout params, and a single tap launches the home Activity class that BaseApp
 * supplies. hideWindow detaches the current view.
 */
package com.dortara.wallet.collect.lib.widgets

import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.util.DisplayMetrics
import android.view.GestureDetector
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import com.dortara.wallet.collect.lib.BaseApp
import com.dortara.wallet.collect.lib.common.Utils
import kotlin.LazyThreadSafetyMode

/**
 * 使用说明：视为单例动态悬浮框悬浮在屏幕桌面使用。
 * 1、init初始化对象；
 * 2、showWindow显示自定义的View；
 * 3、hideWindow隐藏该View。
 */
class DeskWindow private constructor(){
    companion object {
        /**
         * The instance is built on first access under a lock, so every caller shares the same
         * view, windowManager and start coordinates.
         */
        val INSTANCE: DeskWindow by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { DeskWindow() }
    }

    //悬浮框的View
    private var view:View? = null
    //窗口管理者
    internal lateinit var  windowManager:WindowManager
    //悬浮框是否在移动
    private var isMove = false
    //悬浮框的起始坐标
    internal var mStartX = 0
    internal var mStartY = 0

    /**
     * Call this before showWindow or hideWindow, or the lateinit windowManager throws on first
     * use.
     */
    fun init(context: Context){
        windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    }

    fun hideWindow(){
        if(view != null){
            try {
                // Any exception from removal is swallowed, so calling this before the view has
                // been added does not stop showWindow.
                windowManager.removeViewImmediate(view)
            }catch (e: Exception){

            }
        }
    }

    fun showWindow(view:View){
        //清理之前动态悬浮框
        hideWindow()
        this.view = view

        val screen = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(screen)

        var params = WindowManager.LayoutParams()
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        params.format = PixelFormat.RGBA_8888
        // NOT_FOCUSABLE leaves key input with the window behind, and NOT_TOUCH_MODAL passes
        // touches outside this window through to windows behind it.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
        params.width = Utils.dip2px(view.context, 200F)
        params.height = Utils.dip2px(view.context, 110F)
        // 以屏幕左上角为原点，初始位置居中。
        params.gravity = Gravity.TOP or Gravity.LEFT
        // On a screen 1080 px wide with a window 600 px wide, x = 540 - 300 = 240.
        params.x = screen.widthPixels / 2 - params.width / 2
        params.y = screen.heightPixels / 2 - params.height / 2

        //View添加手势功能，主要功能是拖动悬浮窗口，是否需要打开主界面
        val mGesture = GestureDetector(this.view!!.context, object :GestureDetector.SimpleOnGestureListener(){

            override fun onDown(e: MotionEvent): Boolean {
                // 获得当前悬浮窗的位置坐标
                mStartX = params.x
                mStartY = params.y
                return super.onDown(e)
            }

            override fun onSingleTapUp(e: MotionEvent): Boolean {
                val baseApp = view.context.applicationContext as BaseApp
                val cls = baseApp.homeClass
                //由BaseApp提供主界面的Class
                val intent = Intent(view.context, cls)
                // NEW_TASK allows the start from a non-Activity context, and CLEAR_TASK removes
                // the activities already in that task.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                view.context.startActivity(intent)
                return super.onSingleTapUp(e)
            }

            override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
                if(e1 == null)
                    // Without the initial down event there is no starting point, so the scroll is
                    // not consumed.
                    return false
                // Raw screen coordinates stay valid while the view moves. Starting at x 240 with
                // the finger moving from rawX 500 to 560 gives x = 300.
                params.x = mStartX + (e2.rawX.toInt() - e1.rawX.toInt())
                params.y = mStartY + (e2.rawY.toInt() - e1.rawY.toInt())
                windowManager.updateViewLayout(view, params)
                return true
            }
        })

        //先拦截该View的Touch事件传递
        this.view!!.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                return mGesture.onTouchEvent(event)
            }

        })

        // TYPE_APPLICATION_OVERLAY needs the draw-over-other-apps permission to be granted for
        // this call to succeed.
        windowManager.addView(view, params)
    }

}
