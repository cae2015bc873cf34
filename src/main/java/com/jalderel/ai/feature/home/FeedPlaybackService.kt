/*
 * Runs a foreground media-playback service that owns the home feed's PlaybackCoordinator and
 * exposes it to clients through a binder. onCreate builds the coordinator first, then makes sure
 * the notification channel exists, and then posts an ongoing silent notification with
 * startForeground. onDestroy releases the coordinator's cache, shuts down the cache's executor and
 * sets currentIndex to -1.
 */
package com.jalderel.ai.feature.home

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat

/**
 * Foreground Service：首页 Feed 播放专用。
 *
 * - Bound Service：onBind → return FeedPlaybackBinder(this)
 * - onCreate → create PlaybackCoordinator → startForeground(notification)
 * - onDestroy → coordinator.cache.releaseAll() + executor shutdown
 */
class FeedPlaybackService : Service() {

    /**
     * Assigned in onCreate, so any access before onCreate has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var coordinator: PlaybackCoordinator

    val binder = FeedPlaybackBinder(this)

    override fun onBind(intent: Intent?): IBinder = binder

    override fun onCreate() {
        super.onCreate()

        // 创建 coordinator
        coordinator = PlaybackCoordinator(applicationContext)

        // 确保通知渠道存在
        val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (nm.getNotificationChannel("jalderel_playback") == null) {
            val channel = NotificationChannel(
                "jalderel_playback", "播放控制",
                NotificationManager.IMPORTANCE_LOW
            ).apply { setSound(null, null); enableVibration(false) }
            nm.createNotificationChannel(channel)
        }

        // 构建通知
        val pendingIntent = PendingIntent.getActivity(
            this, 0,
            Intent().apply {
                setClassName(packageName, "com.jalderel.ai.MainActivity")
                // The Service context is not an activity, so NEW_TASK is required;
                // REORDER_TO_FRONT brings an existing MainActivity forward instead of stacking a
                // new one.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            },
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        val notification = NotificationCompat.Builder(this, "jalderel_playback")
            .setSmallIcon(android.R.drawable.ic_media_play)
            .setContentTitle("Jalderel")
            .setContentText("正在播放")
            .setContentIntent(pendingIntent)
            .setOngoing(true)
            .setSilent(true)
            .build()

        // The overload that takes a foreground service type exists only from API 29, so older
        // versions use the two-argument call with the same notification id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(1001, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK)
        } else {
            startForeground(1001, notification)
        }
    }

    override fun onDestroy() {
        val cache = coordinator.cache
        cache.releaseAll()
        cache.executor.shutdown()
        coordinator.currentIndex = -1
        super.onDestroy()
    }
}
