/*
 * Application class that supplies Coil's image loader, sized by one memory check per loader built.
 */
package de.ixmedor.app

import android.app.Application
import coil.ImageLoader
import coil.ImageLoaderFactory
import coil.disk.DiskCache
import coil.memory.MemoryCache

class CardCaseApplication : Application(), ImageLoaderFactory {
    override fun newImageLoader(): ImageLoader {
        val lowMemory = DeviceCapabilities.hasLimitedMemory(this)
        // On limited-memory devices crossfade is off, the memory cache takes 12% instead of 25%,
        // and the disk cache under cacheDir/card-images gets 128 instead of 512 MiB.
        return ImageLoader.Builder(this)
            .crossfade(!lowMemory)
            .memoryCache {
                MemoryCache.Builder(this)
                    .maxSizePercent(if (lowMemory) 0.12 else 0.25)
                    .build()
            }
            .diskCache {
                DiskCache.Builder()
                    .directory(cacheDir.resolve("card-images"))
                    .maxSizeBytes((if (lowMemory) 128L else 512L) * 1024L * 1024L)
                    .build()
            }
            .build()
    }
}
