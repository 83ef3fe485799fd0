/*
 * Adapts a MediaPlayer to the analytics plugin by installing its own prepared, info, completion
 * and error listeners, which fire plugin events and then forward to the matching public listener
 * fields. After prepare, a 10 ms join timer polls the playhead until it moves past the start
 * position and fires join. It then starts a 100 ms pause timer that reports pause or resume from
 * isPlaying. Completion and error stop both timers, and unregisterListeners gives the player back
 * the forwarded listeners.
 */
package com.npaw.lib6.catenoid.video

import com.bratetix.sdk.media.MediaPlayer
import com.bratetix.sdk.media.content.BandwidthItem
import com.npaw.youbora.lib6.Timer
import com.npaw.youbora.lib6.YouboraLog
import com.npaw.youbora.lib6.YouboraUtil
import com.npaw.youbora.lib6.adapter.PlayerAdapter

/**
 * This is a Youbora adapter for Catenoid video library.
 * It will start listening to player events and fire them to the youboraLib.
 * @param player : An instance of Catenoid MediaPlayer.
 */
class CatenoidAdapter(player: MediaPlayer) : PlayerAdapter<MediaPlayer>(player) {

    /**
     * Playhead in seconds recorded at prepare time; join is reported only once the playhead moves
     * past it.
     */
    private var startPlayhead: Double = 0.0
    /**
     * Set these four fields instead of the player's own setters, because registerListeners
     * replaces the player listeners; calls are forwarded here and the fields are handed back to
     * the player on unregister.
     */
    var onPreparedListener: MediaPlayer.OnPreparedListener? = null
    var onInfoListener: MediaPlayer.OnInfoListener? = null
    var onCompletionListener: MediaPlayer.OnCompletionListener? = null
    var onErrorListener: MediaPlayer.OnErrorListener? = null
    private var joinTimer: Timer? = null
    private var pauseTimer: Timer? = null

    override fun getVersion(): String {
        return "6.7.0-" + getPlayerName()
    }

    override fun getPlayerName(): String {
        return "Catenoid"
    }

    override fun getPlayerVersion(): String? {
        return player?.version
    }

    override fun getBitrate(): Long? {
        return player?.bandwidth?.toLong()
    }

    override fun getVideoCodec(): String? {
        return player?.videoCodecName
    }

    override fun getDuration(): Double? {
        // The player reports milliseconds, so 90500 becomes 90.5 seconds.
        return player?.duration?.let { it.toDouble() / 1000 }
    }

    override fun getPlayhead(): Double? {
        return player?.currentPosition?.let { it.toDouble() / 1000 }
    }

    override fun getRendition(): String? {
        return player?.let {
            // When bitrate is unknown it is passed as 0.0, so width and height are still reported.
            YouboraUtil.buildRenditionString(
                it.videoWidth,
                it.videoHeight,
                getBitrate()?.toDouble() ?: 0.0
            )
        }
    }

    /**
     * Runs after the field initializers above, so the timers created in registerListeners are not
     * reset to null afterwards.
     */
    init {
        registerListeners()
    }

    override fun registerListeners() {
        super.registerListeners()

        // JoinTimer: Used to calculate adjusted joinTime
        joinTimer = createJoinTimer()
        pauseTimer = createPauseTimer()

        // Start is fired before the playhead is sampled and the join timer started, so join can
        // only follow start.
        player?.setOnPreparedListener { mp ->
            fireStart()
            getPlayhead()?.let { startPlayhead = it }
            joinTimer?.start()
            onPreparedListener?.onPrepared(mp)
        }
        player?.setOnInfoListener(object : MediaPlayer.OnInfoListener {
            override fun onInfo(mp: MediaPlayer, what: Int, extra: Int): Boolean {
                // Returns the forwarded result, or false when no info listener is set.
                return onInfoListener?.onInfo(mp, what, extra) ?: false
            }

            override fun onBufferingStart(mp: MediaPlayer) {
                fireBufferBegin()
                onInfoListener?.onBufferingStart(mp)
            }

            override fun onBufferingEnd(mp: MediaPlayer) {
                fireBufferEnd()
                onInfoListener?.onBufferingEnd(mp)
            }

            override fun onFrameDrop(mp: MediaPlayer) {
                onInfoListener?.onFrameDrop(mp)
            }

            override fun onDownloadRate(mp: MediaPlayer, downloadRate: Int) {
                onInfoListener?.onDownloadRate(mp, downloadRate)
            }

            override fun onDetectBandwidthList(
                mp: MediaPlayer,
                sortedBandwidthList: List<BandwidthItem>
            ) {
                onInfoListener?.onDetectBandwidthList(mp, sortedBandwidthList)
            }

            override fun onChangedBandwidth(mp: MediaPlayer, changedBandwidth: BandwidthItem) {
                onInfoListener?.onChangedBandwidth(mp, changedBandwidth)
            }

            override fun onCodecInitFail(mp: MediaPlayer, componentName: String) {
                onInfoListener?.onCodecInitFail(mp, componentName)
            }
        })
        // Both timers stop before stop is fired, so no join, pause or resume follows the stop.
        player?.setOnCompletionListener {
            joinTimer?.stop()
            pauseTimer?.stop()
            fireStop()
            onCompletionListener?.onCompletion(it)
        }
        player?.setOnErrorListener { mp, what, extra ->
            joinTimer?.stop()
            pauseTimer?.stop()
            fireFatalError(what.toString(), extra.toString())
            // The lambda's last expression is its return value: the forwarded listener's result,
            // or false when none is set.
            onErrorListener?.onError(mp, what, extra) ?: false
        }
    }

    override fun unregisterListeners() {
        // A null field clears that player listener, removing this adapter's handler.
        player?.setOnPreparedListener(onPreparedListener)
        player?.setOnInfoListener(onInfoListener)
        player?.setOnCompletionListener(onCompletionListener)
        player?.setOnErrorListener(onErrorListener)
        joinTimer?.stop()
        pauseTimer?.stop()
        joinTimer = null
        pauseTimer = null

        super.unregisterListeners()
    }

    private fun createJoinTimer(): Timer {

        return Timer(object : Timer.TimerEventListener {
            override fun onTimerEvent(delta: Long) {
                // A null playhead skips this tick and polling continues, e.g. with start 0.0, a
                // tick reading 0.04 fires join, starts the pause timer and stops this one.
                getPlayhead()?.let {
                    if (it > startPlayhead) {
                        fireJoin()

                        YouboraLog.debug("Detected join time at playhead: $it")

                        pauseTimer?.start()
                        joinTimer?.stop()
                    }
                }
            }

        }, 10)
    }

    private fun createPauseTimer(): Timer {

        return Timer(object : Timer.TimerEventListener {
            override fun onTimerEvent(delta: Long) {
                // A null player counts as not playing, so pause is fired.
                if (player?.isPlaying == true) {
                    fireResume()
                } else {
                    firePause()
                }

            }
        }, 100)
    }
}
