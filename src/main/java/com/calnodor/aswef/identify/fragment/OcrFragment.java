/*
 * Home tab offering four recognition modes as a two-column grid of images. Tapping an image stores
 * its position as the mode and requests an action. When the action is ready, mode 0 goes to the
 * camera screen after permissions, and the other modes show a bottom sheet for choosing camera or
 * album. The camera and picker results both come back through launchers registered in onAttach and
 * end in recognizeImage. That method runs the recognizer for the stored mode and opens the result
 * screen with the text. Views are looked up through a cache that onDestroyView clears.
 */
package com.calnodor.aswef.identify.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.calnodor.aswef.identify.R;
import com.calnodor.aswef.identify.ViewIds;
import com.calnodor.aswef.identify.activity.DistinguishActivity;
import com.calnodor.aswef.identify.activity.PhotographActivity;
import com.calnodor.aswef.identify.adapter.OcrImageAdapter;
import com.calnodor.aswef.identify.base.BaseFragment;
import com.calnodor.aswef.identify.decoration.GridSpacingItemDecoration;
import com.calnodor.aswef.identify.entity.PickerMediaContract;
import com.calnodor.aswef.identify.entity.PickerMediaParameter;
import com.calnodor.aswef.identify.entity.PickerMediaResutl;
import com.calnodor.aswef.identify.util.PermissionUtils;
import com.calnodor.aswef.identify.util.ocr.OcrRecognizer;
import com.calnodor.aswef.identify.util.ocr.RecognizeCallback;

import java.util.HashMap;

import kotlin.collections.CollectionsKt;

public final class OcrFragment extends BaseFragment {
    /**
     * Adapter position of the tapped grid item, 0 to 3. It picks the image source in onActionReady
     * and the recognizer in recognizeImage.
     */
    private int recognizeMode;
    private ActivityResultLauncher<PickerMediaParameter> pickerLauncher;
    private ActivityResultLauncher<Intent> cameraLauncher;
    /**
     * Maps view ids to views found under getView(). It is emptied when the view hierarchy is
     * destroyed so that views from an old hierarchy are not returned.
     */
    private HashMap viewCache;

    /**
     * Shows a loading dialog, then hands the path to the recognizer matching recognizeMode. On
     * both error and success the callback dismisses the dialog. It then toasts the error message
     * or an empty-result notice, or otherwise opens DistinguishActivity with the recognized text.
     */
    private final void recognizeImage(String path) {
        this.showLoadingDialog("正在识别...");
        RecognizeCallback callback = new RecognizeCallback() {
            @Override
            public void onError(String msg) {
                OcrFragment.this.dismissLoadingDialog();
                Toast.makeText(OcrFragment.this.getContext(), msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String result) {
                OcrFragment.this.dismissLoadingDialog();
                if (result.length() == 0) {
                    Toast.makeText(OcrFragment.this.getContext(), "未识别到内容！", Toast.LENGTH_SHORT).show();
                } else {
                    DistinguishActivity.starter.start(OcrFragment.this.getContext(), result);
                }

            }
        };
        switch(this.recognizeMode) {
            case 0:
                OcrRecognizer.recognizeGeneral(this, path, callback);
                break;
            case 1:
                OcrRecognizer.recognizeAccurate(this, path, callback);
                break;
            case 2:
                OcrRecognizer.recognizeHandwriting(this, path, callback);
                break;
            case 3:
                OcrRecognizer.recognizeTable(this, path, callback);
                break;
        }

    }

    private final void buildSourceDialog() {
        // The sheet offers camera, album and cancel, and each choice dismisses the sheet before
        // acting.
        final BottomSheetDialog dialog = new BottomSheetDialog(context, R.style.CustomDialog);
        dialog.setContentView(R.layout.dialog_ocr);
        dialog.findViewById(ViewIds.tvCamera).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                dialog.dismiss();
                // The camera screen opens only once both listed permissions are granted, and its
                // result is handled by cameraLauncher.
                PermissionUtils.requestPermissions(OcrFragment.this, new PermissionUtils.PermissionCallback() {
                    @Override
                    public final void onGranted() {
                        OcrFragment.this.cameraLauncher.launch(new Intent(OcrFragment.this.getContext(), PhotographActivity.class));
                    }
                }, "android.permission.CAMERA", "android.permission.MANAGE_EXTERNAL_STORAGE");
            }
        });
        dialog.findViewById(ViewIds.tvAlbum).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                dialog.dismiss();
                ActivityResultLauncher launcher = OcrFragment.this.pickerLauncher;
                if (launcher != null) {
                    // Request code 1 is the value the picker callback in onAttach checks, so
                    // picker results carrying another code are ignored here.
                    launcher.launch((new PickerMediaParameter()).picture().requestCode(1));
                }

            }
        });
        dialog.findViewById(ViewIds.tvCancel).setOnClickListener(new DismissClickListener(dialog));
       dialog.show();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_ocr;
    }

    @Override
    protected void initViews() {
        ((QMUITopBarLayout)this.findCachedView(ViewIds.topBar)).setTitle("首页");
        // Four images, one per mode; because the tapped position becomes recognizeMode, their
        // order fixes which recognizer each grid cell triggers.
        BaseQuickAdapter<Integer, BaseViewHolder> adapter = new OcrImageAdapter(CollectionsKt.mutableListOf(new Integer[]{R.mipmap.ic_ocr01,
                R.mipmap.ic_ocr02, R.mipmap.ic_ocr03, R.mipmap.ic_ocr04}));
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public final void onItemClick(BaseQuickAdapter<?, ?> quickAdapter, View itemView, int position) {
                OcrFragment.this.recognizeMode = position;
                OcrFragment.this.requestAction();
            }
        });
        RecyclerView recyclerOcr = (RecyclerView)this.findCachedView(ViewIds.recyclerOcr);
        // Two columns, matching the spanCount given to GridSpacingItemDecoration, whose offset
        // arithmetic depends on that count; 9dp is used for both the vertical and the horizontal
        // gap.
        recyclerOcr.setLayoutManager(new GridLayoutManager(this.getContext(), 2));
        ((RecyclerView)this.findCachedView(ViewIds.recyclerOcr)).addItemDecoration(new GridSpacingItemDecoration(2,
                QMUIDisplayHelper.dp2px(this.getContext(), 9), QMUIDisplayHelper.dp2px(this.getContext(), 9)));
        // This lookup returns the cached instance, so the adapter is set on the same RecyclerView
        // that was configured above.
        recyclerOcr = (RecyclerView)this.findCachedView(ViewIds.recyclerOcr);
        recyclerOcr.setAdapter(adapter);
    }

    @Override
    protected void onActionReady() {
        // The work is posted to the top bar's message queue. Mode 0, the first grid image, skips
        // the source sheet and opens the camera after permissions. Modes 1 to 3 let the user
        // choose camera or album.
        this.findCachedView(ViewIds.topBar).post(new Runnable() {
            @Override
            public final void run() {
                if (OcrFragment.this.recognizeMode == 0) {
                    PermissionUtils.requestPermissions(OcrFragment.this, new PermissionUtils.PermissionCallback() {
                        @Override
                        public final void onGranted() {
                            OcrFragment.this.cameraLauncher.launch(new Intent(OcrFragment.this.getContext(), PhotographActivity.class));
                        }
                    }, "android.permission.CAMERA", "android.permission.MANAGE_EXTERNAL_STORAGE");
                } else {
                    OcrFragment.this.buildSourceDialog();
                }

            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registered in onAttach because the Activity Result API requires registration before the
        // fragment is created. Only a completed pick tagged with request code 1 is used, and only
        // the path of its first item is recognized.
        this.pickerLauncher = this.registerForActivityResult(new PickerMediaContract(), new ActivityResultCallback<PickerMediaResutl>() {
            @Override
            public final void onActivityResult(PickerMediaResutl result) {
                if (result.isPicker() && result.getRequestCode() == 1) {
                    String path = result.getResultData().get(0).getPath();
                    OcrFragment.this.recognizeImage(path);
                }

            }
        });
        // Result of the camera screen: recognize the photo it returns
        this.cameraLauncher = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public final void onActivityResult(ActivityResult result) {
                // Only RESULT_OK with data is used. A missing or empty "picturePath" extra is
                // ignored.
                if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                    Intent data = result.getData();
                    String photoPath = data.getStringExtra("picturePath");
                    if (photoPath != null && photoPath.length() != 0) {
                        OcrFragment.this.recognizeImage(photoPath);
                    }
                }

            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }

    /**
     * Called from onDestroyView. It does nothing if no lookup has been made yet.
     */
    public void clearViewCache() {
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }

    }

    /**
     * Creates the cache on first use and returns a cached view if one is present. Otherwise it
     * searches the current root view and caches what it finds. It returns null without caching
     * while getView() is null. A null from findViewById is stored, but because it reads back as
     * null it is searched for again on the next call.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        HashMap cache = this.viewCache;
        View view = (View)cache.get(id);
        if (view == null) {
            View root = this.getView();
            if (root == null) {
                return null;
            }

            view = root.findViewById(id);
            cache.put(id, view);
        }

        return view;
    }

}
