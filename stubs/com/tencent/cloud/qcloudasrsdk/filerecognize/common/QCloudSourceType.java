// Stand-in for the Tencent Cloud ASR SDK's QCloudSourceType (where the audio comes from).
package com.tencent.cloud.qcloudasrsdk.filerecognize.common;

public enum QCloudSourceType {
    QCloudSourceTypeData
}
