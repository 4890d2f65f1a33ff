// Stand-in for the Baidu speech-translation SDK's RecognitionResult.
package com.baidu.translate.asr.data;

public class RecognitionResult {
    private final String text;
    private final int error;
    private final String errorMsg;
    private final String from;
    private final String translation;

    public RecognitionResult(String text, int error, String errorMsg, String from, String translation) {
        this.text = text;
        this.error = error;
        this.errorMsg = errorMsg;
        this.from = from;
        this.translation = translation;
    }

    /** Recognised text. */
    public String getAsrResult() {
        return text;
    }

    /** Error code, 0 when all went well. */
    public int getError() {
        return error;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    /** Source language code. */
    public String getFrom() {
        return from;
    }

    /** Translation. */
    public String getTransResult() {
        return translation;
    }
}
