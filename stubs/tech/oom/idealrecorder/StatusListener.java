// Stand-in for IdealRecorder's StatusListener (recording callbacks, delivered on the main thread).
package tech.oom.idealrecorder;

public class StatusListener {

    public void onStartRecording() {
    }

    public void onStopRecording() {
    }

    public void onRecordData(short[] data, int volume) {
    }

    public void onFileSaveSuccess(String path) {
    }

    public void onFileSaveFailed(String error) {
    }
}
