/*
 * Text-recognition tab with two buttons: the picture button stores mode 0 and the voice button
 * stores mode 1, and each then requests an action. When the action is ready, mode 0 opens the
 * media picker and mode 1 starts YuyinActivity. A picked image returns through the launcher
 * registered in onAttach and goes to recognizeImage, which runs the recognizer for the stored mode
 * and opens the result screen. Views come from a cache that onDestroyView clears.
 */
package com.calnodor.aswef.identify.fragment;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.calnodor.aswef.identify.R;
import com.calnodor.aswef.identify.ViewIds;
import com.calnodor.aswef.identify.activity.DistinguishActivity;
import com.calnodor.aswef.identify.activity.YuyinActivity;
import com.calnodor.aswef.identify.base.BaseFragment;
import com.calnodor.aswef.identify.entity.PickerMediaContract;
import com.calnodor.aswef.identify.entity.PickerMediaParameter;
import com.calnodor.aswef.identify.entity.PickerMediaResutl;
import com.calnodor.aswef.identify.util.ocr.OcrRecognizer;
import com.calnodor.aswef.identify.util.ocr.RecognizeCallback;

import kotlin.Pair;

import org.jetbrains.anko.internals.AnkoInternals;

import java.util.HashMap;

public final class TranslateFragment extends BaseFragment {
    /**
     * Set by the button handlers to 0 (picture) or 1 (voice), and read by both onActionReady and
     * recognizeImage.
     */
    private int recognizeMode;
    private ActivityResultLauncher<PickerMediaParameter> pickerLauncher;
    private HashMap viewCache;

    /**
     * Follows the same flow as OcrFragment: a loading dialog, then the recognizer matching
     * recognizeMode. The callback dismisses the dialog, then toasts an error or empty result, or
     * opens DistinguishActivity with the text. Only mode 0 launches the picker that leads here.
     */
    private final void recognizeImage(String path) {
        this.showLoadingDialog("正在识别...");
        RecognizeCallback callback = new RecognizeCallback() {
            @Override
            public void onError(String msg) {
                TranslateFragment.this.dismissLoadingDialog();
                Toast.makeText(TranslateFragment.this.getContext(), msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String result) {
                TranslateFragment.this.dismissLoadingDialog();
                if (result.length() == 0) {
                    Toast.makeText(TranslateFragment.this.getContext(), "未识别到内容！", Toast.LENGTH_SHORT).show();
                } else {
                    DistinguishActivity.starter.start(TranslateFragment.this.getContext(), result);
                }

            }
        };
        switch(recognizeMode) {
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

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_translate;
    }

    @Override
    protected void initViews() {
        ((QMUITopBarLayout)findCachedView(ViewIds.topBar)).setTitle("转文字");
        findCachedView(ViewIds.btnPicture).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                TranslateFragment.this.recognizeMode = 0;
                TranslateFragment.this.requestAction();
            }
        });
        findCachedView(ViewIds.btnVoice).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                TranslateFragment.this.recognizeMode = 1;
                TranslateFragment.this.requestAction();
            }
        });
    }

    @Override
    protected void onActionReady() {
        // Posted to the top bar's queue. Mode 0 requests a picture with code 0, which the picker
        // callback checks; mode 1 opens the voice screen; any other mode does nothing.
        findCachedView(ViewIds.topBar).post(new Runnable() {
            @Override
            public final void run() {
                if (TranslateFragment.this.recognizeMode == 0) {
                    ActivityResultLauncher launcher = TranslateFragment.this.pickerLauncher;
                    if (launcher != null) {
                        launcher.launch((new PickerMediaParameter()).picture().requestCode(0));
                    }
                } else if (TranslateFragment.this.recognizeMode == 1) {
                    // An empty pair array means the started intent carries no extras.
                    Pair[] params = new Pair[0];
                    Context activity = TranslateFragment.this.requireActivity();
                    AnkoInternals.internalStartActivity(activity, YuyinActivity.class, params);
                }

            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registered here because the Activity Result API requires registration before the
        // fragment is created. Results without a completed pick, or with a code other than 0, are
        // ignored, and only the first picked item is recognized.
        pickerLauncher = registerForActivityResult(new PickerMediaContract(), new ActivityResultCallback<PickerMediaResutl>() {
            @Override
            public final void onActivityResult(PickerMediaResutl result) {
                if (result.isPicker() && result.getRequestCode() == 0) {
                    String path = result.getResultData().get(0).getPath();
                    TranslateFragment.this.recognizeImage(path);
                }

            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    public void clearViewCache() {
        HashMap cache = viewCache;
        if (cache != null) {
            cache.clear();
        }

    }

    /**
     * Same lazy cache as OcrFragment.findCachedView, and it returns null without caching while
     * getView() is null. initViews uses the results without null checks, so it relies on the
     * layout containing each id.
     */
    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }

        HashMap cache = viewCache;
        View view = (View)cache.get(id);
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }

            view = root.findViewById(id);
            cache.put(id, view);
        }

        return view;
    }

}
