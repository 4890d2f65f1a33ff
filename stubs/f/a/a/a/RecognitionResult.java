// Stand-in for the Baidu speech-translation SDK's RecognitionResult.
package f.a.a.a;

public class RecognitionResult {
    private final String text;
    private final int error;
    private final String errorMsg;
    private final String from;
    private final String translation;

    RecognitionResult(String text, int error, String errorMsg, String from, String translation) {
        this.text = text;
        this.error = error;
        this.errorMsg = errorMsg;
        this.from = from;
        this.translation = translation;
    }

    /** Recognised text. */
    public String a() {
        return text;
    }

    /** Error code, 0 when all went well. */
    public int b() {
        return error;
    }

    public String c() {
        return errorMsg;
    }

    /** Source language code. */
    public String d() {
        return from;
    }

    /** Translation. */
    public String e() {
        return translation;
    }
}
