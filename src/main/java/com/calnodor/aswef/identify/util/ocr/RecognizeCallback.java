/*
 * OcrRecognizer and TranslateApi both report through this interface, with errors given as
 * ready-to-show text.
 */
package com.calnodor.aswef.identify.util.ocr;

/**
 * Result of a recognition or translation request, delivered on the main thread.
 */
public interface RecognizeCallback {
    void onError(String msg);

    void onSuccess(String result);
}
