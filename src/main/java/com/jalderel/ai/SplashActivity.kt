/*
 * Shows a splash screen built in code with a centered logo and hands off to MainActivity. Three
 * timers can trigger navigateToMain: the animation end, an 800 ms fallback if animating throws,
 * and a 5 s watchdog. The navigated flag makes only the first one start MainActivity, and
 * onDestroy strips listeners and pending callbacks so none fire afterwards.
 */
package com.jalderel.ai

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import app.theme.MusicPickerColors

class SplashActivity : AppCompatActivity() {
    private var animatorSet: AnimatorSet? = null
    private val mainHandler = Handler(Looper.getMainLooper())
    private var navigated = false

    /**
     * The first caller sets the flag, starts MainActivity and finishes; every later call returns
     * at once.
     */
    internal fun navigateToMain() {
        if (navigated) return
        navigated = true
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    private fun playLogoAnimation(container: FrameLayout) {
        val density = resources.displayMetrics.density
        // 120 dp converted to pixels, for example density 2.0 gives 240 px.
        val iconSize = (120 * density).toInt()

        val logoView = ImageView(this).apply {
            setImageResource(R.drawable.logo_jalderel)
            alpha = 0f
            scaleX = 0.8f
            scaleY = 0.8f
            layoutParams = FrameLayout.LayoutParams(iconSize, iconSize, Gravity.CENTER)
        }
        container.addView(logoView)

        val fadeIn = ObjectAnimator.ofFloat(logoView, View.ALPHA, 0f, 1f).apply {
            duration = 500
        }
        val scaleX = ObjectAnimator.ofFloat(logoView, View.SCALE_X, 0.8f, 1f).apply {
            duration = 500
        }
        val scaleY = ObjectAnimator.ofFloat(logoView, View.SCALE_Y, 0.8f, 1f).apply {
            duration = 500
        }
        // Fade-in and scale run from 0 to 500 ms and fade-out from 1500 to 1800 ms, so the whole
        // set ends near 1800 ms.
        val fadeOut = ObjectAnimator.ofFloat(logoView, View.ALPHA, 1f, 0f).apply {
            duration = 300
            startDelay = 1500
        }

        animatorSet = AnimatorSet().apply {
            // Set on the AnimatorSet, the interpolator applies to each child animator.
            interpolator = AccelerateDecelerateInterpolator()
            playTogether(fadeIn, scaleX, scaleY, fadeOut)
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    navigateToMain()
                }
            })
        }
        animatorSet?.start()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        androidx.core.view.WindowCompat.setDecorFitsSystemWindows(window, false)

        val container = FrameLayout(this).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT,
            )
            setBackgroundColor(MusicPickerColors.surfaceBlack)
        }
        setContentView(container)

        try {
            playLogoAnimation(container)
        } catch (e: Exception) {
            // Static logo and a short dwell when the animation can't run
            val iconSize = (resources.displayMetrics.density * 120).toInt()
            val fallbackIcon = ImageView(this).apply {
                setImageResource(R.drawable.logo_jalderel)
                layoutParams = FrameLayout.LayoutParams(
                    iconSize,
                    iconSize,
                    Gravity.CENTER,
                )
            }
            container.addView(fallbackIcon)
            // When the animation fails, only the static logo shows, and navigation follows after
            // 800 ms.
            mainHandler.postDelayed({ navigateToMain() }, 800)
        }

        // This watchdog is always posted; if navigation already happened, the navigated flag makes
        // it a no-op.
        mainHandler.postDelayed({ navigateToMain() }, 5_000)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Listeners go first because cancel() triggers onAnimationEnd, which would otherwise call
        // navigateToMain on a destroyed activity.
        animatorSet?.removeAllListeners()
        animatorSet?.cancel()
        animatorSet = null
        // A null token removes every callback and message this handler posted, including both
        // delayed navigations.
        mainHandler.removeCallbacksAndMessages(null)
    }
}
