// Stand-in for the ByteDance ad SDK's constants (not in the registry).
package com.bytedance.sdk.openadsdk;

public interface TTAdConstant {

    int DOWNLOAD_TYPE_NO_POPUP = 0;
    int DOWNLOAD_TYPE_POPUP = 1;

    int INTERACTION_TYPE_BROWSER = 2;
    int INTERACTION_TYPE_DOWNLOAD = 4;
}
