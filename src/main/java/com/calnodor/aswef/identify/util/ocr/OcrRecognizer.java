/*
 * Every public recognize method only chooses an endpoint path and funnels into recognize. That
 * method builds the picture form with imageForm, expects a LinesModel back and joins its lines.
 * imageForm and CallbackObserver are shared with TranslateApi, so any change to the form field
 * name, the base64 options or the error handling reaches picture translation too.
 */
package com.calnodor.aswef.identify.util.ocr;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import androidx.lifecycle.LifecycleOwner;

import com.rxjava.rxlife.RxLife;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import io.reactivex.rxjava3.observers.DisposableObserver;
import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

/**
 * Text recognition of a picture file by the server, one endpoint per mode. The recognised lines
 * arrive joined with "\n" (empty when nothing was recognised), on the main thread; the request is
 * dropped when the owner is destroyed.
 */
public class OcrRecognizer {

    public static void recognizeGeneral(LifecycleOwner owner, String imagePath, RecognizeCallback callback) {
        recognize(owner, "ocr/general", imagePath, callback);
    }

    public static void recognizeAccurate(LifecycleOwner owner, String imagePath, RecognizeCallback callback) {
        recognize(owner, "ocr/accurate", imagePath, callback);
    }

    public static void recognizeHandwriting(LifecycleOwner owner, String imagePath, RecognizeCallback callback) {
        recognize(owner, "ocr/handwriting", imagePath, callback);
    }

    public static void recognizeTable(LifecycleOwner owner, String imagePath, RecognizeCallback callback) {
        recognize(owner, "ocr/table", imagePath, callback);
    }

    private static void recognize(LifecycleOwner owner, String url, String imagePath, RecognizeCallback callback) {
        // A null form means the read failure was already reported, so nothing more is sent.
        RxHttpFormParam form = imageForm(url, imagePath, callback);
        if (form == null) {
            return;
        }
        form.asClass(LinesModel.class).to(RxLife.toMain(owner)).subscribe(new CallbackObserver<LinesModel>(callback, "识别失败") {
            @Override
            public void onNext(LinesModel model) {
                // Joins with newlines; for example, lines ["a", "b"] gives "a\nb". A missing lines
                // key gives the empty string rather than null.
                callback.onSuccess(model.lines == null ? "" : TextUtils.join("\n", model.lines));
            }
        });
    }

    /**
     * A form POST to url with the picture file as base64 field "image". When the file can't be
     * read, the callback gets an error on the main thread and this returns null.
     */
    public static RxHttpFormParam imageForm(String url, String imagePath, RecognizeCallback callback) {
        byte[] bytes;
        // The whole file is read into memory in 8 KB chunks before encoding, so a large picture
        // costs its size in memory plus about a third more for the base64 text.
        try (InputStream in = new FileInputStream(imagePath)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            bytes = out.toByteArray();
        } catch (IOException | RuntimeException e) {
            // Posted to the main looper so that failures arrive on the same thread as results,
            // even when this is called from a background thread.
            new Handler(Looper.getMainLooper()).post(() -> callback.onError("图片读取失败"));
            return null;
        }
        // NO_WRAP keeps the base64 text on one line, without the line breaks that DEFAULT inserts
        // every 76 characters.
        return RxHttp.postForm(url).add("image", Base64.encodeToString(bytes, Base64.NO_WRAP));
    }

    /**
     * Hands request errors to the callback: the server's message, or the fallback text.
     */
    public abstract static class CallbackObserver<T> extends DisposableObserver<T> {
        private final RecognizeCallback callback;
        private final String fallback;

        public CallbackObserver(RecognizeCallback callback, String fallback) {
            this.callback = callback;
            this.fallback = fallback;
        }

        @Override
        public void onError(Throwable e) {
            String msg = e.getMessage();
            // An exception with a null or empty message, such as a bare timeout, yields the
            // fallback passed to the constructor.
            callback.onError(TextUtils.isEmpty(msg) ? fallback : msg);
        }

        @Override
        public void onComplete() {
        }
    }

    /**
     * The server's answer: {"lines":["line 1","line 2"]}.
     */
    private static class LinesModel {
        /**
         * Filled by field name from the JSON. When the key is absent it stays null, which onNext
         * maps to an empty string.
         */
        List<String> lines;
    }
}
