/*
 * Callback that receives one AmbaRemoteStatus.PhoneId value each time it is invoked.
 */
package com.pritabex.lima.amba.protocol;

import com.pritabex.lima.amba.core.AmbaRemoteStatus;

public interface AmbaPidStatusListener {
    void onPidStatus(AmbaRemoteStatus.PhoneId pidStatus);
}
