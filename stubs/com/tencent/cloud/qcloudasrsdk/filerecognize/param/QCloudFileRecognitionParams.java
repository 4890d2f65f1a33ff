// Stand-in for the Tencent Cloud ASR SDK's QCloudFileRecognitionParams (request parameters).
package com.tencent.cloud.qcloudasrsdk.filerecognize.param;

import com.tencent.cloud.qcloudasrsdk.filerecognize.common.QCloudSourceType;

public class QCloudFileRecognitionParams {
    byte[] data;
    QCloudSourceType sourceType;
    int filterDirty;
    int filterModal;
    int convertNumMode;
    String hotwordId;

    public static QCloudFileRecognitionParams defaultRequestParams() {
        return new QCloudFileRecognitionParams();
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    /**
     * Only the audio data reaches the request here; this and the other settings are stored but
     * never sent.
     */
    public void setSourceType(QCloudSourceType sourceType) {
        this.sourceType = sourceType;
    }

    public void setFilterDirty(int filterDirty) {
        this.filterDirty = filterDirty;
    }

    public void setFilterModal(int filterModal) {
        this.filterModal = filterModal;
    }

    public void setConvertNumMode(int convertNumMode) {
        this.convertNumMode = convertNumMode;
    }

    public void setHotwordId(String hotwordId) {
        this.hotwordId = hotwordId;
    }
}
