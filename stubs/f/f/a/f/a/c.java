// Stand-in for MagicCamera's take-photo listener.
package f.f.a.f.a;

import android.graphics.Bitmap;

public interface c {
    void a(Bitmap bitmap);
}
