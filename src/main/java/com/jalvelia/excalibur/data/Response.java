/*
 * Generic server reply: an API version string and a typed data payload.
 */
package com.jalvelia.excalibur.data;

public class Response<T> {
	/**api版本*/
	public String apiVersion;
	/**
	 * 响应的数据
	 */
	public T data;
}
