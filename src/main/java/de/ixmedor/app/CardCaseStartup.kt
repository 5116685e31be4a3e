/*
 * Shows a one-shot startup splash and provides a looping loading spinner. CardCaseStartup keeps
 * four remembered Animatable values that a single LaunchedEffect drives: logo fade-in, logo
 * scale-up and underline growth run together, then a short pause, then a fade-out of the whole
 * screen, and finally onFinished. A tap or back press calls onFinished at once, but the effect
 * keeps running, so the callback fires again at the end unless the caller removes this composable
 * first. CardCaseLoadingSpinner rotates three fixed arcs with an infinite transition.
 */
package de.ixmedor.app

import android.animation.ValueAnimator
import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun CardCaseStartup(onFinished: () -> Unit) {
    // The effect is keyed on Unit and starts only once, so it reads the callback through this
    // state to call the latest lambda the caller passed, not the one from the first composition.
    val currentOnFinished = rememberUpdatedState(onFinished)
    val appearance = remember { Animatable(0f) }
    val scale = remember { Animatable(0.85f) }
    val underline = remember { Animatable(0f) }
    // Starts at 1 so the screen is fully visible until the final fade drives it to 0.
    val fade = remember { Animatable(1f) }

    LaunchedEffect(Unit) {
        // With system animations turned off, skip straight to the end.
        if (!ValueAnimator.areAnimatorsEnabled()) {
            // Ends before any animation runs, so the logo stays at alpha 0 and scale 0.85 for the
            // frames before the caller reacts.
            currentOnFinished.value()
            return@LaunchedEffect
        }

        // Suspends until all three children finish; the longest is the underline at 220 ms delay
        // plus 540 ms, so 760 ms. With the 180 ms pause and 220 ms fade, onFinished runs about
        // 1160 ms after start.
        coroutineScope {
            launch { appearance.animateTo(1f, tween(340)) }
            launch { scale.animateTo(1f, tween(600, easing = FastOutSlowInEasing)) }
            launch { underline.animateTo(1f, tween(540, delayMillis = 220)) }
        }
        delay(180)
        fade.animateTo(0f, tween(220))
        currentOnFinished.value()
    }

    // Consumes back presses so they end the splash instead of reaching the activity.
    BackHandler { currentOnFinished.value() }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .graphicsLayer { alpha = fade.value }
            .background(Color(0xFF0D0F14))
            .semantics(mergeDescendants = false) { contentDescription = "Card Case startet" }
            .clickable(
                onClickLabel = "Startanimation überspringen",
            ) { currentOnFinished.value() },
        contentAlignment = Alignment.Center,
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center) {
            Image(
                painter = painterResource(R.drawable.card_case_logo),
                contentDescription = null,
                modifier = Modifier
                    .size(268.dp)
                    .graphicsLayer {
                        alpha = appearance.value
                        scaleX = scale.value
                        scaleY = scale.value
                    },
                contentScale = ContentScale.Fit,
            )
            Spacer(Modifier.height(6.dp))
            // Width is read during composition, so each underline frame recomposes this Box; at 0
            // the bar has no width, and at 0.5 it is 56 dp.
            Box(
                modifier = Modifier
                    .width(112.dp * underline.value)
                    .height(3.dp)
                    .background(
                        Brush.horizontalGradient(listOf(Color(0xFFFF008D), Color(0xFF08B8E8))),
                        RoundedCornerShape(50),
                    ),
            )
        }
    }
}

@Composable
fun CardCaseLoadingSpinner(modifier: Modifier = Modifier.size(42.dp)) {
    val transition = rememberInfiniteTransition(label = "Card-Case-Ladekreis")
    // Runs linearly from 0 to 360 every 1050 ms; Restart jumps back to 0, which looks the same as
    // 360, so the spin has no visible seam.
    val rotation by transition.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(tween(1050, easing = LinearEasing), RepeatMode.Restart),
        label = "Ladekreis-Drehung",
    )
    Canvas(modifier = modifier.graphicsLayer { rotationZ = rotation }) {
        val stroke = Stroke(width = 4.dp.toPx(), cap = StrokeCap.Round)
        // The three 82° arcs start 120° apart (−90 is the top, angles go clockwise), leaving equal
        // 38° gaps.
        drawArc(CARD_CASE_PINK, -90f, 82f, false, style = stroke)
        drawArc(CARD_CASE_PURPLE, 30f, 82f, false, style = stroke)
        drawArc(CARD_CASE_CYAN, 150f, 82f, false, style = stroke)
    }
}
