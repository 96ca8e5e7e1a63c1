/*
 * Shows a picture scaled to fit the view under a rectangular crop frame, lets the user drag each
 * of the frame's four edges by a handle at its midpoint, and cuts either the framed region or a
 * three-by-three split of it from the scaled picture. setImagePath decodes and scales the file and
 * sets both the frame (left, top, right, bottom) and the picture's bounds (imageLeft to
 * imageBottom) in view coordinates. onTouchEvent moves the frame within those bounds, onDraw
 * paints both, and the crop methods subtract the picture's origin to turn frame coordinates into
 * bitmap coordinates.
 */
package com.mitetro.qqoaisc.crop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import common.util.ui.display.DensityUtil;

import java.util.ArrayList;

public class CropView extends View {
    public Paint borderPaint, gridPaint, handlePaint;
    public int left, top, right, bottom; // 边框和控制点位置
    public Bitmap sourceBitmap;public Bitmap cropBitmap;
    //裁剪类型，9 为九宫格
    public int cropType=1;
    /**
     * dragMode is the edge being dragged: 0 none, 1 top, 2 bottom, 3 left, 4 right; set on
     * ACTION_DOWN, read on ACTION_MOVE.
     */
    public int downX = 0, downY = 0, dragMode = 0, handleRadius;
    /**
     * Picture bounds in view coordinates, fixed by setImagePath; drags keep the frame's edges
     * inside them.
     */
    public int imageLeft, imageTop, imageRight, imageBottom;public int viewWidth, viewHeight;
    public ArrayList<Bitmap> crop9Bitmaps;
    public Bitmap decodedBitmap;
    public CropView(Context context) {
        this(context,null);
    }

    public CropView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public CropView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        //初始化画笔
        initPaints();
    }

    /**
     * Tiles are cut from the scaled sourceBitmap, so they have on-screen resolution, not the
     * file's. Each part is a third of the frame rounded down, e.g. a 301 px wide frame gives 100
     * px tiles and its rightmost pixel column falls in no tile. A new list replaces crop9Bitmaps
     * on each call; with no picture it is empty.
     */
    public ArrayList<Bitmap> getCrop9Bitmap() {
        crop9Bitmaps = new ArrayList<>();
        if (sourceBitmap == null) return crop9Bitmaps;
        int cropWidth = right - left;
        int partWidth = cropWidth * 1 / 3; // 每块的宽度
        int cropHeight = bottom - top;
        int partHeight = cropHeight * 1 / 3; // 每块的高度

        // 计算原图中裁剪区域的位置
        int startX = left - imageLeft;
        // E.g. imageLeft 40 and left 90 put the frame's left edge at bitmap column 50.
        int startY = top - imageTop;

        // 分割裁剪区域
        crop9Bitmaps.add(Bitmap.createBitmap(sourceBitmap, startX, startY, partWidth, partHeight));
        crop9Bitmaps.add(Bitmap.createBitmap(sourceBitmap, startX + partWidth, startY, partWidth, partHeight));
        crop9Bitmaps.add(Bitmap.createBitmap(sourceBitmap, startX + 2 * partWidth, startY, partWidth, partHeight));
        crop9Bitmaps.add(Bitmap.createBitmap(sourceBitmap, startX, startY + partHeight, partWidth, partHeight));
        crop9Bitmaps.add(Bitmap.createBitmap(sourceBitmap, startX + partWidth, startY + partHeight, partWidth, partHeight));
        crop9Bitmaps.add(Bitmap.createBitmap(sourceBitmap, startX + 2 * partWidth, startY + partHeight, partWidth, partHeight));
        crop9Bitmaps.add(Bitmap.createBitmap(sourceBitmap, startX, startY + 2 * partHeight, partWidth, partHeight));
        crop9Bitmaps.add(Bitmap.createBitmap(sourceBitmap, startX + partWidth, startY + 2 * partHeight, partWidth, partHeight));
        crop9Bitmaps.add(Bitmap.createBitmap(sourceBitmap, startX + 2 * partWidth, startY + 2 * partHeight, partWidth, partHeight));
        return crop9Bitmaps;

    }


    // 获取裁剪后的图片
    public Bitmap getCropBitmap()  {
        if (sourceBitmap == null) return null;
        int startX = left - imageLeft;
        int startY = top - imageTop;
        // The result is kept in cropBitmap so recycleBitmaps can free it.
        cropBitmap=Bitmap.createBitmap(sourceBitmap, startX, startY, right - left, bottom - top);
        return cropBitmap;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (sourceBitmap != null) {
            // 计算居中位置
            int x = viewWidth / 2 - sourceBitmap.getWidth() / 2;
            int y = viewHeight / 2 - sourceBitmap.getHeight() / 2;
            // x and y use the same formula as imageLeft and imageTop in setImagePath, so the drawn
            // picture lines up with the bounds the frame is held to.
            canvas.drawBitmap(sourceBitmap, x, y, handlePaint);
            canvas.drawRect(left, top, right, bottom, borderPaint);
            // 绘制控制点
            canvas.drawCircle(left/2 + right/2, top, handleRadius / 2, handlePaint);
            canvas.drawCircle(right, top/2 + bottom/2, handleRadius / 2, handlePaint);
            canvas.drawCircle(left/2 + right/2, bottom, handleRadius / 2, handlePaint);
            canvas.drawCircle(left, top/2 + bottom/2, handleRadius / 2, handlePaint);

            // Lines at one and two thirds of the frame, matching getCrop9Bitmap's tile borders up
            // to rounding.
            if (cropType == 9) {
                // 绘制四条分隔线
                canvas.drawLine(left + (right - left) / 3, top, left + (right - left) / 3, bottom, gridPaint);
                canvas.drawLine(left + (right - left) * 2 / 3, top, left + (right - left) * 2 / 3, bottom, gridPaint);
                canvas.drawLine(left, top + (bottom - top) * 1 / 3, right, top + (bottom - top) * 1 / 3, gridPaint);
                canvas.drawLine(left, top + (bottom - top) * 2 / 3, right, top + (bottom - top) * 2 / 3, gridPaint);
            }

        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // setImagePath lays the image out from these sizes, so it depends on a measure having run
        // first; while both are 0 its scale is not positive.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int eventX = (int) event.getX();
        int eventY = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // 根据监听到的动作来实现移动操作
                switch (dragMode) {
                    case 1:
                        // A move that would put the edge outside the picture or within
                        // handleRadius of the opposite edge is ignored, so the edge stays at its
                        // last accepted position instead of snapping to the limit; the other three
                        // cases keep the same rule.
                        int newTop = (int) event.getY();
                        // 检查新的top是否在图片范围内
                        if (newTop >= imageTop && newTop < bottom - handleRadius) {
                            // 更新对象的位置
                            top = newTop;
                            // 重新绘制对象
                            invalidate();
                        }
                        break;
                    case 2:
                        int newBottom = (int) event.getY();
                        // 检查新的bottom是否在图片范围内
                        if (newBottom > top + handleRadius && newBottom <= imageBottom) {
                            // 更新对象的位置
                            bottom = newBottom;
                            // 重新绘制对象
                            invalidate();
                        }
                        break;
                    case 3:
                        int newLeft = (int) event.getX();
                        // 检查新的left是否在图片范围内
                        if (newLeft >= imageLeft && newLeft < right - handleRadius) {
                            // 更新对象的位置
                            left = newLeft;
                            // 重新绘制对象
                            invalidate();
                        }
                        break;
                    case 4:
                        int newRight = (int) event.getX();
                        // 检查新的right是否在图片范围内
                        if (newRight > left + handleRadius && newRight <= imageRight) {
                            // 更新对象的位置
                            right = newRight;
                            // 重新绘制对象
                            invalidate();
                        }
                        break;
                }
                Log.e("123:", "location:" + dragMode + "===top:" + top + "===bottom:" + bottom + "===left:" + left + "===right:" + right);
                break;
            // Handles are tested in the order top, bottom, left, right; the first hit sets
            // dragMode and break leaves the switch, so where zones overlap on a small frame the
            // earlier edge wins. A touch outside every zone leaves dragMode 0 and later moves
            // change nothing; lifting the finger does not clear it, the next down does.
            case MotionEvent.ACTION_DOWN:
                downX = eventX;
                downY = eventY;
                dragMode = 0;
                //上
                if (eventX > left/2 + right/2 - handleRadius * 2 && eventX < left/2 + right/2 + handleRadius * 2) {
                    if (eventY > top - handleRadius * 2 && eventY < top + handleRadius * 2) {
                        dragMode = 1;
                        break;
                    }
                }
                //下
                if (downX > left/2 + right/2 - handleRadius * 2 && downX < left/2 + right/2 + handleRadius * 2) {
                    if (downY > bottom - handleRadius * 2 && downY < bottom + handleRadius * 2) {
                        dragMode = 2;
                        break;
                    }
                }
                //左
                if (downX > left - handleRadius * 4 && downX < left + handleRadius * 4) {
                    if (downY > top/2 + bottom/2 - handleRadius * 2 && downY < top/2 + bottom/2 + handleRadius * 2) {
                        dragMode = 3;
                        break;
                    }
                }
                //右
                if (downX > right - handleRadius * 4 && downX < right + handleRadius * 4) {
                    if (downY > top/2 + bottom/2 - handleRadius * 2 && downY < top/2 + bottom/2 + handleRadius * 2) {
                        dragMode = 4;
                        break;
                    }
                }
        }
        // Returning true claims the gesture, so its later move events arrive here.
        return true;
    }


    public void setCropType(int value) {
        cropType=value;
    }

    public void setImagePath(String path) {
        Log.e("123:。。。","width:"+viewWidth+"===height:"+viewHeight);
        decodedBitmap = BitmapFactory.decodeFile(path);
        // An unreadable file leaves no picture, and both crop methods then give nothing.
        if (decodedBitmap == null) return;
        // 图片原始尺寸
        int imageWidth = decodedBitmap.getWidth();
        int imageHeight = decodedBitmap.getHeight();
        // 计算缩放比例
        double scale =Math.min((viewWidth-handleRadius*2) *1.0 / imageWidth, (viewHeight-handleRadius*2)*1.0 / imageHeight);
        int newWidth = (int)(imageWidth * scale);
        int newHeight = (int)(imageHeight * scale);

        // 缩放图片
       sourceBitmap = Bitmap.createScaledBitmap(decodedBitmap, newWidth, newHeight, true);
        // 初始化边框和控制点位置
         top = viewHeight / 2 - sourceBitmap.getHeight() / 2;
         // The frame starts on the picture bounds set below, so a crop before any drag covers the
         // whole scaled picture.
         bottom = viewHeight / 2 + sourceBitmap.getHeight() / 2;
         left = viewWidth / 2 - sourceBitmap.getWidth() / 2;
         right = viewWidth / 2 + sourceBitmap.getWidth() / 2;
        imageTop = viewHeight / 2 - sourceBitmap.getHeight() / 2;
        imageBottom = viewHeight / 2 + sourceBitmap.getHeight() / 2;
        imageLeft = viewWidth / 2 - sourceBitmap.getWidth() / 2;
        imageRight = viewWidth / 2 + sourceBitmap.getWidth() / 2;
        // 重绘视图
        invalidate();
    }

    //初始化画笔
    public final void initPaints() {
        // 初始化画笔
        borderPaint = new Paint();
        borderPaint.setColor(Color.parseColor("#6353FB"));
        borderPaint.setStrokeWidth(DensityUtil.dp2px(getContext(),2));
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);

        gridPaint = new Paint();
        gridPaint.setColor(Color.parseColor("#FFFFFF"));
        gridPaint.setStrokeWidth(DensityUtil.dp2px(getContext(), 1));
        gridPaint.setAntiAlias(true);
        gridPaint.setStyle(Paint.Style.STROKE);

        handlePaint = new Paint();
        handlePaint.setColor(Color.parseColor("#6353FB"));
        handlePaint.setAntiAlias(true);
        handlePaint.setStyle(Paint.Style.FILL);
        // handleRadius is also the margin in setImagePath and the smallest gap allowed between
        // opposite edges while dragging; it is set here from the constructor, before any layout.
        handleRadius = DensityUtil.dp2px(getContext(), 10);
    }


    /**
     * Afterwards sourceBitmap is null, so onDraw draws nothing and both crop methods need
     * setImagePath again. A bitmap returned by getCropBitmap is recycled here and must not be used
     * after.
     */
    public void recycleBitmaps() {
        if (cropBitmap != null) {
            cropBitmap.recycle();
            cropBitmap = null;
        }
        if (sourceBitmap != null) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }
        if (decodedBitmap != null) {
            decodedBitmap.recycle();
            decodedBitmap = null;
        }
        // Only the list is dropped; tiles from getCrop9Bitmap are not recycled here, so callers
        // holding them can keep using them.
        if (crop9Bitmaps != null) {
            crop9Bitmaps.clear(); // 清空9宫格位图列表
            crop9Bitmaps = null;  // 将列表引用设置为null
        }
    }


}
