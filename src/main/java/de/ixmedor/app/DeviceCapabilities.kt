/*
 * Treats a device as memory-limited when it is flagged low-RAM or its per-app memory class is at
 * most 128 MB.
 */
package de.ixmedor.app

import android.app.ActivityManager
import android.content.Context

object DeviceCapabilities {
    fun hasLimitedMemory(context: Context): Boolean {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            ?: return false
        return activityManager.isLowRamDevice || activityManager.memoryClass <= 128
    }
}
