// Stand-in for the Baidu speech-translation SDK's TransAsrConfig (app id and secret key).
package com.baidu.translate.asr;

public class TransAsrConfig {
    final String appId;
    final String secretKey;

    public TransAsrConfig(String appId, String secretKey) {
        this.appId = appId;
        this.secretKey = secretKey;
    }
}
