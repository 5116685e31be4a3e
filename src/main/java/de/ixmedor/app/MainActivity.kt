/*
 * Builds the activity's Compose content. It reads two persisted flags from private shared
 * preferences, decides whether tablet layout applies, and picks a Density that either enlarges the
 * whole layout or raises the font scale. It also tracks beta access, checking once at launch and
 * then repeatedly while access is Allowed. These states and the client are handed to
 * `MainActivityContent`, while density and both mode flags are also exposed as composition locals.
 */
package de.ixmedor.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import kotlin.math.max
import kotlinx.coroutines.delay

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            // Keys read from this store are "accessibility_mode" (default false) and
            // "tablet_mode_enabled" (default true).
            val preferences = remember { getSharedPreferences("collection-v2", MODE_PRIVATE) }
            // The stored value is read only on first composition. After that, the mutable state
            // passed down is the live source, not the preferences.
            val accessibilityMode =
                remember { mutableStateOf(preferences.getBoolean("accessibility_mode", false)) }
            val configuration = LocalConfiguration.current
            // Smallest screen width does not change with rotation, so this captures whether the
            // device class is large enough, independent of orientation.
            val hasTabletClass = configuration.run {
                smallestScreenWidthDp >= 600
            }
            val tabletModeEnabled =
                remember { mutableStateOf(preferences.getBoolean("tablet_mode_enabled", true)) }
            // All three must hold. For example, a device with a 600dp smallest width shown in a
            // 500dp-wide window stays non-tablet.
            val isTabletMode = hasTabletClass && configuration.screenWidthDp >= 600 && tabletModeEnabled.value
            val baseDensity = LocalDensity.current
            // Tablet mode scales the whole layout; accessibility mode only enforces a minimum font scale.
            val accessibleDensity = remember(baseDensity, accessibilityMode.value, isTabletMode) {
                // Tablet mode takes precedence, so with both modes on, the font scale stays at the
                // base value. For example, density 2.0 becomes 3.2 in tablet mode. In
                // accessibility mode, font scale 1.0 becomes 1.3, while 1.5 stays 1.5.
                when {
                    isTabletMode -> Density(baseDensity.density * 1.6f, baseDensity.fontScale)
                    accessibilityMode.value -> Density(
                        baseDensity.density,
                        max(baseDensity.fontScale, 1.3f)
                    )
                    else -> baseDensity
                }
            }
            // This is true only on a fresh launch, with no saved state, and with accessibility
            // mode off. It is false after activity recreation.
            val startWithCollection =
                remember { mutableStateOf(savedInstanceState == null && !accessibilityMode.value) }
            val betaAccessClient = remember {
                BetaAccessClient(applicationContext)
            }
            val betaAccess = remember {
                mutableStateOf<BetaAccessState>(BetaAccessState.Checking)
            }
            val scope = rememberCoroutineScope()

            // Keyed on Unit, so this runs once when the content first enters composition, starting
            // from Checking.
            LaunchedEffect(Unit) {
                betaAccess.refreshBetaAccess(betaAccessClient)
            }

            // Restarts whenever the state changes. Polling runs only while access is Allowed,
            // and any state change cancels the running loop.
            LaunchedEffect(betaAccess.value) {
                if (betaAccess.value is BetaAccessState.Allowed) {
                    while (true) {
                        // Waiting before the first refresh avoids repeating the launch check the
                        // moment access becomes Allowed.
                        delay(BETA_ACCESS_REFRESH_INTERVAL_MS)
                        betaAccess.refreshBetaAccess(betaAccessClient)
                    }
                }
            }

            // Everything composed inside this block sees the adjusted density and both mode flags,
            // so the scaling applies to the whole screen.
            CompositionLocalProvider(
                LocalDensity provides accessibleDensity,
                LocalCardCaseAccessibility provides accessibilityMode.value,
                LocalCardCaseTabletMode provides isTabletMode
            ) {
                MainActivityContent(
                    context = this,
                    preferences = preferences,
                    hasTabletClass = hasTabletClass,
                    betaAccessClient = betaAccessClient,
                    scope = scope,
                    betaAccess = betaAccess,
                    accessibilityMode = accessibilityMode,
                    startWithCollection = startWithCollection,
                    tabletModeEnabled = tabletModeEnabled
                )
            }
        }
    }
}
