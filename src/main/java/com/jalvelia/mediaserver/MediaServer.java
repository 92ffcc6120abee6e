/*
 * Exposes a native media server through static JNI methods; the mediaserver_jni library loads when
 * the class initializes, so a missing library fails on first use.
 */
package com.jalvelia.mediaserver;

public class MediaServer {
	static {
		System.loadLibrary("mediaserver_jni");
	}

	public static native String buildMP4URI(String source, int index, int option);

	public static native String buildMediaURI(String source, int index);

	public static native String buildMetaURI(String source);

	public static native void fini();

	public static native String getActionURI();

	public static native void init(String path, int port);

	public static native void restart();

	public static native void start();

	public static native void stop();

	public static native String version();
}
