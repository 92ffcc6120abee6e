/*
 * Category listing data: a page link template and its name/label items.
 */
package com.jalvelia.excalibur.data;

public class Category {
	/**分页链接的模板，其中的%s会被依次替换*/
	public String pageLinkTemplate;

	public NameValue[] items;

}
