package common.widget.shape.helper

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import com.lf.camera.peachair.R

/**
 * Draws a view's background as a rounded shape from the layout's attributes: rl_radius (corner
 * radius), rl_radiusHalfHeight (radius of half the height, set by the view after layout),
 * rl_widthHeightEqual (square mode, read by the view's measure) and rl_solidColor (fill colour).
 */
class ShapeDelegate(view: View, context: Context, attrs: AttributeSet?) {
    val isRadiusHalfHeight: Boolean
    val isWidthHeightEqual: Boolean
    private var radius: Float
    private var solidColor: Int
    private val shape = GradientDrawable()

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.RatioLayout)
        radius = a.getDimension(R.styleable.RatioLayout_rl_radius, 0f)
        isRadiusHalfHeight = a.getBoolean(R.styleable.RatioLayout_rl_radiusHalfHeight, false)
        isWidthHeightEqual = a.getBoolean(R.styleable.RatioLayout_rl_widthHeightEqual, false)
        solidColor = a.getColor(R.styleable.RatioLayout_rl_solidColor, Color.TRANSPARENT)
        a.recycle()
        refreshBackground()
        view.background = shape
    }

    fun setRadius(radius: Int) {
        this.radius = radius.toFloat()
        refreshBackground()
    }

    fun setBackgroundColor(color: Int) {
        solidColor = color
        refreshBackground()
    }

    fun refreshBackground() {
        shape.cornerRadius = radius
        shape.setColor(solidColor)
    }
}
