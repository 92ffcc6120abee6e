package com.jalvelia.excalibur.data;

/**
 * Response whose data is a single Movie, with its sources and episodes.
 */
public class MovieResponse extends Response<Movie> {

}
