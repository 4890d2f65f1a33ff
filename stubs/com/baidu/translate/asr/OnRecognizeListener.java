// Stand-in for the Baidu speech-translation SDK's OnRecognizeListener.
package com.baidu.translate.asr;

import com.baidu.translate.asr.data.RecognitionResult;

public interface OnRecognizeListener {
    void onRecognized(int resultType, RecognitionResult result);
}
