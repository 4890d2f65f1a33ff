// Stand-in for the Baidu speech-translation SDK's OnRecognizeListener.
package f.a.a.a;

public interface OnRecognizeListener {
    void onRecognized(int resultType, RecognitionResult result);
}
