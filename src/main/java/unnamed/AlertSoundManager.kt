/*
 * Plays bundled asset audio clips and drives the device vibrator for alerts, holding one
 * MediaPlayer for each of three channels (indexed sound, new-trip alert, alarm) in a singleton.
 * Each play method stops and releases its own channel's player before createPlayer builds a new
 * one, and each stop method releases the player and clears the field, so a channel holds at most
 * one player. The play methods swallow setup errors, which leaves that channel null. The new-trip
 * alert is skipped while an indexed sound is playing.
 */
package unnamed

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Vibrator

internal object AlertSoundManager {
    /**
     * Passed with repeat index 0, so the vibrator waits 0 ms, vibrates 500 ms, pauses 3000 ms,
     * then repeats from the start until it is cancelled.
     */
    private val vibratePattern = longArrayOf(0L, 500L, 3000L)
    private var vibrator: Vibrator? = null
    private var newTripPlayer: MediaPlayer? = null
    private var alarmPlayer: MediaPlayer? = null
    private var mediaPlayer: MediaPlayer? = null

    // Currently performs no audio preparation
    fun prepareAudio(context: Context) {
    }

    /**
     * Prepares synchronously and starts playing before returning. The descriptor can be closed
     * once the data source is set. A player that fails is released and the error rethrown.
     */
    fun createPlayer(context: Context, filename: String, loop: Boolean = true): MediaPlayer {
        val result = MediaPlayer()
        try {
            context.assets.openFd(filename).use { descriptor ->
                result.setDataSource(descriptor.fileDescriptor, descriptor.startOffset, descriptor.length)
            }
            result.setVolume(1.0f, 1.0f)
            result.isLooping = loop
            result.prepare()
            result.start()
        } catch (e: Throwable) {
            result.release()
            throw e
        }
        return result
    }

    fun playIndexedSound(context: Context, index: Int) {
        try {
            prepareAudio(context)
            stopIndexedSound()
            // Uses the default loop = true, so the clip repeats until stopIndexedSound is called.
            mediaPlayer = createPlayer(context,  "$index.mp3")
        } catch (e: Throwable) {

        }
    }

    fun playIndexedSoundAlt(context: Context, index: Int) {
        try {
            prepareAudio(context)
            stopIndexedSound()
            // Same as playIndexedSound except that the clip plays once without looping.
            mediaPlayer = createPlayer(context, "$index.mp3", false)
        } catch (e: Throwable) {

        }
    }

    fun stopIndexedSound() {
        try {
            mediaPlayer?.stop()
            mediaPlayer?.release()
        } catch (e: Throwable) {

        }
        // Cleared outside the try so the reference is dropped even if stop or release throws.
        mediaPlayer = null
    }

    fun playNewTripAlert(context: Context) {
        try {
            // isPlaying can throw IllegalStateException on a player in a bad state; the catch lets
            // the alert go ahead in that case.
            if (mediaPlayer?.isPlaying == true) {
                return
            }
        } catch (_: Throwable) {
        }
        try {
            prepareAudio(context)
            stopNewTripAlert()
            // Plays once; a new alert first releases any previous new-trip player.
            newTripPlayer = createPlayer(context, "new_trip_4.mp3", false)
        } catch (_: Throwable) {
        }
    }

    fun stopNewTripAlert() {
        try {
            newTripPlayer?.stop()
            newTripPlayer?.release()
        } catch (_: Throwable) {
        }
        newTripPlayer = null
    }

    fun playAlarm(context: Context, loop: Boolean = true) {
        try {
            stopAlarm()
            // Loops unless the caller passes loop = false.
            alarmPlayer = createPlayer(context,  "12.mp3", loop)
        } catch (e: Throwable) {

        }
    }

    fun stopAlarm() {
        try {
            alarmPlayer?.stop()
            alarmPlayer?.release()
        } catch (e: Throwable) {

        }
        alarmPlayer = null
    }

    fun startVibration(context: Context) {
        try {
            // Stops any running pattern first so two repeating vibrations never overlap.
            cancelVibration()
            vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            if (vibrator!!.hasVibrator()) {
                val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                // Vibrates in normal and vibrate ringer modes, but not in silent mode.
                if (audioManager.ringerMode != AudioManager.RINGER_MODE_SILENT) {
                    vibrator!!.vibrate(vibratePattern, 0)
                }
            }
        } catch (e: Throwable) {

        }
    }

    fun cancelVibration() {
        if (vibrator != null) {
            vibrator!!.cancel()
            vibrator = null
        }
    }
}
