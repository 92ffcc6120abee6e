/*
 * Response whose data payload is a Category.
 */
package com.jalvelia.excalibur.data;

public class CategoryResponse extends Response<Category> {

}
