/*
 * Posts a picture with source and target language codes to the server and passes the answer
 * through unchanged as text.
 */
package com.calnodor.aswef.identify.util.api;

import androidx.lifecycle.LifecycleOwner;

import com.calnodor.aswef.identify.util.ocr.OcrRecognizer;
import com.calnodor.aswef.identify.util.ocr.RecognizeCallback;
import com.rxjava.rxlife.RxLife;

import rxhttp.wrapper.param.RxHttpFormParam;

/**
 * Picture translation by the server.
 */
public class TranslateApi {

    /**
     * Sends the picture with the language codes; onSuccess gets the raw PictureTranslateModel JSON,
     * on the main thread.
     */
    public static void translatePicture(LifecycleOwner owner, String picturePath, String from, String to, RecognizeCallback callback) {
        RxHttpFormParam form = OcrRecognizer.imageForm("translate/picture", picturePath, callback);
        // Null means the file could not be read, and imageForm has already reported that to the
        // callback.
        if (form == null) {
            return;
        }
        form.add("from", from).add("to", to);
        // RxLife.toMain switches delivery to the main thread and drops the request when owner is
        // destroyed. Errors go through CallbackObserver with this call's own fallback text.
        form.asClass(String.class).to(RxLife.toMain(owner)).subscribe(new OcrRecognizer.CallbackObserver<String>(callback, "翻译失败") {
            @Override
            public void onNext(String json) {
                callback.onSuccess(json);
            }
        });
    }
}
