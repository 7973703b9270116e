/*
 * Callback that receives one AmbaRemoteStatus.LiveView value each time it is invoked.
 */
package com.pritabex.lima.amba.protocol;

import com.pritabex.lima.amba.core.AmbaRemoteStatus;

public interface AmbaLiveStatusListener {
    void onLiveStatus(AmbaRemoteStatus.LiveView liveStatus);
}
