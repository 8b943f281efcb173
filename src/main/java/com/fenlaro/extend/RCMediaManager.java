package com.fenlaro.extend;

import android.content.Context;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.media.SoundPool;

import com.ziplinegames.moai.Moai;
import com.ziplinegames.moai.MoaiActivity;
import com.ziplinegames.moai.MoaiLog;

import java.io.IOException;
import java.util.HashMap;

/**
 * Note sounds are short samples in a SoundPool, played many at once. Media streams are longer
 * sounds, each a MediaPlayer kept under the engine's stream id. An unknown stream id or sound
 * name does nothing.
 */
public class RCMediaManager {

	private static RCMediaManager sInstance = null;

	private MoaiActivity mActivity = null;
	private AudioManager mAudioManager = null;
	private SoundPool mSoundPool = null;
	// SoundPool ids by sound file name, and by the engine's instrument id.
	private final HashMap<String, Integer> mLoadedSounds = new HashMap<String, Integer>();
	private final HashMap<Integer, Integer> mSounds = new HashMap<Integer, Integer>();
	private final HashMap<Integer, MediaPlayer> mPlayers = new HashMap<Integer, MediaPlayer>();

	public static RCMediaManager getInstance() {
		if (sInstance == null) {
			sInstance = new RCMediaManager();
		}
		return sInstance;
	}

	public void initSounds(MoaiActivity activity) {
		mActivity = activity;
		mAudioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		mSoundPool = new SoundPool.Builder().setMaxStreams(16).build();
	}

	public void loadSoundFromAsset(String dir) {
		AssetManager assets = mActivity.getAssets();
		try {
			for (String file : assets.list(dir)) {
				mLoadedSounds.put(file, mSoundPool.load(assets.openFd(dir + "/" + file), 1));
			}
		} catch (IOException e) {
			MoaiLog.i("RCMediaManager: failed to load sounds from " + dir + ": " + e.getMessage());
		}
	}

	public void addSound(String soundName, int soundID) {
		Integer sound = mLoadedSounds.get(soundName);
		if (sound != null) {
			mSounds.put(soundID, sound);
		}
	}

	// Plays the instrument's sample noteNumber semitones above its recorded pitch (below when
	// negative; SoundPool keeps within an octave). Returns the stream id, 0 when nothing plays.
	public int playSound(int instrument, int noteNumber, float volume) {
		Integer sound = mSounds.get(instrument);
		if (sound == null) {
			return 0;
		}
		float rate = (float) Math.pow(2.0, noteNumber / 12.0);
		return mSoundPool.play(sound, volume, volume, 1, 0, rate);
	}

	// Stops the note at once; the volume is not used.
	public void stopSound(int streamID, float volume) {
		mSoundPool.stop(streamID);
	}

	public void cleanup() {
		for (MediaPlayer player : mPlayers.values()) {
			player.release();
		}
		mPlayers.clear();
		mSounds.clear();
		mLoadedSounds.clear();
		if (mSoundPool != null) {
			mSoundPool.release();
			mSoundPool = null;
		}
	}

	public void loadSound(int streamID, String fileName) {
		release(streamID);
		MediaPlayer player = new MediaPlayer();
		try {
			player.setDataSource(fileName);
			player.prepare();
			mPlayers.put(streamID, player);
		} catch (IOException e) {
			MoaiLog.i("RCMediaManager: failed to load " + fileName + ": " + e.getMessage());
			player.release();
		}
	}

	// An event sound's end reaches the engine.
	public void loadEventSound(int streamID, String fileName) {
		loadSound(streamID, fileName);
		MediaPlayer player = mPlayers.get(streamID);
		if (player != null) {
			player.setOnCompletionListener(mp -> {
				synchronized (Moai.sAkuLock) {
					RCNativeFactory.RCNotifyMediaSoundEndListener(streamID);
				}
			});
		}
	}

	// Plays from where the stream stands, at rate (1.0 is normal). Returns streamID, -1 if unknown.
	public int playMedia(int streamID, boolean isLoop, float rate) {
		MediaPlayer player = mPlayers.get(streamID);
		if (player == null) {
			return -1;
		}
		player.setLooping(isLoop);
		player.setPlaybackParams(new PlaybackParams().setSpeed(rate));
		player.start();
		return streamID;
	}

	public void pauseMedia(int streamID) {
		MediaPlayer player = mPlayers.get(streamID);
		if (player != null && player.isPlaying()) {
			player.pause();
		}
	}

	// Stops and goes back to the start, ready to play again.
	public void stopMedia(int streamID) {
		MediaPlayer player = mPlayers.get(streamID);
		if (player != null) {
			pauseMedia(streamID);
			player.seekTo(0);
		}
	}

	public void stopSound(int streamID) {
		stopMedia(streamID);
	}

	public void setVolume(int streamID, float volume) {
		MediaPlayer player = mPlayers.get(streamID);
		if (player != null) {
			player.setVolume(volume, volume);
		}
	}

	public void release(int streamID) {
		MediaPlayer player = mPlayers.remove(streamID);
		if (player != null) {
			player.release();
		}
	}

	public int getStreamVolume(int streamType) {
		return mAudioManager.getStreamVolume(streamType);
	}

	public int getStreamMaxVolume(int streamType) {
		return mAudioManager.getStreamMaxVolume(streamType);
	}
}
