// Stand-in for the Tencent Cloud ASR SDK's QCloudFileRecognizer: sends the audio to the server's speech endpoint.
package com.tencent.cloud.qcloudasrsdk.filerecognize;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.tencent.cloud.qcloudasrsdk.filerecognize.param.QCloudFileRecognitionParams;

import replacement.ServerClient;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;

public class QCloudFileRecognizer {

    private static long lastId;

    private final Handler main = new Handler(Looper.getMainLooper());
    private QCloudFileRecognizerListener listener;

    /**
     * The credentials are ignored here; the real SDK signs its requests with them.
     */
    public QCloudFileRecognizer(String appId, String secretId, String secretKey) {
    }

    public void setCallback(QCloudFileRecognizerListener listener) {
        this.listener = listener;
    }

    public long recognize(QCloudFileRecognitionParams params) {
        long id = ++lastId;
        byte[] data = params.getData();
        QCloudFileRecognizerListener l = listener;
        new Thread(() -> {
            try {
                String text = ServerClient.post("speech", "audio", Base64.encodeToString(data, Base64.NO_WRAP), "lang", "zh")
                        .get("text").getAsString();
                String result = "[0:0.000,0:" + String.format(Locale.US, "%.3f", seconds(data)) + "]  " + text;
                main.post(() -> l.recognizeResult(this, id, result, 2, null));
            } catch (Exception e) {
                main.post(() -> l.recognizeResult(this, id, null, 3, e));
            }
        }).start();
        return id;
    }

    /** Length of the audio after a 44-byte WAV header, by the header's byte rate; 0 without a header. */
    private static double seconds(byte[] wav) {
        ByteBuffer h = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        if (wav.length < 44 || h.getInt(0) != 0x46464952 || h.getInt(28) <= 0) {
            return 0;
        }
        return (wav.length - 44) / (double) h.getInt(28);
    }
}
