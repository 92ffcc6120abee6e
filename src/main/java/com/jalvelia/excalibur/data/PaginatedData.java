/*
 * One page of items of any type, with the total page count and a date value.
 */
package com.jalvelia.excalibur.data;

public class PaginatedData<T> {
	/**总页码*/
	public int totalPages;
	public long date;
	public T[] items;
}
