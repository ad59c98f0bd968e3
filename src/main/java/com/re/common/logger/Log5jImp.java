/*
 * Routes the LoggerI calls to one java.util.logging logger named com.re.common, formatting each
 * message with String.format. getInstance lazily builds a single shared instance under the class
 * lock.
 */
package com.re.common.logger;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * LoggerI over java.util.logging: error and exception as SEVERE, debug as FINE.
 */
public class Log5jImp implements LoggerI
{
	private static Log5jImp cInstance = null;

	private final Logger mLogger = Logger.getLogger("com.re.common");

	public static synchronized LoggerI getInstance()
	{
		if (cInstance == null) cInstance = new Log5jImp();
		return cInstance;
	}

	public void error(String format, Object... args)
	{
		mLogger.severe(String.format(format, args));
	}

	public void debug(String format, Object... args)
	{
		// The level check skips the formatting cost when FINE messages would be discarded.
		if (mLogger.isLoggable(Level.FINE)) mLogger.fine(String.format(format, args));
	}

	public void exception(Exception e, String format, Object... args)
	{
		mLogger.log(Level.SEVERE, String.format(format, args), e);
	}
}
