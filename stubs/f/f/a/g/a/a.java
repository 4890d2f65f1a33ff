// Stand-in for MagicCamera's camera engine: focus, flash and taking a photo of what the preview shows.
package f.f.a.g.a;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.zero.magicshow.core.widget.MagicCameraView2;

public class a {

    public interface f_2 {
        void a();
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final View preview;
    /** Set by the preview view: the photo listener, and whether the front camera (no flash) is in use. */
    public f.f.a.f.a.c listener;
    public boolean front;
    public boolean flash;

    public a(View preview) {
        this.preview = preview;
    }

    public void g(float x, float y, f_2 callback) {
        main.post(callback::a);
    }

    public boolean s(boolean enable) {
        flash = enable && !front;
        return flash;
    }

    public void t() {
        Bitmap scene = MagicCameraView2.scene;
        Bitmap photo;
        if (scene != null) {
            photo = scene.copy(Bitmap.Config.ARGB_8888, false);
        } else {
            photo = Bitmap.createBitmap(Math.max(preview.getWidth(), 1), Math.max(preview.getHeight(), 1), Bitmap.Config.ARGB_8888);
            photo.eraseColor(Color.GRAY);
        }
        f.f.a.f.a.c l = listener;
        main.post(() -> {
            if (l != null) {
                l.a(photo);
            }
        });
    }
}
