package app.logging;

public class Logger2 {

	/**
	 * Debug switch. The methods taking an exception only build their message
	 * while this is true; nothing is written anywhere.
	 */
	public static boolean enabled = false;
	
	/** Verbose message; does nothing. */
    public static void verbose(String tag, String msg) {
    }
	/** Verbose message with an exception. */
	public static void verbose(String tag, String msg, Exception tr) {
		// Only inside this check is tr dereferenced, so a null tr throws NullPointerException
		// while enabled and is ignored otherwise.
		if (enabled) {
			// For msg "x" and new IOException("y") this gives "java.io.IOException: y:  [x]".
			msg = tr.toString()+":  ["+msg+"]";
	    }	
	}
	/** Warning message; does nothing. */
	public static void warn(String tag, String msg) {
	}

	/** Warning message with an exception and its stack trace. */
	public static void warn(String tag, String msg, Exception tr) {
		if (enabled) {
			msg = tr.toString()+":  ["+msg+"]";
			for (StackTraceElement stackElement : tr.getStackTrace()) {
				// Frames join on one line, each prefixed by eight spaces, "at" and a tab, with no
				// line break between them.
				msg += "        at\t "+stackElement.toString();
			}
	    }	
	}

	/** Info message; does nothing. */
	public static void info(String tag, String msg) {
	}
	/** Info message with an exception. */
	public static void info(String tag, String msg, Exception tr) {
		if (enabled) {
			msg = tr.toString()+":  ["+msg+"]";
	    }	
	}
	/** Debug message; does nothing. */
	public static void debug(String tag, String msg) {
	}
	/** Debug message with an exception. */
	public static void debug(String tag, String msg, Exception tr) {
		if (enabled) {
			msg = tr.toString()+":  ["+msg+"]";
	    }	
	}
	/** Error message; does nothing. */
	public static void error(String tag, String msg) {
	}
	
	/** Error message with an exception and its stack trace. */
	public static void error(String tag, String msg, Exception tr) {
		if (enabled) {
			msg = tr.toString()+":  ["+msg+"]";
			for (StackTraceElement stackElement : tr.getStackTrace()) {
				msg += "        at\t "+stackElement.toString();
			}
	    }	
	}

}
