/*
 * Response whose payload is one page of movies.
 */
package com.jalvelia.excalibur.data;

public class MovieList extends Response<PaginatedData<Movie>>{

}
