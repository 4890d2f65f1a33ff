/*
 * Drives the legacy android.hardware.Camera API. start opens the camera and hooks the TextureView,
 * the preview begins once both the camera and the surface exist, takePicture writes the JPEG bytes
 * to a file, and release frees the camera. Every public method first checks the camera field,
 * which is null before start succeeds and after release, so calls made in the wrong order do
 * nothing instead of throwing. Pair each start with a release so the camera is not kept open.
 */
package com.calnodor.aswef.identify.util;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.TextureView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * Back camera shown on a TextureView. A photo is saved as a JPEG file in the app's cache folder and
 * its path handed to the PictureListener on the main thread.
 */
public class CameraHelper implements TextureView.SurfaceTextureListener {

    private final Activity activity;
    private final TextureView textureView;
    private Camera camera;
    private PictureListener pictureListener;

    public CameraHelper(Activity activity, TextureView textureView) {
        this.activity = activity;
        this.textureView = textureView;
    }

    /**
     * Opens the camera; the preview starts as soon as the TextureView's surface is available.
     */
    public void start() {
        try {
            // Camera.open with no argument opens the first back-facing camera. It returns null
            // when there is none and throws when the camera is in use or not permitted; both cases
            // leave camera null, so start returns.
            camera = Camera.open();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        if (camera == null) {
            return;
        }
        camera.setDisplayOrientation(90);
        // The listener is set before the isAvailable check. If the surface already exists, its
        // available callback has already fired, so the preview is started here; otherwise
        // onSurfaceTextureAvailable starts it later.
        textureView.setSurfaceTextureListener(this);
        if (textureView.isAvailable()) {
            startPreview(textureView.getSurfaceTexture());
        }
    }

    private void startPreview(SurfaceTexture surface) {
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewTexture(surface);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    public void setPictureListener(PictureListener pictureListener) {
        this.pictureListener = pictureListener;
    }

    /**
     * Turns the torch on or off; does nothing when the camera has no such flash mode.
     */
    public void setFlashEnabled(boolean enabled) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        String mode = enabled ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
        // getSupportedFlashModes returns null on cameras without a flash, hence the null check
        // before contains.
        List<String> modes = parameters.getSupportedFlashModes();
        if (modes != null && modes.contains(mode)) {
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
    }

    public void takePicture() {
        if (camera == null) {
            return;
        }
        try {
            // Only the JPEG callback is supplied; the shutter and raw callbacks are null.
            camera.takePicture(null, null, (data, cam) -> savePicture(data));
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    private void savePicture(byte[] jpeg) {
        File file = new File(activity.getCacheDir(), "IMG_" + FileNameUtils.getTimeString() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(jpeg);
        } catch (IOException e) {
            e.printStackTrace();
            // On a write failure the listener is not called at all.
            return;
        }
        String path = file.getPath();
        activity.runOnUiThread(() -> {
            if (pictureListener != null) {
                pictureListener.onPictureTaken(path);
            }
        });
    }

    public void release() {
        // Detaching the listener first keeps a late surface callback from starting a preview on
        // the released camera.
        textureView.setSurfaceTextureListener(null);
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        startPreview(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (camera != null) {
            camera.stopPreview();
        }
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    public interface PictureListener {
        void onPictureTaken(String picturePath);
    }
}
