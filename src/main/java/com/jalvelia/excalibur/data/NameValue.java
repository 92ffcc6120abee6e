/*
 * Serializable item with poster, label and name strings, as held in a category's item list.
 */
package com.jalvelia.excalibur.data;

import java.io.Serializable;

public class NameValue implements Serializable {

	private static final long serialVersionUID = 1L;

	public String poster;
	public String label;
	public String name;
}
