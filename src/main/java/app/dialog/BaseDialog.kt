/*
 * Base class for dialogs with a fixed layout, where subclasses supply the layout, a width ratio,
 * optional enter and exit animators, and their view wiring. When the dialog is shown, onCreate
 * runs first. It inflates the layout, makes the window background transparent, blocks back-press
 * and outside-touch cancelling, caches the display metrics and calls setupViews.
 * onAttachedToWindow then sizes the window from those metrics and starts any enter animation.
 * dismiss asks for a new exit animator on each call, and dismissImmediately calls the platform
 * dismiss directly.
 */
package app.dialog

import android.animation.Animator
import android.animation.AnimatorSet
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Window
import android.view.WindowManager
import androidx.annotation.LayoutRes
import com.lf.camera.peachair.R

abstract class BaseDialog : Dialog {
    /**
     * Pixel width applied to the window, or WRAP_CONTENT when the ratio is 0.
     */
    private var windowWidth = 0
    private var widthRatio = 1.0f
    /**
     * Set in onCreate and read in onAttachedToWindow, so the two must run in that order or the
     * lateinit access throws.
     */
    private lateinit var displayMetrics: DisplayMetrics
    private var enterAnimator: AnimatorSet? = null
    private var exitAnimator: AnimatorSet? = null
    private val context: Context
    abstract fun getWidthRatio(): Float

    @LayoutRes
    abstract fun getLayoutId(): Int
    abstract fun createEnterAnimator(): AnimatorSet?
    abstract fun createExitAnimator(): AnimatorSet?
    abstract fun setupViews()


    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val window: Window? = this.window
        widthRatio = getWidthRatio()
        // A ratio of 0 means WRAP_CONTENT, otherwise a fraction of the screen width
        windowWidth =
            if (widthRatio == 0f) WindowManager.LayoutParams.WRAP_CONTENT
            else (displayMetrics.widthPixels * widthRatio).toInt()
        val layoutParams = window!!.attributes
        // With a ratio of 0.8 on a display 1080 pixels wide, the width becomes 864 pixels.
        layoutParams.width = windowWidth
        // Height is always WRAP_CONTENT; only the width follows the ratio.
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes = layoutParams
        enterAnimator = createEnterAnimator()
        if (enterAnimator != null) {
            enterAnimator!!.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {}
                // A cancelled enter animation closes the dialog at once and skips the exit
                // animator.
                override fun onAnimationCancel(animation: Animator) {
                    dismissImmediately()
                }

                override fun onAnimationRepeat(animation: Animator) {}
            })
            enterAnimator!!.start()
        }
    }

    constructor(context: Context) : super(context, R.style.BaseAlertDialog) {
        this.context = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (getLayoutId() <= 0) {
            throw RuntimeException("layout resId undefind")
        }
        // This must come before setContentView, because Android refuses window features once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(getLayoutId())
        val window = this.window
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        displayMetrics = context.resources.displayMetrics
        // Runs after setContentView so that subclasses can look up views in the inflated layout.
        setupViews()
    }

    fun getDialogContext(): Context? {
        return context
    }

    override fun dismiss() {
        // When the subclass returns null, the window closes straight away with no animation.
        exitAnimator = createExitAnimator()
        if (exitAnimator == null) {
            dismissImmediately()
            return
        }
        exitAnimator!!.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                dismissImmediately()
            }

            override fun onAnimationCancel(animation: Animator) {
                dismissImmediately()
            }

            override fun onAnimationRepeat(animation: Animator) {}
        })
        exitAnimator!!.start()
    }

    fun dismissImmediately() {
        super.dismiss()
    }
}
