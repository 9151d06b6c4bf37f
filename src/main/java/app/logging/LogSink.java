/*
 * Receives log output at four levels, each as a tag and an already built message string.
 */
package app.logging;

public interface LogSink
{
	public void debug (
		final String tag,
		final String message
		);

	public void error (
		final String tag,
		final String message
		);

	public void info (
		final String tag,
		final String message
		);

	public void warn (
		final String tag,
		final String message
		);
}
