/*
 * Keeps a list of MediaPlayer entries, one per sound path, so several long sounds can be
 * preloaded, played, paused, resumed, stopped and given a volume, either one at a time or all
 * together. createMediaplayer builds and prepares a player for a path. The play methods then stop
 * it, prepare it again, rewind it and start it, and each entry's paused flag records which players
 * the resume methods should restart. Every removal goes through the synchronized RemoveLongEffect,
 * which releases players and drops entries. When a player completes on its own, its listener
 * removes the entry and reports the path to native code through LongEffectFinished.
 */
package com.android.longeffect;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.sysavel.platform.Logger;

import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class CLongEffectSound {
	private final Context mContext;
	private float mLeftVolume;
	private float mRightVolume;
	/**
	 * Holds the loaded sounds, at most one per path through the play and preload methods; initData
	 * replaces it with a fresh empty list, so it is not null after construction or after end().
	 */
	private ArrayList<CMediaPlayer> mArrMediaPlayer;
	private static final String	TAG	= CLongEffectSound.class.getSimpleName();
	private static final String	OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";
	private static final String	CHECK_OP_NO_THROW     = "checkOpNoThrow";

	public CLongEffectSound(Context context) {
		mContext = context;
		// Every public method reads mArrMediaPlayer.size() first, so the list must exist before
		// any call.
		initData();
	}
	/**
	 * Implemented in native code; it is called only with the path of an entry whose player
	 * completed, never for explicit stops.
	 */
	private native void LongEffectFinished(String path);
	/* PUBLIC INTERFACE */
	/********************
	 * Public functions *
	 ********************/
	public void end() { // longeffect end
		if (mArrMediaPlayer.size() > 0) {
			
			// In removeAll mode RemoveLongEffect ignores the path, releases every player and
			// empties the list.
			RemoveLongEffect("", true, false);
			mArrMediaPlayer = null;
		}

		// Resets both channels to 0.5 and starts an empty list, so sounds loaded after end() use
		// the default volume rather than the last main volume.
		initData();
	}

	public float getLongEffectMainVolume() { // get long effect volume
		// Returns the mean of the two channels; setLongEffectMainVolume sets both to the same
		// value, so after setting 0.8 this returns 0.8.
		return (mLeftVolume + mRightVolume) / 2;
	}

	public boolean isLongEffectPlaying() { // is long effect is playing?
		boolean isPlaying = false;
		if (mArrMediaPlayer.size() > 0) {
			// Scans every entry with no early exit and returns true if any player reports playing;
			// paused players report false.
			for (int i = 0; i < mArrMediaPlayer.size(); i++) {
				if (mArrMediaPlayer.get(i).getPlayer().isPlaying()) {
					isPlaying = true;
				} 
			}
		}
		return isPlaying;
	}

	/**
	 * Uses reflection to read the OP_POST_NOTIFICATION op code and call checkOpNoThrow for this
	 * app's uid and package; the result is false only when that call returns a mode other than
	 * MODE_ALLOWED, and any exception or missing class leaves it true.
	 */
	private boolean isNotificationEnabled() {
		boolean bEnabled=true;

		try {
			AppOpsManager mAppOps = (AppOpsManager) mContext
					.getSystemService(Context.APP_OPS_SERVICE);
			ApplicationInfo appInfo = mContext.getApplicationInfo();
			String pkg = mContext.getApplicationContext().getPackageName();
			int uid = appInfo.uid;

			Class<?> appOpsClass = Class.forName(AppOpsManager.class.getName());
			Method checkOpNoThrowMethod = appOpsClass.getMethod(
					CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE,
					String.class);
			Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);
			int value = opPostNotificationValue.getInt(Integer.class);		
			bEnabled=( (int) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
		} catch (Exception excp) {
		} catch (NoClassDefFoundError excp) {
			// Nothing to do since we'll just indicate that notifications are
			// enabled.
		}
		return bEnabled;
	}

	public void pauseAllLongEffect() { // pause all long effect
		if (mArrMediaPlayer.size() > 0) {
			for (int i = 0; i < mArrMediaPlayer.size(); i++) {
				// The flag prevents a second pause and tells the resume methods which players to
				// start again.
				if (!mArrMediaPlayer.get(i).isPause()) {
					mArrMediaPlayer.get(i).getPlayer().pause();
					mArrMediaPlayer.get(i).setPause(true);
				}
			}
		}

	}

	public void pauseLongEffect(String path) { // pause long effect
		if (mArrMediaPlayer.size() > 0) {
			// The null check runs only when the list is non-empty; with an empty list the method
			// returns before reaching it.
			if(path == null)return;
			for (int i = 0; i < mArrMediaPlayer.size(); i++) {
				if (path.equals(mArrMediaPlayer.get(i).getPath())) {
					if (!mArrMediaPlayer.get(i).isPause()) {
						mArrMediaPlayer.get(i).getPlayer().pause();
						mArrMediaPlayer.get(i).setPause(true);
					}
				}
			}
		}
	}

	/**
	 * Restarts every loaded sound from the beginning, including paused and never-started ones; a
	 * stopped MediaPlayer must be prepared again before start, hence stop, then prepare, then
	 * seek. A failure on one entry is logged and the loop goes on to the next.
	 */
	public void playAllLongEffect(boolean loop) { // play all long effect
		if (mArrMediaPlayer.size() > 0) {
			for (int i = 0; i < mArrMediaPlayer.size(); i++) {
				 
				mArrMediaPlayer.get(i).getPlayer().stop();
				mArrMediaPlayer.get(i).getPlayer().setLooping(loop);
				try {
					mArrMediaPlayer.get(i).getPlayer().prepare(); 
					mArrMediaPlayer.get(i).getPlayer().seekTo(0);
					mArrMediaPlayer.get(i).getPlayer().start();
					mArrMediaPlayer.get(i).setPause(false);
				} catch (Exception e) {
					Logger.d(TAG, "playAllLongEffect: error state");
				}
			}
		}
	}

	/**
	 * Restarts the entry for the path if one exists, otherwise creates and plays a new one; path
	 * must not be null because equals is called on it.
	 */
	public void playLongEffect(String path, boolean loop) { // play long effect
		boolean isHasSame = false;
		Logger.d("playLongEffect",path);
		if (mArrMediaPlayer.size() > 0) {
			for (int i = 0; i < mArrMediaPlayer.size(); i++) {
				if (path.equals(mArrMediaPlayer.get(i).getPath())) {
					isHasSame = true;
					try {
						mArrMediaPlayer.get(i).getPlayer().stop();
						mArrMediaPlayer.get(i).getPlayer().setLooping(loop);
						mArrMediaPlayer.get(i).getPlayer().prepare(); 
						mArrMediaPlayer.get(i).getPlayer().seekTo(0);
						mArrMediaPlayer.get(i).getPlayer().start();
						mArrMediaPlayer.get(i).setPause(false);
					} catch (Exception e) {
						Logger.d(TAG, "playLongEffect: error state");
					} 
					break;
				}
			}
			if (!isHasSame) {
				CMediaPlayer tmp = new CMediaPlayer();
				tmp.setPath(path);
				tmp.setPlayer(createMediaplayer(path));
				// If the player could not be created, for example because the file is missing,
				// nothing is added and nothing plays.
				if (tmp.getPlayer() == null) return;
				mArrMediaPlayer.add(tmp); 

				// The player is already prepared by createMediaplayer; stopping and preparing it
				// again puts it through the same restart sequence as an existing entry.
				tmp.getPlayer().stop();
				tmp.getPlayer().setLooping(loop);
				try {
					tmp.getPlayer().prepare(); 
					tmp.getPlayer().seekTo(0);
					tmp.getPlayer().start();
					tmp.setPause(false);
				} catch (Exception e) {
					Logger.d(TAG, "playLongEffect: error state");
				} 
			}
		} else {
			CMediaPlayer tmp = new CMediaPlayer();
			tmp.setPath(path);
			tmp.setPlayer(createMediaplayer(path)); 
			if (tmp.getPlayer() == null) return;
			mArrMediaPlayer.add(tmp);

			tmp.getPlayer().stop();
			tmp.getPlayer().setLooping(loop);
			try {
				tmp.getPlayer().prepare(); 
				tmp.getPlayer().seekTo(0);
				tmp.getPlayer().start();
				tmp.setPause(false);
			} catch (Exception e) {
				Logger.d(TAG, "playLongEffect: error state");
			} 
		}
	}

	/**
	 * Creates and prepares a player without starting it, so a later playLongEffect finds the entry
	 * and only restarts it; a path that is already loaded is ignored.
	 */
	public void preloadLongEffect(String path) { // preload long effect
		boolean isHasSame = false;
		if (mArrMediaPlayer.size() > 0) {
			for (int i = 0; i < mArrMediaPlayer.size(); i++) {
				if (path.equals(mArrMediaPlayer.get(i).getPath())) {
					isHasSame = true;
				}
			}
			if (!isHasSame) {
				CMediaPlayer tmp = new CMediaPlayer();
				tmp.setPath(path);
				tmp.setPlayer(createMediaplayer(path)); 
				if (tmp.getPlayer() == null) return;
				mArrMediaPlayer.add(tmp);
			}
		} else {
			CMediaPlayer tmp = new CMediaPlayer();
			tmp.setPath(path);
			tmp.setPlayer(createMediaplayer(path)); 
			if (tmp.getPlayer() == null) return;
			mArrMediaPlayer.add(tmp);
		}
	}

	public void resumeAllLongEffect() { // resume all long effect
		if (mArrMediaPlayer.size() > 0) {
			for (int i = 0; i < mArrMediaPlayer.size(); i++) {
				// Only entries flagged as paused are started, so stopped or never-played players
				// stay silent.
				if (mArrMediaPlayer.get(i).isPause()) {
					mArrMediaPlayer.get(i).getPlayer().start();
					mArrMediaPlayer.get(i).setPause(false);
				}
			}
		}
	}

	public void resumeLongEffect(String path) { // resume long effect
		if (mArrMediaPlayer.size() > 0) {
			if(path == null)return;
			for (int i = 0; i < mArrMediaPlayer.size(); i++) {
				if (path.equals(mArrMediaPlayer.get(i).getPath())) {
					if (mArrMediaPlayer.get(i).isPause()) {
						mArrMediaPlayer.get(i).getPlayer().start();
						mArrMediaPlayer.get(i).setPause(false);
					}
				}

			}
		}
	}

	/**
	 * Clamps the value to 0..1, so 1.5 becomes 1.0 and -0.2 becomes 0.0. It stores the value for
	 * players created later and applies it to every loaded player.
	 */
	public void setLongEffectMainVolume(float v) { // set long effect volume
		if (v < 0) {
			v = 0.0f;
		}
		if (v > 1) {
			v = 1.0f;
		}
		mLeftVolume = mRightVolume = v;
		if (mArrMediaPlayer.size() > 0) {
			for (int i = 0; i < mArrMediaPlayer.size(); i++) {
				mArrMediaPlayer.get(i).getPlayer()
						.setVolume(mLeftVolume, mRightVolume);
			}
		}
	}

	/**
	 * Clamped the same way but applied only to players with this path and not stored; if the
	 * path's player is re-created later, it starts at the main volume.
	 */
	public void setLongEffectVolume(float v, String path) {
		if (v < 0) {
			v = 0.0f;
		}
		if (v > 1) {
			v = 1.0f;
		}
		if (mArrMediaPlayer.size() > 0) {
			for (int i = 0; i < mArrMediaPlayer.size(); i++) {
				if(path.equals(mArrMediaPlayer.get(i).getPath())){
					mArrMediaPlayer.get(i).getPlayer().setVolume(v, v);
				}
			}
		}
	}

	/**
	 * Stops each player, then end() releases and removes them all and resets the volume to 0.5.
	 */
	public void stopAllLongEffect() { // stop all long effect
		if (mArrMediaPlayer.size() > 0) {
			for (int i = 0; i < mArrMediaPlayer.size(); i++) {
				try {
					mArrMediaPlayer.get(i).getPlayer().stop();
					mArrMediaPlayer.get(i).setPause(false);
				} catch (Exception e) {
					Logger.d(TAG, "stopAllLongEffect: error state");
				}
			}
		}
		end();
	}

	public void stopLongEffect(String path) { // stop long effect
		// An explicit stop releases and removes the entry without calling LongEffectFinished.
		RemoveLongEffect(path, false, false);
	}

	/* PRIVATE */
	/*********************
	 * Private functions *
	 *********************/

	private void completeLongEffect(final String path) {
		// Runs from the completion listener; releaseListener is true, so the native side learns
		// that the path finished.
		RemoveLongEffect(path, false, true);
	}

	/**
	 * Returns a prepared player with the current volume and a completion listener, or null if
	 * setting the source or preparing fails; a failed player is released before null is returned.
	 */
	private MediaPlayer createMediaplayer(final String path) {

		MediaPlayer result = new MediaPlayer();
		try {
			// setMediaPlayerFile only prints a stack trace when it cannot set a source; prepare
			// then throws on the sourceless player, and the catch below releases it.
			result = setMediaPlayerFile(mContext, result, path);
			result.prepare(); 
			result.setVolume(mLeftVolume, mRightVolume);
			// Completion fires only for non-looping playback; it removes the entry, so the next
			// play of the path builds a new player.
			result.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mediaPlayer) {
					completeLongEffect(path);
				}
			});

		} catch (Exception e) {
			Logger.d(TAG, "error: " + e.getMessage()); 
			result.release();
			result = null;
		}
		return result;
	}

	/**************************************************
	 * Init start value of audio variables * 
	 **************************************************/
	private void initData() {
		mLeftVolume = 0.5F;
		mRightVolume = 0.5F;

		mArrMediaPlayer = new ArrayList<CMediaPlayer>();
	}

	// Paths starting with "/" are read from the file system, others from the assets.
	public MediaPlayer setMediaPlayerFile(Context context,
			MediaPlayer mediaPlayer, String fileName) {
		// The stream or asset descriptor is closed once setDataSource returns. Assets use offset
		// and length because the descriptor can cover a region inside a larger file. On failure
		// the player comes back without a source.
		if (fileName.startsWith("/") == true) {
			try (FileInputStream fileInputStream = new FileInputStream(fileName)) {
				mediaPlayer.setDataSource(fileInputStream.getFD());

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try (AssetFileDescriptor assetFileDescriptor = context.getAssets().openFd(fileName)) {
				mediaPlayer.setDataSource(
						assetFileDescriptor.getFileDescriptor(),
						assetFileDescriptor.getStartOffset(),
						assetFileDescriptor.getLength());

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return mediaPlayer;
	}

	/**
	 * One loaded sound: its path, its player and whether it was paused through this class.
	 */
	class CMediaPlayer {
		private String path;
		private MediaPlayer player;
		private float volume;
		private boolean isPause;

		public CMediaPlayer() {
		}

		public String getPath() {
			return path;
		}

		public MediaPlayer getPlayer() {
			return player;
		}

		public float getVolume() {
			return volume;
		}

		public boolean isPause() {
			return isPause;
		}

		public void setPath(String path) {
			this.path = path;
		}

		public void setPause(boolean isPause) {
			this.isPause = isPause;
		}

		public void setPlayer(MediaPlayer player) {
			this.player = player;
		}

		public void setVolume(float volume) {
			this.volume = volume;
		}
	}

	/**************************************************
	 * Remove a long audio by path, or remove all long audio
	 **************************************************/
	private synchronized void RemoveLongEffect(final String path,
			final boolean removeAll, final boolean releaseListener) {

		// Synchronized so a completion callback and a caller's stop or end cannot both edit the
		// list at the same time.
		Logger.e(CLongEffectSound.class.getSimpleName(),
				"Start RemoveLongEffect");
		try {
			if (removeAll == true) {
				if (mArrMediaPlayer.size() > 0) {
					for (int i = 0; i < mArrMediaPlayer.size(); i++) {
						// Null entries are skipped; a null player inside an entry throws and ends
						// removal in the catch below.
						if (mArrMediaPlayer.get(i) == null)
							continue;
						mArrMediaPlayer.get(i).getPlayer().release();
						// remove(i) shifts later entries down, so i-- makes the next pass visit
						// the entry that moved into slot i.
						mArrMediaPlayer.remove(i);
						i--;
					}
				}

				Logger.e(CLongEffectSound.class.getSimpleName(),
						"Remove All LongEffect");
			} else {
				boolean isFound = false;
				if (mArrMediaPlayer.size() > 0 && path != null) {
					for (int i = 0; i < mArrMediaPlayer.size(); i++) {
						if (mArrMediaPlayer.get(i) == null)
							continue;
						// Only the first matching entry is stopped if playing, released and
						// removed.
						if (path.equals(mArrMediaPlayer.get(i).getPath())) {
							isFound = true;
							if (mArrMediaPlayer.get(i).getPlayer().isPlaying()) {
								mArrMediaPlayer.get(i).getPlayer().stop();
							}
							mArrMediaPlayer.get(i).setPause(false);
							mArrMediaPlayer.get(i).getPlayer().release();
							mArrMediaPlayer.remove(i);
							break;
						}
					}
				}
				// LongEffectFinished fires only when an entry was found and releaseListener is
				// true; returning here skips the end log.
				if (isFound) {
					if (releaseListener)
						LongEffectFinished(path);

					Logger.e(CLongEffectSound.class.getSimpleName(),
							"Remove LongEffect..... " + path);
					return;
				}
				Logger.e(CLongEffectSound.class.getSimpleName(),
						"End RemoveLongEffect");
			}
		} catch (NullPointerException e) {
			/*
			 * catch mArrMediaPlayer: null value in entry
			 */
		}
	}

	
}
