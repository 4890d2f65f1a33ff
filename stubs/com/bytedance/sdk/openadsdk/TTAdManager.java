// Stand-in for the ByteDance ad SDK's manager (not in the registry).
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public interface TTAdManager {

    TTAdNative createAdNative(Context context);
}
