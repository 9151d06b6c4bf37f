/*
 * Routes log calls to one static LogSink. Each level method turns the source into a tag, formats
 * the message with MessageFormat, and hands both to the sink. setLogSink replaces the sink for all
 * callers at once.
 */
package app.logging;

import static java.util.Objects.nonNull;

import java.text.MessageFormat;

public abstract class Logger
{
	/**
	 * Shared by all callers. It starts non-null, and setLogSink ignores null, so it never becomes
	 * null.
	 */
	private static LogSink logSink = new DefaultLogSink();

	public static void debug (
		final String source,
		final String format,
		final Object... arguments
		)
	{
		if (nonNull(logSink)) logSink.debug(tag(source), format(source, format, arguments));
	}

	public static void error (
		final String source,
		final String format,
		final Object... arguments
		)
	{
		if (nonNull(logSink)) logSink.error(tag(source), format(source, format, arguments));
	}

	private static String format (
		final String source,
		final String format,
		final Object... arguments
		)
	{
		try {
			// MessageFormat replaces {n} with the nth argument, for example ("{0} of {1}", 3, 5)
			// gives "3 of 5". A lone apostrophe starts quoted text, so it must be doubled to
			// print.
			return MessageFormat.format(format, arguments);
		} catch (Throwable ex) {
			ex.getMessage();
			return "return default";
		}
	}

	private static String tag (final String label)
	{
		// For example, source "Sync" gives the tag "UCS-Sync".
		return "UCS-" + label;
	}

	public static void info (
		final String source,
		final String format,
		final Object... arguments
		)
	{
		if (nonNull(logSink)) logSink.info(tag(source), format(source, format, arguments));
	}

	public static void setLogSink (final LogSink sink)
	{
		// A null argument is ignored and the current sink is kept.
		if (nonNull(sink)) logSink = sink;
	}

	public static void warn (
		final String source,
		final String format,
		final Object... arguments
		)
	{
		if (nonNull(logSink)) logSink.warn(tag(source), format(source, format, arguments));
	}
}
