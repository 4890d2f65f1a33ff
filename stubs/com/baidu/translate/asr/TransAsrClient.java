// Stand-in for the Baidu speech-translation SDK's TransAsrClient: records the microphone, then speech + text translation via the server.
package com.baidu.translate.asr;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.baidu.translate.asr.data.RecognitionResult;

import replacement.ServerClient;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Date;

public class TransAsrClient {

    private static final int RATE = 16000;

    private final Handler main = new Handler(Looper.getMainLooper());
    private OnRecognizeListener listener;
    private volatile boolean stopped = true;
    private Thread recording;
    private ByteArrayOutputStream pcm;
    private String from;
    private String to;

    /**
     * Context and config are ignored here, so no app id or secret key is used or checked, whereas
     * the SDK client is built from them to reach its service.
     */
    public TransAsrClient(Context context, TransAsrConfig config) {
    }

    public void setRecognizeListener(OnRecognizeListener l) {
        listener = l;
    }

    public void startRecognize(String from, String to) {
        if (!stopped) {
            return;
        }
        this.from = from;
        this.to = to;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        pcm = out;
        stopped = false;
        recording = new Thread(() -> {
            AudioRecord record = null;
            try {
                byte[] buf = new byte[Math.max(AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 3200)];
                record = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, buf.length);
                record.startRecording();
                long start = new Date().getTime();
                while (!stopped) {
                    int n = record.read(buf, 0, buf.length);
                    if (n <= 0) {
                        Thread.sleep(10);
                        continue;
                    }
                    out.write(buf, 0, n);
                    // A real read blocks until the audio arrives; keep a source that answers at once to wall time.
                    long ahead = out.size() * 1000L / (RATE * 2) - (new Date().getTime() - start);
                    if (ahead > 0) {
                        Thread.sleep(ahead);
                    }
                }
            } catch (RuntimeException | InterruptedException e) {
                // Whatever was recorded is used; no audio ends as a recognition error.
            } finally {
                if (record != null) {
                    record.release();
                }
            }
        });
        recording.start();
    }

    public void stopRecognize() {
        stopped = true;
        Thread t = recording;
        ByteArrayOutputStream out = pcm;
        String src = from;
        String dst = to;
        OnRecognizeListener l = listener;
        if (t == null) {
            return;
        }
        recording = null;
        new Thread(() -> {
            RecognitionResult result;
            String text = null;
            try {
                t.join();
                byte[] audio = wav(out.toByteArray());
                text = ServerClient.post("speech", "audio", Base64.encodeToString(audio, Base64.NO_WRAP), "lang", src)
                        .get("text").getAsString();
                if (text.trim().isEmpty()) {
                    result = new RecognitionResult(text, 1, "未识别到内容", src, null);
                } else {
                    String translation = ServerClient.post("translate/text", "q", text, "from", src, "to", dst)
                            .get("dst").getAsString();
                    result = new RecognitionResult(text, 0, "success", src, translation);
                }
            } catch (Exception e) {
                result = new RecognitionResult(text, 1, String.valueOf(e.getMessage()), src, null);
            }
            RecognitionResult r = result;
            main.post(() -> l.onRecognized(0, r));
        }).start();
    }

    private static byte[] wav(byte[] pcm) {
        ByteBuffer h = ByteBuffer.allocate(44 + pcm.length).order(ByteOrder.LITTLE_ENDIAN);
        h.put("RIFF".getBytes()).putInt(36 + pcm.length).put("WAVE".getBytes());
        h.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1);
        h.putInt(RATE).putInt(RATE * 2).putShort((short) 2).putShort((short) 16);
        h.put("data".getBytes()).putInt(pcm.length).put(pcm);
        return h.array();
    }
}
