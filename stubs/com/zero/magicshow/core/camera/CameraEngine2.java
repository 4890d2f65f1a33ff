// Stand-in for MagicCamera's camera engine: focus, flash and taking a photo of what the preview shows.
package com.zero.magicshow.core.camera;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.zero.magicshow.common.iface.TakePhotoListener;
import com.zero.magicshow.core.widget.MagicCameraView2;

public class CameraEngine2 {

    public interface FocusCallback {
        void onFocused();
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final View preview;
    /** Set by the preview view: the photo listener, and whether the front camera (no flash) is in use. */
    public TakePhotoListener listener;
    public boolean front;
    public boolean flash;

    public CameraEngine2(View preview) {
        this.preview = preview;
    }

    /**
     * The point is ignored here, and focus is reported at once on the main thread; the real engine
     * drives the camera's autofocus.
     */
    public void focus(float x, float y, FocusCallback callback) {
        main.post(callback::onFocused);
    }

    public boolean setFlash(boolean enable) {
        flash = enable && !front;
        return flash;
    }

    public void takePhoto() {
        Bitmap scene = MagicCameraView2.scene;
        Bitmap photo;
        if (scene != null) {
            photo = scene.copy(Bitmap.Config.ARGB_8888, false);
        } else {
            photo = Bitmap.createBitmap(Math.max(preview.getWidth(), 1), Math.max(preview.getHeight(), 1), Bitmap.Config.ARGB_8888);
            photo.eraseColor(Color.GRAY);
        }
        TakePhotoListener l = listener;
        main.post(() -> {
            if (l != null) {
                l.onTakePhoto(photo);
            }
        });
    }
}
