/*
 * Runs GsonRequest's parsing directly on hand-built network responses, with no request queue or
 * network involved. parse wraps a body in a 200 response with a UTF-8 JSON content type and
 * returns the parsed Response, from which the tests read either the MovieList result or the error.
 */
package com.jalvelia.excalibur.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.jalvelia.excalibur.data.MovieList;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GsonRequestTest {

    private static Response<MovieList> parse(String body) {
        // Both listeners are null, because only parseNetworkResponse is called and nothing is
        // delivered.
        GsonRequest<MovieList> request = new GsonRequest<>("http://api.videosite.example/x.json",
                MovieList.class, null, null);
        // Status 200, the body as UTF-8 bytes, a content type that names the charset, and
        // notModified false.
        return request.parseNetworkResponse(new NetworkResponse(200,
                body.getBytes(StandardCharsets.UTF_8),
                Collections.singletonMap("Content-Type", "application/json; charset=utf-8"),
                false));
    }

    @Test
    public void parsesAPageOfMovies() {
        Response<MovieList> response = parse("{\"apiVersion\":\"1.1\",\"data\":{\"totalPages\":3,"
                + "\"items\":[{\"id\":7,\"title\":\"剑\",\"sources\":[{\"name\":\"youku.com\","
                + "\"episodes\":[{\"index\":1,\"url\":\"http://v/1\"}]}]}]}}");

        assertTrue(response.isSuccess());
        MovieList list = response.result;
        assertEquals("1.1", list.apiVersion);
        assertEquals(3, list.data.totalPages);
        assertEquals(7, list.data.items[0].id);
        assertEquals("剑", list.data.items[0].title);
        // The only episode has index 1 and sits at array position 0, so getEpisode(0, 1) finds an
        // episode by its number within source 0, not by its array position.
        assertEquals("http://v/1", list.data.items[0].getEpisode(0, 1).url);
    }

    @Test
    public void badJsonIsAParseErrorAndEmptyBodyANullResult() {
        // Truncated JSON does not throw; it comes back as a failed response carrying a ParseError.
        Response<MovieList> bad = parse("{\"data\": [");
        assertFalse(bad.isSuccess());
        assertTrue(bad.error instanceof ParseError);

        // An empty body counts as success but carries a null result, so callers must check for
        // null.
        Response<MovieList> empty = parse("");
        assertTrue(empty.isSuccess());
        assertNull(empty.result);
    }
}
