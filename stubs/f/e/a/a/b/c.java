// Stand-in for the Tencent Cloud ASR SDK's QCloudFileRecognitionParams (request parameters).
package f.e.a.a.b;

import f.e.a.a.a.b;

public class c {
    byte[] data;
    b sourceType;
    int filterDirty;
    int filterModal;
    int convertNumMode;
    String hotwordId;

    public static c x() {
        return new c();
    }

    public byte[] data() {
        return data;
    }

    public void O(byte[] data) {
        this.data = data;
    }

    public void U(b sourceType) {
        this.sourceType = sourceType;
    }

    public void Q(int filterDirty) {
        this.filterDirty = filterDirty;
    }

    public void R(int filterModal) {
        this.filterModal = filterModal;
    }

    public void N(int convertNumMode) {
        this.convertNumMode = convertNumMode;
    }

    public void S(String hotwordId) {
        this.hotwordId = hotwordId;
    }
}
