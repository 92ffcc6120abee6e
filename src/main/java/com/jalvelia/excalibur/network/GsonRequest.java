/*
 * Volley GET request that decodes the response body with the charset named in the response
 * headers, using utf-8 when none is given, and maps it with Gson onto responseClass. A successful
 * parse is returned with cache headers derived from the response. An unsupported charset or
 * malformed JSON becomes a ParseError, which reaches the error listener instead of the success
 * listener. Callers build it with the target class and both listeners, then add it to a queue such
 * as RequestManager's.
 */
package com.jalvelia.excalibur.network;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Request which uses gson to parse network response.
 *
 * @param <T> class of response object
 */
public class GsonRequest<T> extends JsonRequest<T> {

    private static Logger logger = LoggerFactory.getLogger(GsonRequest.class);

    private Class<T> responseClass; //class of response object

    public GsonRequest(String url,
                       Class<T> responseClass, Response.Listener<T> listener,
                       Response.ErrorListener errorListener) {
        // A null body means nothing is sent beyond the GET of the URL.
        super(Request.Method.GET, url, null, listener, errorListener);
        this.responseClass = responseClass;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Response<T> result;
        try {
            String jsonString =
                    new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            Gson gson = new Gson();
            // Malformed JSON makes fromJson throw JsonSyntaxException, which the second catch
            // turns into a ParseError.
            T g = gson.fromJson(jsonString, responseClass); //gson will throw
            result = Response.success(g, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) { //gson parse error
            result = Response.error(new ParseError(e));
        }

        return result;
    }
}
