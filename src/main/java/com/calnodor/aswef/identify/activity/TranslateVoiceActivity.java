/*
 * Records speech while a button is held, sends it to a TransAsrClient for recognition and
 * translation between Chinese and English, and appends each successful result as a chat-style row
 * in a RecyclerView. initViews builds the adapter and client and registers the result listener.
 * Pressing the record button checks permissions, shows a recording dialog, switches the screen to
 * the listening views and starts recognition. Releasing it closes that dialog, shows a loading
 * dialog and stops recognition. The listener then either shows the list with the new row or
 * restores the prompt views. The dialog field links the press to the release.
 */
package com.calnodor.aswef.identify.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.translate.asr.TransAsrClient;
import com.baidu.translate.asr.TransAsrConfig;
import com.baidu.translate.asr.data.Language;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.calnodor.aswef.identify.R;
import com.calnodor.aswef.identify.ViewIds;
import com.calnodor.aswef.identify.adapter.TranslateVoiceAdapter;
import com.calnodor.aswef.identify.base.BaseActivity;
import com.calnodor.aswef.identify.entity.TranslateVoiceModel;
import com.calnodor.aswef.identify.util.AppHelper;
import com.calnodor.aswef.identify.util.PermissionUtils;

import java.util.HashMap;
import java.util.Objects;

import com.hjq.permissions.XXPermissions;

/**
 * <p>语音翻译页面</p>
 */
public final class TranslateVoiceActivity extends BaseActivity {

    /**
     * Created in initViews; every use first checks it for null, and the touch handler consumes the
     * press without recording when it is null.
     */
    private TransAsrClient translator;
    /**
     * Holds the label text of the last checked radio button and becomes the record dialog's title;
     * this initial text is used until the selection changes.
     */
    private String selectedLanguage = "说中文";
    private TranslateVoiceAdapter adapter;
    /**
     * Language codes passed to startRecognize as source and target, swapped according to which
     * radio button is checked.
     */
    private String chineseLanguage = Language.Chinese.getAbbreviation();
    private String englishLanguage = Language.English.getAbbreviation();
    /**
     * Set by showRecordDialogView on a permitted press and cleared on release, so a non-null value
     * means recording is in progress.
     */
    private Dialog dialog;
    /**
     * Created lazily by findCachedView.
     */
    private HashMap<Integer, View> viewCache;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_translate_voice;
    }


    @Override
    protected void initViews() {
        findCachedView(ViewIds.btn_back).setOnClickListener(v -> {
            finish();
        });
        // Registers the radio-group and record-button listeners and hides the list; the listeners
        // read adapter and translator only when events arrive, so creating those afterwards is
        // fine.
        setupListeners();
        // Seeds the list with the models that AppHelper returns.
        adapter = new TranslateVoiceAdapter(AppHelper.getTranslateVoiceModels());
        ((RecyclerView) findCachedView(ViewIds.recycler_translate_voice)).setLayoutManager(new LinearLayoutManager(this));
        ((RecyclerView) findCachedView(ViewIds.recycler_translate_voice)).setAdapter(adapter);
        String TRANS_APP_ID = "YOUR_APP_ID";
        String TRANS_SECRET_KEY = "YOUR_SECRET_KEY";
        TransAsrConfig config = new TransAsrConfig(TRANS_APP_ID, TRANS_SECRET_KEY);
        translator = new TransAsrClient(this, config);
        if (translator != null) {
            translator.setRecognizeListener((resultType, result) -> {
                // The loading dialog goes for every resultType; only resultType 0 is handled
                // further. After either branch below, the tv_show text is reset to the long-press
                // prompt.
                dismissLoadingDialog();
                if (resultType == 0) {
                    if (result.getError() == 0) {
                        TranslateVoiceModel model;
                        findCachedView(ViewIds.tv_show).setVisibility(View.GONE);
                        findCachedView(ViewIds.iv_show).setVisibility(View.GONE);
                        findCachedView(ViewIds.waveView).setVisibility(View.GONE);
                        findCachedView(ViewIds.recycler_translate_voice).setVisibility(View.VISIBLE);
                        // Results whose getFrom() equals the Chinese code use the left-hand row
                        // layout. Any other value, including null, uses the right-hand one.
                        if (Objects.equals(result.getFrom(), Language.Chinese.getAbbreviation())) {
                            model = new TranslateVoiceModel(R.layout.item_translate_voice_left);
                        } else {
                            model = new TranslateVoiceModel(R.layout.item_translate_voice_right);
                        }
                        model.setContent(result.getAsrResult());
                        model.setTranslation(result.getTransResult());
                        if (adapter != null) {
                            adapter.addData(model);
                        }
                        // Runs after addData, so the item count is at least one and the target
                        // position is never negative.
                        scrollListToEnd();
                    } else {
                        // On a recognition error the partial text and error code go to standard
                        // output, and the screen goes back to the prompt and icon, hiding both the
                        // wave and any rows already listed.
                        String msg1 = "最终识别结果：" + result.getAsrResult();
                        System.out.println(msg1);
                        String msg = "语音翻译出错 错误码：" + result.getError() + " 错误信息：" + result.getErrorMsg();
                        System.out.println(msg);
                        findCachedView(ViewIds.tv_show).setVisibility(View.VISIBLE);
                        findCachedView(ViewIds.iv_show).setVisibility(View.VISIBLE);
                        findCachedView(ViewIds.waveView).setVisibility(View.GONE);
                        findCachedView(ViewIds.recycler_translate_voice).setVisibility(View.GONE);
                    }
                    ((TextView) findCachedView(ViewIds.tv_show)).setText("未识别到内容，请长按下方按钮");
                }
            });
        }
        // Banner placement comes from BaseActivity and fills the fl_container frame.
        loadBannerAd((FrameLayout) findCachedView(ViewIds.fl_container));
    }

    /**
     * 方法描述 滚动到底部
     **/
    private void scrollListToEnd() {
        // For 5 rows this scrolls to position 4, the newest row.
        if (adapter != null) {
            ((RecyclerView) findCachedView(ViewIds.recycler_translate_voice)).scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupListeners() {
        // The list stays hidden until the first successful result.
        findCachedView(ViewIds.recycler_translate_voice).setVisibility(View.GONE);
        ((RadioGroup) findCachedView(ViewIds.radio_group_translate_voice)).setOnCheckedChangeListener((group, checkedId) -> {
            RadioButton button;
            // Only the two known button ids update selectedLanguage; any other id, such as when
            // the group is cleared, returns and keeps the previous value.
            switch (checkedId) {
                case R.id.rb_translate_voice1:
                    button = (RadioButton) findCachedView(ViewIds.rb_translate_voice1);
                    break;
                case R.id.rb_translate_voice2:
                    button = (RadioButton) findCachedView(ViewIds.rb_translate_voice2);
                    break;
                default:
                    return;
            }
            selectedLanguage = button.getText().toString();
        });
        findCachedView(ViewIds.btn_record).setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Both permissions must already be granted. Otherwise they are requested with
                    // an empty callback and nothing else happens, so the user has to press again
                    // after granting.
                    if (XXPermissions.isGranted(TranslateVoiceActivity.this, "android.permission.RECORD_AUDIO",
                            "android.permission.MANAGE_EXTERNAL_STORAGE")) {
                        showRecordDialogView();
                        findCachedView(ViewIds.iv_show).setVisibility(View.GONE);
                        findCachedView(ViewIds.waveView).setVisibility(View.VISIBLE);
                        findCachedView(ViewIds.tv_show).setVisibility(View.VISIBLE);
                        ((TextView) findCachedView(ViewIds.tv_show)).setText("正在听，请说中文或英文");
                        findCachedView(ViewIds.recycler_translate_voice).setVisibility(View.GONE);
                        // If rb_translate_voice2 is checked the direction is English to Chinese;
                        // any other state, including neither button checked, gives Chinese to
                        // English.
                        RadioButton button = (RadioButton) findCachedView(ViewIds.rb_translate_voice2);
                        TransAsrClient currentTranslator;
                        String fromLanguage;
                        String toLanguage;
                        if (button.isChecked()) {
                            currentTranslator = TranslateVoiceActivity.this.translator;
                            if (currentTranslator == null) {
                                return true;
                            }
                            fromLanguage = TranslateVoiceActivity.this.englishLanguage;
                            toLanguage = TranslateVoiceActivity.this.chineseLanguage;
                        } else {
                            currentTranslator = TranslateVoiceActivity.this.translator;
                            if (currentTranslator == null) {
                                return true;
                            }
                            fromLanguage = TranslateVoiceActivity.this.chineseLanguage;
                            toLanguage = TranslateVoiceActivity.this.englishLanguage;
                        }
                        currentTranslator.startRecognize(fromLanguage, toLanguage);
                    } else {
                        PermissionUtils.requestPermissions(TranslateVoiceActivity.this, () -> {
                                }, "android.permission.MANAGE_EXTERNAL_STORAGE",
                                "android.permission.RECORD_AUDIO");
                    }
                    break;
                // Acts only when dialog is non-null, so a release after a press that failed the
                // permission check does nothing.
                case MotionEvent.ACTION_UP:
                    if (dialog != null) {
                        dialog.dismiss();
                        // This loading dialog stays up until the recognize listener calls
                        // dismissLoadingDialog.
                        showLoadingDialog("翻译中");
                        // Clearing the reference makes a repeated ACTION_UP a no-op, so
                        // stopRecognize() runs at most once per press.
                        dialog = null;
                        if (TranslateVoiceActivity.this.translator != null) {
                            TranslateVoiceActivity.this.translator.stopRecognize();
                            return true;
                        }
                    }
                    break;
            }
            // Returning true for every action claims the whole gesture, which is what lets the
            // matching ACTION_UP reach this listener.
            return true;
        });
    }

    private void showRecordDialogView() {
        // Each permitted press replaces the field with a fresh dialog, which the next release
        // dismisses.
        dialog = new Dialog(this, R.style.CustomDialog);
        //设置它的ContentView
        dialog.setContentView(R.layout.dialog_voice);
        ((TextView) dialog.findViewById(ViewIds.tv_title)).setText(selectedLanguage);
        // Glide loads the animated record image into the dialog's iv_record view.
        RequestBuilder<Drawable> requestBuilder = Glide.with(this)
                .load(R.mipmap.ic_record_gif);
        requestBuilder.into((ImageView) dialog.findViewById(ViewIds.iv_record));
        dialog.show();
    }

    /**
     * Memoizes findViewById by id. The first call for tv_show looks it up and stores it, and later
     * calls return the stored view. A null lookup is stored too, but get then returns null, so
     * that id is looked up again on the next call.
     */
    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }
}
