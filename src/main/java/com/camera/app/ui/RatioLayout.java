/*
 * LinearLayout whose background shape is handled by a ShapeDelegate built from its attributes.
 * After each layout it sets the delegate's radius to half the height or refreshes the background,
 * and once sized it can measure itself square.
 */
package com.camera.app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import common.widget.shape.helper.ShapeDelegate;

public class RatioLayout extends LinearLayout {

    public ShapeDelegate delegate;

    public RatioLayout(Context context) {
        this(context, null);
    }

    public ShapeDelegate getDelegate() {
        return delegate;
    }

    public RatioLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        delegate = new ShapeDelegate(this, context, attrs);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (delegate.isRadiusHalfHeight()) {
            // E.g. a 48 px tall layout gets radius 24, taken from the final laid-out height.
            delegate.setRadius(getHeight() / 2);
        } else {
            delegate.refreshBackground();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only after a first layout: the larger side becomes an exact size for both, so 200×120 is
        // remeasured as 200×200.
        if (delegate.isWidthHeightEqual() && getWidth() > 0 && getHeight() > 0) {
            int size = Math.max(getWidth(), getHeight());
            int measureSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
            super.onMeasure(measureSpec, measureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setRvbackgroundColor(int color) {
        delegate.setBackgroundColor(color);
    }
}
