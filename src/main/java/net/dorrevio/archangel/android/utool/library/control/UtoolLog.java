/*
 * Wraps android.util.Log behind per-level switches that all copy IS_DEBUG_MODE. While that is
 * false, no method writes anything. LogD, LogI and LogV also need the caller's isOutput flag,
 * while LogE depends only on the global switch.
 */
package net.dorrevio.archangel.android.utool.library.control;

import android.util.Log;

/**
 * ログ出力用クラス
 */
public class UtoolLog {
	
	public static final boolean IS_DEBUG_MODE = false;
	
	private static final boolean OUTPUT_LOGD = IS_DEBUG_MODE;
	private static final boolean OUTPUT_LOGI = IS_DEBUG_MODE;
	private static final boolean OUTPUT_LOGE = IS_DEBUG_MODE;
	private static final boolean OUTPUT_LOGV = IS_DEBUG_MODE;
	private static final boolean OUTPUT_LOG = IS_DEBUG_MODE;

	/**
	 * Used only by OutputStack; the other methods log under the tag their caller passes in.
	 */
	private static String LOG_TAG = "UtoolLog";

	/**
	 * A null tag is ignored and the previous tag is kept.
	 */
	public static void setTag( String tag ) {
		if ((tag != null)) {
			LOG_TAG = tag;
		}
	}
	
	public static void LogD( boolean isOutput, String tag, String msg ){
		if ( OUTPUT_LOGD && isOutput){
			Log.d( tag, msg );
		}
	}

	public static void LogI( boolean isOutput, String tag, String msg ){
		if ( OUTPUT_LOGI && isOutput){
			Log.i( tag, msg );
		}
	}

	public static void LogV( boolean isOutput, String tag, String msg ){
		if ( OUTPUT_LOGV && isOutput){
			Log.v( tag, msg );
		}
	}

	public static void LogE(  String tag, String msg ){
		if ( OUTPUT_LOGE ){
			Log.e( tag, msg );
		}
	}

	/**
	 * Logs each frame of the current thread's stack as [file:line] class-method between start and
	 * end markers; any exception ends the output silently.
	 */
	public static void OutputStack() {
		if (OUTPUT_LOG) {
			StackTraceElement[] elements = null;
			try {
				elements = Thread.currentThread().getStackTrace();
				if (elements != null) {
					Log.d(LOG_TAG, "=========================== StackStrace Start");
					for (StackTraceElement e : elements) {
						Log.d(LOG_TAG, "[" + e.getFileName()
								+ ":" + e.getLineNumber()
								+ "] "
								+ e.getClassName()
								+ "-"
								+ e.getMethodName()
								);
					}
					Log.d(LOG_TAG, "=========================== StackStrace End");
				}
			}
			catch (Exception ex) {
			}
		}

	}

}
