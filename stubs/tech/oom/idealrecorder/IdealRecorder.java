// Stand-in for IdealRecorder: records PCM from AudioRecord into a WAV file, callbacks on the main thread.
package tech.oom.idealrecorder;

import android.content.Context;
import android.media.AudioRecord;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Date;

public class IdealRecorder {

    private static final IdealRecorder INSTANCE = new IdealRecorder();
    private static Context context;

    private String path;
    private RecordConfig config;
    private long maxMs;
    private long intervalMs;
    private StatusListener listener;
    private volatile boolean stopped;
    private Thread thread;

    public static IdealRecorder getInstance() {
        return INSTANCE;
    }

    public static void init(Context c) {
        context = c.getApplicationContext();
    }

    public static class RecordConfig {
        final int audioSource;
        final int sampleRate;
        final int channelConfig;
        final int audioFormat;

        public RecordConfig(int audioSource, int sampleRate, int channelConfig, int audioFormat) {
            this.audioSource = audioSource;
            this.sampleRate = sampleRate;
            this.channelConfig = channelConfig;
            this.audioFormat = audioFormat;
        }
    }

    public void setRecordFilePath(String path) {
        this.path = path;
    }

    public void setRecordConfig(RecordConfig config) {
        this.config = config;
    }

    public void setMaxRecordTime(int maxRecordMs) {
        this.maxMs = maxRecordMs;
    }

    public void setVolumeInterval(int volumeIntervalMs) {
        this.intervalMs = volumeIntervalMs;
    }

    public void setStatusListener(StatusListener listener) {
        this.listener = listener;
    }

    public boolean start() {
        if (thread != null && thread.isAlive()) {
            return false;
        }
        RecordConfig cfg = config;
        int byteRate = cfg.sampleRate * 2;
        int chunk = Math.max(AudioRecord.getMinBufferSize(cfg.sampleRate, cfg.channelConfig, cfg.audioFormat),
                (int) (byteRate * intervalMs / 1000) & ~1);
        AudioRecord record;
        try {
            record = new AudioRecord(cfg.audioSource, cfg.sampleRate, cfg.channelConfig, cfg.audioFormat, chunk);
            record.startRecording();
        } catch (RuntimeException e) {
            return false;
        }
        if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            record.release();
            return false;
        }
        StatusListener l = listener;
        String file = path;
        long max = maxMs;
        long interval = intervalMs;
        stopped = false;
        Handler main = new Handler(Looper.getMainLooper());
        main.post(l::onStartRecording);
        thread = new Thread(() -> {
            String error = null;
            try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                out.setLength(0);
                out.write(wavHeader(cfg.sampleRate, 0));
                byte[] buf = new byte[chunk];
                long total = 0;
                long start = new Date().getTime();
                long lastVolume = start;
                while (!stopped && total * 1000 / byteRate < max) {
                    int n = record.read(buf, 0, buf.length);
                    long now = new Date().getTime();
                    if (n <= 0) {
                        Thread.sleep(10);
                        continue;
                    }
                    out.write(buf, 0, n);
                    total += n;
                    if (now - lastVolume >= interval) {
                        lastVolume = now;
                        short[] data = new short[n / 2];
                        ByteBuffer.wrap(buf, 0, n & ~1).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(data);
                        int volume = volume(data);
                        main.post(() -> l.onRecordData(data, volume));
                    }
                    // A real read blocks until the audio arrives; keep a source that answers at once to wall time
                    // (Date, not SystemClock: under Robolectric SystemClock is the test's clock).
                    long ahead = total * 1000 / byteRate - (now - start);
                    if (ahead > 0) {
                        Thread.sleep(ahead);
                    }
                }
                out.seek(0);
                out.write(wavHeader(cfg.sampleRate, (int) total));
            } catch (IOException | InterruptedException e) {
                error = e.toString();
            } finally {
                record.stop();
                record.release();
            }
            String err = error;
            main.post(() -> {
                l.onStopRecording();
                if (err == null) {
                    l.onFileSaveSuccess(file);
                } else {
                    l.onFileSaveFailed(err);
                }
            });
        });
        thread.start();
        return true;
    }

    public void stop() {
        stopped = true;
    }

    private static int volume(short[] data) {
        double sum = 0;
        for (short s : data) {
            sum += s * s;
        }
        return data.length == 0 || sum == 0 ? 0 : (int) (10 * Math.log10(sum / data.length));
    }

    /** 44-byte header of a mono 16-bit PCM WAV file. */
    private static byte[] wavHeader(int sampleRate, int dataLength) {
        ByteBuffer h = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        h.put("RIFF".getBytes()).putInt(36 + dataLength).put("WAVE".getBytes());
        h.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1);
        h.putInt(sampleRate).putInt(sampleRate * 2).putShort((short) 2).putShort((short) 16);
        h.put("data".getBytes()).putInt(dataLength);
        return h.array();
    }
}
