/*
 * Screen that translates the text in a picture. It receives a picture path and the source and
 * target languages as extras, normally through Companion.start2, and rejects any missing or empty
 * value with a toast and finish. Otherwise it shows a non-cancelable loading dialog and calls
 * TranslateApi.translatePicture. The callback dismisses the dialog, then parses the JSON into
 * PictureTranslateModel. An error_code of 0 shows the decoded paste image in a PhotoView and
 * reveals an export button. Any other code, or any exception during handling, shows a toast and
 * closes the screen. Export asks for storage permission, saves the bitmap on a new thread, and
 * reports back on the UI thread.
 */
package com.calnodor.aswef.identify.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.github.chrisbanes.photoview.PhotoView;
import com.google.gson.Gson;
import com.calnodor.aswef.identify.R;
import com.calnodor.aswef.identify.ViewIds;
import com.calnodor.aswef.identify.base.BaseActivity;
import com.calnodor.aswef.identify.entity.PictureTranslateModel;
import com.calnodor.aswef.identify.util.FileNameUtils;
import com.calnodor.aswef.identify.util.PermissionUtils;
import com.calnodor.aswef.identify.util.api.TranslateApi;
import com.calnodor.aswef.identify.util.ocr.RecognizeCallback;

import java.util.HashMap;

import kotlin.Pair;
import kotlin.TuplesKt;

import org.jetbrains.anko.internals.AnkoInternals;

public final class TranslatePictureActivity extends BaseActivity {
    /**
     * The single Companion instance, which holds the start2 launcher helper.
     */
    public static final TranslatePictureActivity.Companion Companion = new TranslatePictureActivity.Companion();
    /**
     * Lazily created id-to-view map used by findCachedView.
     */
    private HashMap viewCache;

    private final void translatePicture(String picturePath, String languageFrom, String languageTo) {
        // The dialog cannot be cancelled by the user, so every callback path below dismisses it as
        // its first step.
        this.showNonCancelableLoading("正在翻译...");
        TranslateApi.translatePicture(this, picturePath, languageFrom, languageTo, new RecognizeCallback() {
            @Override
            public void onError(String msg) {
                TranslatePictureActivity.this.dismissLoadingDialog();
                Toast.makeText(TranslatePictureActivity.this.context, msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String result) {
                TranslatePictureActivity.this.dismissLoadingDialog();

                try {
                    // A parse failure, or a null model from empty input that then fails at
                    // getError_code, falls into the catch below and closes the screen.
                    PictureTranslateModel model = (new Gson()).fromJson(result, PictureTranslateModel.class);
                    // Only an error_code of 0 counts as success; any other code shows the server's
                    // error_msg and finishes.
                    if (model.getError_code() == 0) {
                        PictureTranslateModel.DataModel data = model.getData();
                        Bitmap bitmap = FileNameUtils.decodeBitmap(data.getPasteImg());
                        ((PhotoView)TranslatePictureActivity.this.findCachedView(ViewIds.photo_view)).setImageBitmap(bitmap);
                        // Export becomes usable only after a successful result, and its click
                        // handler captures this decoded bitmap.
                        TranslatePictureActivity.this.findCachedView(ViewIds.qib_export).setVisibility(View.VISIBLE);
                        TranslatePictureActivity.this.findCachedView(ViewIds.qib_export).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(View view) {
                                // Permission is requested on each export click, and the save runs
                                // only from onGranted.
                                PermissionUtils.requestPermissions(TranslatePictureActivity.this.activity, new PermissionUtils.PermissionCallback() {
                                    @Override
                                    public final void onGranted() {
                                        TranslatePictureActivity.this.showNonCancelableLoading("导出中...");
                                        (new Thread(new Runnable() {
                                            @Override
                                            public final void run() {
                                                // The return value is ignored, so the success toast
                                                // appears once saveBitmap returns, whatever it
                                                // returned.
                                                FileNameUtils.saveBitmap(TranslatePictureActivity.this.context, bitmap);
                                                TranslatePictureActivity.this.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public final void run() {
                                                        TranslatePictureActivity.this.dismissLoadingDialog();
                                                        Toast.makeText(TranslatePictureActivity.this.context, "图片导出成功~", Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                            }
                                        })).start();
                                    }
                                }, new String[]{"android.permission.MANAGE_EXTERNAL_STORAGE"});
                            }
                        });
                    } else {
                        Toast.makeText(TranslatePictureActivity.this.context, model.getError_msg(), Toast.LENGTH_SHORT).show();
                        TranslatePictureActivity.this.finish();
                    }
                } catch (Exception e) {
                    // Covers parsing, image decoding and view setup alike, and always ends with a
                    // failure toast and finish.
                    e.printStackTrace();
                    Toast.makeText(TranslatePictureActivity.this.context, "识别失败！", Toast.LENGTH_SHORT).show();
                    TranslatePictureActivity.this.finish();
                }

            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_translate_picture;
    }

    @Override
    protected void initViews() {
        this.findCachedView(ViewIds.qib_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                TranslatePictureActivity.this.finish();
            }
        });
        // These lower-case keys must match those written by Companion.start2.
        String picturePath = this.getIntent().getStringExtra("picturePath");
        String languageFrom = this.getIntent().getStringExtra("languageFrom");
        String languageTo = this.getIntent().getStringExtra("languageTo");
        // All three values must be non-null and non-empty before any translation request or banner
        // ad is started.
        if (picturePath != null && picturePath.length() != 0
                && languageFrom != null && languageFrom.length() != 0
                && languageTo != null && languageTo.length() != 0) {
            this.translatePicture(picturePath, languageFrom, languageTo);
            this.loadBannerAd((FrameLayout)this.findCachedView(ViewIds.fl_container));
            return;
        }

        // Any missing or empty extra ends here with an error toast and closes the screen.
        Toast.makeText(this, "翻译参数错误！", Toast.LENGTH_SHORT).show();
        this.finish();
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

    public static final class Companion {
        /**
         * The private constructor leaves the static Companion field as the only instance.
         */
        private Companion() {
        }

        /**
         * Does nothing when context is null. A null path or language still opens the screen, which
         * then rejects it in initViews.
         */
        public final void start2(Context context, String path, String languageFrom, String languageTo) {
            if (context != null) {
                // Extras are passed as key-value pairs under the same keys that initViews reads.
                AnkoInternals.internalStartActivity(context, TranslatePictureActivity.class, new Pair[]{TuplesKt.to("picturePath", path), TuplesKt.to("languageFrom", languageFrom), TuplesKt.to("languageTo", languageTo)});
            }

        }
    }
}
