// Stand-in for the Tencent Cloud ASR SDK's QCloudFileRecognizerListener (status 2 = done, 3 = failed).
package f.e.a.a.d;

public interface c {
    void c(b recognizer, long requestId, String result, int status, Exception exception);
}
