package com.calnodor.aswef.identify.util.api;

import androidx.lifecycle.LifecycleOwner;

import com.calnodor.aswef.identify.util.ocr.OcrRecognizer;
import com.calnodor.aswef.identify.util.ocr.RecognizeCallback;
import com.rxjava.rxlife.h_2;

import k.f.i.x;

/**
 * Picture translation by the server.
 */
public class TranslateApi {

    /**
     * Sends the picture with the language codes; onSuccess gets the raw PictureTranslateModel JSON,
     * on the main thread.
     */
    public static void translatePicture(LifecycleOwner owner, String picturePath, String from, String to, RecognizeCallback callback) {
        x form = OcrRecognizer.imageForm("translate/picture", picturePath, callback);
        if (form == null) {
            return;
        }
        form.t("from", from).t("to", to);
        form.b(String.class).to(h_2.c(owner)).a(new OcrRecognizer.CallbackObserver<String>(callback, "翻译失败") {
            @Override
            public void onNext(String json) {
                callback.onSuccess(json);
            }
        });
    }
}
