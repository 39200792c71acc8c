// Stand-in for XXPermissions (runtime-permission helper, not served by any registry here): the
// result callback of XXPermissions.request.
package com.hjq.permissions;

import java.util.List;

public interface OnPermission {
    /** granted: the permissions held; all: every permission asked for is held. */
    void hasPermission(List<String> granted, boolean all);

    /** denied: the permissions refused; never: at least one was refused for good. */
    void noPermission(List<String> denied, boolean never);
}
