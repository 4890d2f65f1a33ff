// Stand-in for MagicCamera's preview view: shows the static `scene` (what the camera points at), grey when null.
package com.zero.magicshow.core.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;

import com.zero.magicshow.common.iface.TakePhotoListener;
import com.zero.magicshow.core.camera.CameraEngine2;

public class MagicCameraView2 extends View {

    public static Bitmap scene;

    private final CameraEngine2 engine = new CameraEngine2(this);
    private float ratio;

    public MagicCameraView2(Context context) {
        super(context);
    }

    /**
     * The body is empty here; the real view is a SurfaceView, where this call puts the surface
     * above the window.
     */
    public void setZOrderOnTop(boolean onTop) {
    }

    /** Height to width of the preview, e.g. 4:3. */
    public void setRatio(float ratio) {
        this.ratio = ratio;
        requestLayout();
    }

    public void setTakePhotoListener(TakePhotoListener listener) {
        engine.listener = listener;
    }

    public CameraEngine2 getCameraEngine2() {
        return engine;
    }

    /** Switches between the back and the front camera; the flash goes off. */
    public void switchCamera() {
        engine.front = !engine.front;
        engine.flash = false;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (ratio > 0) {
            setMeasuredDimension(getMeasuredWidth(), (int) (getMeasuredWidth() * ratio));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (scene == null) {
            canvas.drawColor(Color.GRAY);
        } else {
            canvas.drawBitmap(scene, null, new Rect(0, 0, getWidth(), getHeight()), null);
        }
    }
}
