package com.re.common.logger;

/**
 * The logging calls of com.re.common; messages are printf-style formats with their arguments.
 */
public interface LoggerI
{
	public void error(String format, Object... args);

	public void debug(String format, Object... args);

	public void exception(Exception e, String format, Object... args);
}
