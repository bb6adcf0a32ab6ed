/*
 * Static front for a single CLongEffectSound, so code without an instance can control long sounds.
 * init must run first because it stores the context and creates the instance, and every other
 * method depends on one of them. Each long-effect method passes its arguments straight to the
 * instance. The shared instance means all callers operate on one list of players and one main
 * volume.
 */
package com.android.longeffect;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class CPlatformHelper {
	private static final String	CHECK_OP_NO_THROW     = "checkOpNoThrow";
	private static final String	OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";
	/**
	 * Set only by init; before init every forwarding method throws NullPointerException.
	 */
	private static CLongEffectSound	mEffectInstance;

	static private Context         sContext;

	/**
	 * Same as end(): releases all players and resets the volume to 0.5.
	 */
	public static void LongEffectEnd() {
		mEffectInstance.end();
	}

	public static void end() { // longeffect end
		mEffectInstance.end();
	}

	public static float getLongEffectMainVolume() { // get long effect volume
		return mEffectInstance.getLongEffectMainVolume();
	}
	static public void init(Context context)
	 {
		sContext = context;
		mEffectInstance = new CLongEffectSound(context);

	 }
	public static boolean isLongEffectPlaying() { // is long effect is playing?
		return mEffectInstance.isLongEffectPlaying();
	}

	/**
	 * Performs the same reflection check as the sound class, using the context stored by init. Any
	 * failure gives true, including a NullPointerException when init has not run.
	 */
	public static boolean isNotificationEnabled() {
		boolean bEnabled=true;

		try {
			AppOpsManager mAppOps = (AppOpsManager) sContext
					.getSystemService(Context.APP_OPS_SERVICE);
			ApplicationInfo appInfo = sContext.getApplicationInfo();
			String pkg = sContext.getApplicationContext().getPackageName();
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

	public static void pauseAllLongEffect() { // pause all long effect
		
		mEffectInstance.pauseAllLongEffect();

	}

	public static void pauseLongEffect(String path) { // pause long effect
		mEffectInstance.pauseLongEffect(path);
	}

	public static void playAllLongEffect(boolean loop) { // play all long effect
 
		mEffectInstance.playAllLongEffect(loop);
	}

	/**
	 * Restarts the path's player from the start, or loads and plays it if it is not loaded yet.
	 */
	public static void playLongEffect(String path, boolean loop) { // play long
																	// effect
		mEffectInstance.playLongEffect(path, loop);

	}

	public static void preloadLongEffect(String path) { // preload long effect
		mEffectInstance.preloadLongEffect(path);
	}

	public static void resumeAllLongEffect() { // resume all long effect

		mEffectInstance.resumeAllLongEffect();
	}

	public static void resumeLongEffect(String path) { // resume long effect

		mEffectInstance.resumeLongEffect(path);
	}

	/**
	 * The instance clamps the value to 0..1 and applies it to all loaded players and later ones.
	 */
	public static void setLongEffectMainVolume(float v) { // set long effect
															// volume

		mEffectInstance.setLongEffectMainVolume(v);

	}

	public static void setLongEffectVolume(float v, String path) { // set long
																	// effect
																	// volume
	
		mEffectInstance.setLongEffectVolume(v, path);
	}

	/**
	 * Stops every player, then clears the list and resets the volume through the instance's end().
	 */
	public static void stopAllLongEffect() { // stop all long effect
		mEffectInstance.stopAllLongEffect();
	}

	/**
	 * Releases the path's player without the native finished callback.
	 */
	public static void stopLongEffect(String path) { // stop long effect
		mEffectInstance.stopLongEffect(path);
	}

}
