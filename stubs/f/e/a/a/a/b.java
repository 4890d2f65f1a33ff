// Stand-in for the Tencent Cloud ASR SDK's QCloudSourceType (where the audio comes from).
package f.e.a.a.a;

public enum b {
    QCloudSourceTypeData
}
