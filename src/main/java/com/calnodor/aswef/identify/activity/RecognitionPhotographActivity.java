/*
 * Camera capture screen for picture recognition. initViews wires the buttons and requests camera
 * and storage permissions; once they are granted, either through the PermissionUtils callback or
 * on return from the system permission screen, setupCamera builds a MagicCameraView2 inside
 * fl_camera and adds tap-to-focus. A shot disables the shutter button and calls takePhoto; the
 * photo listener saves the bitmap on a background thread, then on the UI thread re-enables the
 * button and opens DistinguishActivity with the file path under "PicturePath". Picking an image
 * through the media picker opens the same screen with the same extra. The shared cameraView field
 * stays null until the posted build runs, so every handler checks it first.
 */
package com.calnodor.aswef.identify.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.calnodor.aswef.identify.R;
import com.calnodor.aswef.identify.ViewIds;
import com.calnodor.aswef.identify.base.BaseActivity;
import com.calnodor.aswef.identify.entity.PickerMediaContract;
import com.calnodor.aswef.identify.entity.PickerMediaResutl;
import com.calnodor.aswef.identify.util.FileNameUtils;
import com.calnodor.aswef.identify.util.PermissionUtils;
import com.zero.magicshow.common.iface.TakePhotoListener;
import com.zero.magicshow.core.camera.CameraEngine2;
import com.zero.magicshow.core.widget.CameraFocusView;
import com.zero.magicshow.core.widget.MagicCameraView2;

import com.hjq.permissions.XXPermissions;

import java.util.HashMap;

import kotlin.Unit;
import kotlin.concurrent.ThreadsKt;
import kotlin.jvm.functions.Function0;

public final class RecognitionPhotographActivity extends BaseActivity {
    /**
     * Null until the runnable posted by setupCamera runs, and replaced by a new instance on every
     * setupCamera call.
     */
    private MagicCameraView2 cameraView;
    /**
     * Created lazily by findCachedView; maps boxed view ids to looked-up views.
     */
    private HashMap viewCache;

    @SuppressLint({"ClickableViewAccessibility"})
    private final void setupCamera() {
        this.findCachedView(ViewIds.fl_camera).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View view, MotionEvent event) {
                // Tap to focus at the touched point
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Touches before the camera view exists are ignored.
                    if (RecognitionPhotographActivity.this.cameraView != null) {
                        ((CameraFocusView)RecognitionPhotographActivity.this.findCachedView(ViewIds.camera_focus_view)).startFocus(event.getX(), event.getY());
                        MagicCameraView2 magicCameraView = RecognitionPhotographActivity.this.cameraView;
                        if (magicCameraView != null) {
                            CameraEngine2 cameraEngine = magicCameraView.getCameraEngine2();
                            if (cameraEngine != null) {
                                cameraEngine.focus(event.getX(), event.getY(), new CameraEngine2.FocusCallback() {
                                    @Override
                                    public final void onFocused() {
                                        ((CameraFocusView)RecognitionPhotographActivity.this.findCachedView(ViewIds.camera_focus_view)).finishFocus();
                                    }
                                });
                            }
                        }
                    }
                }

                // The touch is not consumed here, so the view's own touch handling still receives
                // it.
                return false;
            }
        });
        // Posting defers the build to a later turn of the UI thread's message queue instead of
        // running it inside this call.
        this.findCachedView(ViewIds.fl_camera).post(new Runnable() {
            @Override
            public final void run() {
                ((FrameLayout)RecognitionPhotographActivity.this.findCachedView(ViewIds.fl_camera)).removeAllViews();
                RecognitionPhotographActivity.this.cameraView = new MagicCameraView2(RecognitionPhotographActivity.this.context);
                MagicCameraView2 magicCameraView = RecognitionPhotographActivity.this.cameraView;
                if (magicCameraView != null) {
                    magicCameraView.setZOrderOnTop(false);
                }

                magicCameraView = RecognitionPhotographActivity.this.cameraView;
                if (magicCameraView != null) {
                    magicCameraView.setRatio(1.3333334F);
                }

                magicCameraView = RecognitionPhotographActivity.this.cameraView;
                if (magicCameraView != null) {
                    magicCameraView.setTakePhotoListener(new TakePhotoListener() {
                        @Override
                        public final void onTakePhoto(Bitmap bitmap) {
                            // After every capture the flash button is shown as off again.
                            RecognitionPhotographActivity.this.findCachedView(ViewIds.qib_flash).setSelected(false);
                            ((QMUIAlphaImageButton)RecognitionPhotographActivity.this.findCachedView(ViewIds.qib_flash)).setImageResource(R.mipmap.ic_photograph_flash_f);
                            // Save the photo off the main thread, then open the result screen
                            ThreadsKt.thread(true, false, null, null, -1, new Function0<Unit>() {
                                @Override
                                public Unit invoke() {
                                    final String path = FileNameUtils.saveBitmap(RecognitionPhotographActivity.this.context, bitmap);
                                    // Views and startActivity have to be touched on the UI thread,
                                    // so the result is handed back with runOnUiThread.
                                    RecognitionPhotographActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public final void run() {
                                            // Undoes the setClickable(false) done by the shutter
                                            // click handler; this is the only place the shutter is
                                            // re-enabled.
                                            RecognitionPhotographActivity.this.findCachedView(ViewIds.qib_photograph).setClickable(true);
                                            Intent intent = new Intent(RecognitionPhotographActivity.this.activity, DistinguishActivity.class);
                                            // DistinguishActivity receives the saved file's path
                                            // under the same "PicturePath" key that the picker
                                            // path uses.
                                            intent.putExtra("PicturePath", path);
                                            RecognitionPhotographActivity.this.startActivity(intent);
                                        }
                                    });
                                    return Unit.INSTANCE;
                                }
                            });
                        }
                    });
                }

                ((FrameLayout)RecognitionPhotographActivity.this.findCachedView(ViewIds.fl_camera)).addView(RecognitionPhotographActivity.this.cameraView);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recognition_photograph;
    }

    @Override
    protected void initViews() {
        // Toggles the flash by asking the engine to set the opposite of the button's current
        // selected state.
        this.findCachedView(ViewIds.qib_flash).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ImageButton flashButton = (QMUIAlphaImageButton)RecognitionPhotographActivity.this.findCachedView(ViewIds.qib_flash);
                // Starts as false, so the button ends up off whenever there is no camera view or
                // engine.
                boolean selected = false;
                boolean enable;
                if (RecognitionPhotographActivity.this.cameraView != null) {
                    CameraEngine2 cameraEngine = RecognitionPhotographActivity.this.cameraView.getCameraEngine2();
                    if (cameraEngine != null) {
                        enable = !RecognitionPhotographActivity.this.findCachedView(ViewIds.qib_flash).isSelected();
                        // The button shows whatever setFlash returns, not the toggled value that
                        // was passed in.
                        selected = cameraEngine.setFlash(enable);
                    }
                }

                flashButton.setSelected(selected);
                // The icon follows the selected state that was just set, so icon and state cannot
                // disagree.
                if (RecognitionPhotographActivity.this.findCachedView(ViewIds.qib_flash).isSelected()) {
                    ((QMUIAlphaImageButton)RecognitionPhotographActivity.this.findCachedView(ViewIds.qib_flash)).setImageResource(R.mipmap.ic_photograph_flash);
                } else {
                    ((QMUIAlphaImageButton)RecognitionPhotographActivity.this.findCachedView(ViewIds.qib_flash)).setImageResource(R.mipmap.ic_photograph_flash_f);
                }
            }
        });
        this.findCachedView(ViewIds.qib_switch_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                RecognitionPhotographActivity.this.findCachedView(ViewIds.qib_flash).setSelected(false);
                ((QMUIAlphaImageButton)RecognitionPhotographActivity.this.findCachedView(ViewIds.qib_flash)).setImageResource(R.mipmap.ic_photograph_flash_f);
                // The flash button is set to off before switchCamera() is called, on every switch.
                MagicCameraView2 magicCameraView = RecognitionPhotographActivity.this.cameraView;
                if (magicCameraView != null) {
                    magicCameraView.switchCamera();
                }

            }
        });
        // Starts a capture. The result arrives asynchronously through the TakePhotoListener set up
        // in setupCamera.
        this.findCachedView(ViewIds.qib_photograph).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ImageButton button = (QMUIAlphaImageButton)RecognitionPhotographActivity.this.findCachedView(ViewIds.qib_photograph);
                MagicCameraView2 magicCameraView = RecognitionPhotographActivity.this.cameraView;
                if (magicCameraView != null) {
                    CameraEngine2 cameraEngine = magicCameraView.getCameraEngine2();
                    if (cameraEngine != null) {
                        // Disabling the button before takePhoto blocks a second capture until
                        // onTakePhoto's UI runnable enables it again.
                        button.setClickable(false);
                        cameraEngine.takePhoto();
                    }
                }

            }
        });
        this.findCachedView(ViewIds.qib_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                RecognitionPhotographActivity.this.finish();
            }
        });
        // Picker results open DistinguishActivity only when isPicker() is true, and only the first
        // item of getResultData() is used, so it relies on at least one item being present.
        final ActivityResultLauncher launcher = this.registerForActivityResult(new PickerMediaContract(), new ActivityResultCallback<PickerMediaResutl>() {
            @Override
            public final void onActivityResult(PickerMediaResutl result) {
                if (result.isPicker()) {
                    Intent intent = new Intent(RecognitionPhotographActivity.this.activity, DistinguishActivity.class);
                    intent.putExtra("PicturePath", result.getResultData().get(0).getPath());
                    RecognitionPhotographActivity.this.startActivity(intent);
                }

            }
        });
        this.findCachedView(ViewIds.qtv_pick_picture).setOnClickListener(new PickerLaunchClickListener(launcher));
        (new LinearSnapHelper()).attachToRecyclerView((RecyclerView)this.findCachedView(ViewIds.recycler_view));
        this.loadBannerAd((FrameLayout)this.findCachedView(ViewIds.fl_container));
        // Asks for both permissions at once. setupCamera runs only from onGranted here; the
        // system-settings route is handled in onSystemPermissionReturned.
        PermissionUtils.requestPermissions(this, new PermissionUtils.PermissionCallback() {
            @Override
            public final void onGranted() {
                RecognitionPhotographActivity.this.setupCamera();
            }
        }, new String[]{"android.permission.CAMERA", "android.permission.MANAGE_EXTERNAL_STORAGE"});
    }

    @Override
    protected void onSystemPermissionReturned() {
        super.onSystemPermissionReturned();
        // Set up the camera once the permissions have been granted
        if (XXPermissions.isGranted(this, "android.permission.CAMERA", "android.permission.MANAGE_EXTERNAL_STORAGE")) {
            this.setupCamera();
        }

    }

    // Looks up a view by id, caching the result
    public View findCachedView(int id) {
        // A missing view is cached as null, and a null entry is looked up again on the next call
        // because the get below cannot tell it apart from an absent key.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }
}
