package de.ixmedor.app

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import coil.Coil
import coil.ImageLoader
import java.io.IOException
import okhttp3.OkHttpClient
import org.junit.rules.ExternalResource

/**
 * Points the app at a fresh TcgdexStub (cardcase.tcgdex.url) and lets every image load fail at
 * once, so no test reaches an image host; afterwards closes the stub and undoes both. Declare it
 * with a lower order than the compose rule, so it outlasts the activity.
 */
class TcgdexStubRule : ExternalResource() {
    lateinit var stub: TcgdexStub
        private set

    /** Serves [data] (the stub's data file by default) from a new stub in place of the current one. */
    fun start(data: String? = null): TcgdexStub {
        // Closing the previous server first keeps its port and thread from outliving the swap.
        if (::stub.isInitialized) stub.close()
        stub = if (data == null) TcgdexStub.start() else TcgdexStub.start(data)
        System.setProperty("cardcase.tcgdex.url", stub.url)
        return stub
    }

    override fun before() {
        start()
        Coil.setImageLoader(
            ImageLoader.Builder(ApplicationProvider.getApplicationContext<Application>())
                .okHttpClient(OkHttpClient.Builder().addInterceptor { throw IOException("offline") }.build())
                .build(),
        )
    }

    override fun after() {
        stub.close()
        // Cleared so a later test is not pointed at a closed server.
        System.clearProperty("cardcase.tcgdex.url")
        // Reset drops the failing loader, so other tests get Coil's default.
        Coil.reset()
    }
}
