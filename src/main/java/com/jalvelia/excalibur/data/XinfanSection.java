package com.jalvelia.excalibur.data;

/**
 * Titled group of items, used as a page entry in Xinfan.
 */
public class XinfanSection<T> {

	public String title;
	public T[] items;
}
