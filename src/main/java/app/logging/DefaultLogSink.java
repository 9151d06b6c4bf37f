package app.logging;

import android.util.Log;

/**
 * The sink Logger starts with: each line goes to Android's log at its level.
 */
final class DefaultLogSink implements LogSink
{
	public void debug (final String tag, final String message) { Log.d(tag, message); }

	public void error (final String tag, final String message) { Log.e(tag, message); }

	public void info (final String tag, final String message) { Log.i(tag, message); }

	public void warn (final String tag, final String message) { Log.w(tag, message); }
}
