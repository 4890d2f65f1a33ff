// Stand-in for the Tencent Cloud ASR SDK's QCloudFileRecognizerListener (status 2 = done, 3 = failed).
package com.tencent.cloud.qcloudasrsdk.filerecognize;

public interface QCloudFileRecognizerListener {
    void recognizeResult(QCloudFileRecognizer recognizer, long requestId, String result, int status, Exception exception);
}
