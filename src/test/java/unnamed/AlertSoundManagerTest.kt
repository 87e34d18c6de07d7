/*
 * Drives the AlertSoundManager object under Robolectric and checks its four channels: a looping or
 * one-shot indexed sound, a new-trip alert, a looping alarm and a repeating vibration. Private
 * player fields are read by reflection, so each test can see which MediaPlayer is current. It also
 * checks that a replaced or stopped player reaches the END state and that its field is cleared to
 * null. Every test ends by stopping all channels, because the manager keeps its state in a single
 * object that would otherwise carry into the next test.
 */
package unnamed

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Vibrator
import org.robolectric.RuntimeEnvironment
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo

@RunWith(RobolectricTestRunner::class)
class AlertSoundManagerTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * Robolectric's player shadow needs media info for a data source before it can prepare it.
     * This gives every source a 500 ms duration and no preparation delay.
     */
    @Before
    fun knowEveryAsset() {
        // The host's players accept any data source that was opened from an asset.
        ShadowMediaPlayer.setMediaInfoProvider { MediaInfo(500, 0) }
    }

    /**
     * These stop and cancel calls run after every test, so each must tolerate having nothing to
     * stop, since most tests leave some channels idle.
     */
    @After
    fun stopAll() {
        AlertSoundManager.stopIndexedSound()
        AlertSoundManager.stopNewTripAlert()
        AlertSoundManager.stopAlarm()
        AlertSoundManager.cancelVibration()
    }

    /**
     * Reads a private MediaPlayer field of the AlertSoundManager object by name. The name must
     * match the field exactly, or getDeclaredField throws NoSuchFieldException.
     */
    private fun player(name: String): MediaPlayer? =
        AlertSoundManager::class.java.getDeclaredField(name).apply { isAccessible = true }
            .get(AlertSoundManager) as MediaPlayer?

    @Test
    fun indexedSoundLoopsOrPlaysOnceAndReplacesTheOneBefore() {
        AlertSoundManager.playIndexedSound(context, 12)
        val looping = player("mediaPlayer")!!
        assertTrue(looping.isPlaying)
        assertTrue(looping.isLooping)

        // The alternate call shares the mediaPlayer field with playIndexedSound, so it ends the
        // looping player and installs a non-looping one in its place.
        AlertSoundManager.playIndexedSoundAlt(context, 12)
        val once = player("mediaPlayer")!!
        assertNotSame(looping, once)
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(looping).state)
        assertTrue(once.isPlaying)
        assertFalse(once.isLooping)

        AlertSoundManager.stopIndexedSound()
        assertNull(player("mediaPlayer"))
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(once).state)

        // No asset 99.mp3: nothing plays and nothing is thrown.
        AlertSoundManager.playIndexedSound(context, 99)
        assertNull(player("mediaPlayer"))
    }

    @Test
    fun newTripAlertIsSkippedWhileAnIndexedSoundPlays() {
        AlertSoundManager.playIndexedSound(context, 12)
        AlertSoundManager.playNewTripAlert(context)
        // The alert is refused rather than queued. After the indexed sound stops, playNewTripAlert
        // must be called again before it plays.
        assertNull(player("newTripPlayer"))

        AlertSoundManager.stopIndexedSound()
        AlertSoundManager.playNewTripAlert(context)
        val alert = player("newTripPlayer")!!
        assertTrue(alert.isPlaying)
        assertFalse(alert.isLooping)

        AlertSoundManager.stopNewTripAlert()
        assertNull(player("newTripPlayer"))
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(alert).state)
    }

    @Test
    fun alarmLoopsUntilStoppedAndReplacesTheOneBefore() {
        AlertSoundManager.playAlarm(context)
        val first = player("alarmPlayer")!!
        AlertSoundManager.playAlarm(context)
        // A second playAlarm ends the first player instead of stacking a second alarm.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).state)
        val alarm = player("alarmPlayer")!!
        assertTrue(alarm.isPlaying)
        assertTrue(alarm.isLooping)

        AlertSoundManager.stopAlarm()
        assertNull(player("alarmPlayer"))
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(alarm).state)
    }

    @Test
    fun vibrationRepeatsItsPatternUntilCancelledExceptInSilentMode() {
        val vibrator = shadowOf(context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator)
        AlertSoundManager.startVibration(context)
        assertTrue(vibrator.isVibrating)
        // By Android's pattern rules this waits 0 ms, vibrates 500 ms and pauses 3000 ms. Repeat
        // index 0 restarts from the start, so it cycles every 3.5 s until cancelled.
        assertArrayEquals(longArrayOf(0L, 500L, 3000L), vibrator.pattern)
        assertEquals(0, vibrator.repeat)

        AlertSoundManager.cancelVibration()
        assertFalse(vibrator.isVibrating)

        (context.getSystemService(Context.AUDIO_SERVICE) as AudioManager).ringerMode =
            AudioManager.RINGER_MODE_SILENT
        // With the ringer in silent mode the call does nothing and the vibrator stays idle.
        AlertSoundManager.startVibration(context)
        assertFalse(vibrator.isVibrating)
    }
}
