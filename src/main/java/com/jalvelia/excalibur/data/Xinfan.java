package com.jalvelia.excalibur.data;

/**
 * Response whose payload is a page of titled sections of movies.
 */
public class Xinfan extends Response<PaginatedData<XinfanSection<Movie>>> {

}
