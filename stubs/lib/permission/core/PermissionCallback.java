// Stand-in for the runtime-permission library's result callback (not in the registry).
package lib.permission.core;

import java.util.List;

public interface PermissionCallback {

    void onGranted(List<String> permissions, boolean all);

    default void onDenied(List<String> permissions, boolean doNotAskAgain) {
    }
}
