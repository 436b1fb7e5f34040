/*
 * Draws a circular countdown: a ring arc that shrinks as time passes, with the remaining time in
 * MM:SS at its centre. Styled attributes fix colours, ring width, text size and the starting
 * seconds. startCountDown drives a linear ValueAnimator whose update listener rewrites timeLeft
 * and mCurrentProgress and then invalidates, and onDraw reads both. onLayout must run before
 * onDraw because it builds the arc bounds. Detaching from the window tears the animator down
 * without notifying the finish listener.
 */
package com.dortara.wallet.collect.lib.widgets

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import com.dortara.android_base.R

class CountDownView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {
    private val mPaint: Paint
    private var mRectF: RectF? = null
    private val mRingColor: Int
    private val mRingWidth: Float
    private val mRingProgessTextSize: Int
    private val mProgessTextColor: Int
    private var mCountdownTime: Int
    private var mHeight = 0
    private var mWidth = 0
    private var mCurrentProgress = 0f
    private var mListener: OnCountDownFinishListener? = null
    private var mAnimator: ValueAnimator? = null
    var isStarted = false

    /**
     * Seconds shown in the centre text; it starts equal to mCountdownTime and is then changed only
     * by the animator.
     */
    private var timeLeft: Int

    init {
        val mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.CountDownView)

        mRingColor = mTypedArray.getColor(R.styleable.CountDownView_ringColor, context.resources.getColor(R.color.primary,null))
        // Read as a plain float, not a dimension, so the value is used as raw pixels for both the
        // stroke and the inset.
        mRingWidth = mTypedArray.getFloat(R.styleable.CountDownView_ringWidth, 40f)
        mRingProgessTextSize = mTypedArray.getDimensionPixelSize(R.styleable.CountDownView_progressTextSize, 40)
        mProgessTextColor = mTypedArray.getColor(R.styleable.CountDownView_progressTextColor, context.resources.getColor(R.color.primary,null))
        mCountdownTime = mTypedArray.getInteger(R.styleable.CountDownView_countdownTime, 60)
        timeLeft = mCountdownTime

        mTypedArray.recycle()
        mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        mPaint.isAntiAlias = true
        setWillNotDraw(false)
    }

    fun setCountdownTime(countdownTime: Int) {
       // Only the next startCountDown uses this value; timeLeft and the displayed text keep the
       // old value until the animator's first update.
       this.mCountdownTime = countdownTime
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        mWidth = measuredWidth
        mHeight = measuredHeight
        // Insets by half the stroke so the ring stays inside the view; a 40px ring gives a 20px
        // inset on every side.
        mRectF = RectF(mRingWidth / 2, mRingWidth / 2, (mWidth - mRingWidth / 2), (mHeight - mRingWidth / 2))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Draw ring
        mPaint.color = mRingColor
        mPaint.style = Paint.Style.STROKE
        mPaint.strokeWidth = mRingWidth
        // Calculate the sweep angle based on the current progress
        canvas.drawArc(mRectF!!, -90f, -(mCurrentProgress * 360f), false, mPaint)

        // Draw remaining time text
        val textPaint = Paint()
        textPaint.isAntiAlias = true
        textPaint.textAlign = Paint.Align.CENTER

        val remainingTimeText = formatSecondsToMMSS(timeLeft)

        textPaint.textSize = mRingProgessTextSize.toFloat()
        textPaint.color = mProgessTextColor

        // Calculate text baseline to center vertically
        val fontMetrics = textPaint.fontMetricsInt
        // fontMetrics.top is negative, so subtracting top+bottom moves the baseline down and
        // centres the glyphs on the rect's middle.
        val baseline = ((mRectF!!.bottom + mRectF!!.top - fontMetrics.bottom - fontMetrics.top) / 2).toInt()

        // Draw the text
        canvas.drawText(remainingTimeText, mRectF!!.centerX(), baseline.toFloat(), textPaint)
    }

    /**
     * Minutes are not capped at 59, so 125 gives "02:05" and 3600 gives "60:00".
     */
    fun formatSecondsToMMSS(seconds: Int): String {
        val minutes = seconds / 60
        val remainingSeconds = seconds % 60
        return String.format("%02d:%02d", minutes, remainingSeconds)
    }


    /**
     * Animates whole seconds from 0 up to countdownTime over countdownTime×1000 ms, so the value
     * rises by about one each second.
     */
    private fun getValA(countdownTime: Long): ValueAnimator {
        val valueAnimator: ValueAnimator = ValueAnimator.ofInt(0, countdownTime.toInt())
        valueAnimator.duration = countdownTime * 1000
        valueAnimator.interpolator = LinearInterpolator()
        valueAnimator.repeatCount = 0
        valueAnimator.animatedFraction
        return valueAnimator
    }


    fun startCountDown() {
        isStarted=true
        isClickable = false
        val va = getValA(mCountdownTime.toLong())
        mAnimator = va

        // Starts at 0 so the first update, with the full time remaining, always differs and
        // triggers a redraw.
        var lastNumber = 0
        va.addUpdateListener { animation: ValueAnimator ->
            if (lastNumber != (mCountdownTime - animation.animatedValue.toString().toInt())) {

                val surplusTime = mCountdownTime - animation.animatedValue.toString().toInt()

                timeLeft = surplusTime
                // Fraction still remaining, from 1 down to 0, which sets the arc sweep.
                mCurrentProgress = timeLeft.toFloat() / mCountdownTime

                lastNumber = (mCountdownTime - animation.animatedValue.toString().toInt())

                invalidate()
            }
        }
        va.start()
        // onAnimationEnd also fires after a cancel, but onDetachedFromWindow removes this listener
        // before cancelling.
        va.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                if (null != mListener) {
                    mListener!!.countDownFinished()
                }
                // Touches are blocked while counting and re-enabled only here.
                this@CountDownView.isClickable = true
            }
        })
    }


    override fun onDetachedFromWindow() {
        // Listeners are removed before cancel so detaching neither calls countDownFinished nor
        // invalidates a detached view.
        mAnimator?.removeAllListeners()
        mAnimator?.removeAllUpdateListeners()
        mAnimator?.cancel()
        mAnimator = null
        super.onDetachedFromWindow()
    }

    fun setAddCountDownListener(listener: OnCountDownFinishListener?) {
        this.mListener = listener
    }

    interface OnCountDownFinishListener {
        fun countDownFinished()
    }
}
