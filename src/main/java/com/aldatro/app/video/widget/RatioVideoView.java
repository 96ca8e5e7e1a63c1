/*
 * Sizes a video view to the video's aspect ratio inside the space it is first given. setVideoPath
 * reads the frame size and rotation from the file's metadata and swaps width and height for
 * quarter turns. onSizeChanged remembers the first view size, fits the video into it with
 * computeFitRect and writes the result into the parent's layout params. Once viewWidth and
 * viewHeight are both positive, later size changes are ignored, and setVideoPath clears them to
 * refit.
 */
package com.aldatro.app.video.widget;

import android.content.Context;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.VideoView;

public class RatioVideoView extends VideoView {
    //视频真实的宽度高度
    public int videoWidth = 0, videoHeight = 0, videoRotation = 0;
    //设置的VideoView的宽高
    public int viewWidth = 0, viewHeight = 0;
    public RatioVideoView(Context context) {
        this(context,null);
    }

    public RatioVideoView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public RatioVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public int getVideoWidth() {
        return videoWidth;
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize gives the spec size for AT_MOST and EXACTLY, so the video's shape plays
        // no part here; the ratio is applied through layout params.
        this.setMeasuredDimension(getDefaultSize(getWidth(), widthMeasureSpec),
                getDefaultSize(getHeight(), heightMeasureSpec));
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        //监听尺寸变化，使用监听后的宽度
        if (viewHeight>0&&viewWidth>0){
            return;
        }
        // The fitted size applied below brings another size change, which returns at the guard
        // above, so the original box is kept.
        viewHeight = h;
        viewWidth = w;

        int videoWidth = getVideoWidth();
        int videoHeight = getVideoHeight();
        if (videoWidth > 0 && videoHeight > 0) {
            Rect rect = computeFitRect(videoWidth, videoHeight, viewWidth, viewHeight);
            // The cast requires the parent to be a FrameLayout.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
            lp.height = rect.height();
            lp.width = rect.width();
            setLayoutParams(lp);
            requestLayout();
        }
    }

    //重新设置路径后更新宽高
    @Override
    public void setVideoPath(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String widthStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String heightStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String rotationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            videoWidth = Integer.parseInt(widthStr);
            videoHeight = Integer.parseInt(heightStr);
            videoRotation = Integer.parseInt(rotationStr);
            // Maps any rotation into 0..359, e.g. -90 becomes (-90 + 360) % 360 = 270.
            videoRotation = (videoRotation % 360 + 360) % 360;
            if (videoRotation == 90 || videoRotation == 270) {
                int temp = videoWidth;
                videoWidth = videoHeight;
                videoHeight = temp;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try { retriever.release(); } catch (Exception e) { e.printStackTrace(); }
        }
        super.setVideoPath(path);
        // A path set after the first layout fits the view's first size again.
        if (viewWidth > 0 && viewHeight > 0) {
            int w = viewWidth, h = viewHeight;
            // Zeroing the box lets onSizeChanged pass its guard and refit into the remembered
            // size.
            viewWidth = viewHeight = 0;
            onSizeChanged(w, h, getWidth(), getHeight());
        }
    }


    /**
     * Scales w×h down to fit maxW×maxH, keeping the ratio and never enlarging. E.g. 1920×1080 into
     * 1080×1920 gives 1080×607; 4000×3000 into 1000×500 becomes 1000×750, then the recursive call
     * gives 666×500.
     */
    public final Rect computeFitRect(int w, int h, int maxW, int maxH) {
        int nw = 0, nh = 0;
        if (w <= maxW && h <= maxH) { nw = w;nh = h; }
        if (w > maxW && h <= maxH) { nw = maxW; nh = (int) ((float) h / (float) w * nw);  }
        if (h > maxH && w <= maxW) { nh = maxH; nw = (int) ((float) w / (float) h * nh); }
        if (h > maxH && w > maxW) { nw = maxW; nh = (int) (h * (float) nw / w); return computeFitRect(nw, nh, maxW, maxH);  }
        return new Rect(0, 0, nw, nh);
    }

}
