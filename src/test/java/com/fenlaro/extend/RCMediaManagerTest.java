/*
 * Checks RCMediaManager through RCNativeFactory's engine-facing calls on a Robolectric host. Note
 * samples go through a shadowed SoundPool, media streams through ShadowMediaPlayer, and the tests
 * also cover the end-of-sound notice and the system stream volumes. Before each test, a one-second
 * song is registered and each new MediaPlayer is captured so that its shadow state can be read.
 */
package com.fenlaro.extend;

import static com.fenlaro.extend.RCNativeFactory.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;

import java.io.FileDescriptor;

public class RCMediaManagerTest extends HostTest {
	private static final String SONG = "/sdcard/song.ogg";
	private MediaPlayer mPlayer;

	// Gives SoundPool's native loads an id and notes plays and stops.
	@Implements(SoundPool.class)
	public static class SoundPoolShadow extends ShadowSoundPool {
		/**
		 * Records the shadowed calls in order. Because the field is static, each test that uses it
		 * resets it first.
		 */
		static String sCalls;

		@Implementation
		protected int _load(FileDescriptor fd, long offset, long length, int priority) {
			// Every load gets sound id 4 and every play returns stream 9, so the expected ids
			// below are fixed.
			return 4;
		}

		@Implementation
		protected int _play(int soundID, float left, float right, int priority, int loop, float rate,
				int playerIId) {
			sCalls += "play " + soundID + " " + rate + " " + left + ", ";
			return 9;
		}

		@Implementation
		protected void stop(int streamID) {
			sCalls += "stop " + streamID;
		}
	}

	@Before
	public void initMedia() {
		// A 1000 ms duration with no preparation delay lets a 2000 ms looper advance play the song
		// to its end.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SONG),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Holds the newest player, so with two streams it is the one created last.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> mPlayer = player);
		initMediaManager();
	}

	@Test
	@Config(shadows = SoundPoolShadow.class)
	public void noteSoundsPlayAtTheirPitchAndStop() {
		SoundPoolShadow.sCalls = "";
		// The test relies on piano.wav being listed in the sounds asset folder.
		loadSoundFromDir("sounds");
		addSound("piano.wav", 3);
		// No file named drum was loaded, so instrument 5 stays unmapped, and playing it gives 0.
		addSound("drum", 5);
		// Instrument 3 holds the load id 4, and 12 semitones gives a rate of 2^(12/12) = 2.0. The
		// shadow therefore records "play 4 2.0 0.5" and returns stream 9.
		assertEquals(9, playSound(3, 12, 0.5f));
		assertEquals(0, playSound(5, 0, 0.5f));
		stopSound(9, 0f);
		assertEquals("play 4 2.0 0.5, stop 9", SoundPoolShadow.sCalls);
		cleanupSound();
		// Cleanup emptied the instrument table, so the same call now gives 0.
		assertEquals(0, playSound(3, 12, 0.5f));
	}

	@Test
	public void mediaStreamPlaysPausesStopsAndIsReleased() {
		loadSoundMedia(1, SONG);
		assertEquals(1, playMedia(1, true));
		assertTrue(mPlayer.isLooping());
		assertEquals(State.STARTED, shadowOf(mPlayer).getState());
		setMediaVolume(1, 0.25f);
		assertEquals(0.25f, shadowOf(mPlayer).getLeftVolume(), 0f);
		pauseMedia(1);
		assertEquals(State.PAUSED, shadowOf(mPlayer).getState());
		playMedia(1, false);
		// Playback moves 300 ms in, so the position checked after the stop must have gone back to
		// 0.
		idle(300);
		stopSound(1);
		idle(0);
		assertFalse(mPlayer.isPlaying());
		assertEquals(0, mPlayer.getCurrentPosition());
		releaseMedia(1);
		assertEquals(State.END, shadowOf(mPlayer).getState());
		// The released stream is gone from the table, so playing it gives -1.
		assertEquals(-1, playMedia(1, false));
	}

	@Test
	public void onlyAnEventSoundTellsTheEngineOfItsEnd() {
		loadSoundMedia(1, SONG);
		loadEventSound(2, SONG);
		playMedia(1, false);
		playMedia(2, false);
		// Two seconds outlast both one-second songs, yet only stream 2, loaded as an event sound,
		// reports its end.
		idle(2000);
		assertTrue(log().endsWith("native RCNotifyMediaSoundEndListener[2]"));
		assertFalse(log().contains("RCNotifyMediaSoundEndListener[1]"));
	}

	@Test
	public void streamVolumeIsRead() {
		AudioManager audio = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
		shadowOf(audio).setStreamMaxVolume(12);
		// A volume of 5 is within the maximum of 12 set just above, so both reads can be checked.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		assertEquals(5, getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(12, getStreamMaxVolume(AudioManager.STREAM_MUSIC));
	}
}
