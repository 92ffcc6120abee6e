/*
 * Process-wide holder of one Volley request queue and one image loader backed by an in-memory
 * bitmap cache. getInstance builds it on its first call from whatever context is passed, and later
 * calls ignore their argument. The queue is created from that context's application context.
 * Requests go through addToQueue with a 30-second timeout and no retries, or through
 * addToQueueWithTimeout for a custom timeout.
 */
package com.jalvelia.excalibur.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RequestManager {

  private final static Logger logger = LoggerFactory.getLogger(RequestManager.class);

  private static RequestManager instance = null; //singleton instance
  /**
   * Static, set by the constructor and read later by getRequestQueue.
   */
  private static Context appContext;

  public ImageLoader imageLoader;
  public RequestQueue requestQueue; //for http request

  private RequestManager(Context context) {
    appContext = context;

    // The queue must exist before the ImageLoader below, which takes it as an argument.
    requestQueue = getRequestQueue(); //get http request queue

    // One eighth of the heap limit, in bytes; e.g. a maxMemory of 268435456 gives 33554432. sizeOf
    // below counts bitmaps in bytes, so this limit is in bytes too.
    int cacheSize = (int)Runtime.getRuntime().maxMemory() / 8;

    imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
      //holds bitmap in memory
      private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
              cacheSize) {
//        sizeOf()被用于计算那些cache key -> value对占用的内存量
//        我们重写了它，当原来的sizeOf()方法返回的是items的数目
//        （items > maxSize）的时候，我们就用它来返回更好地图片的大小（bytes > maxSize）
        @Override
        protected final int sizeOf(String key, Bitmap value) {
          return value.getByteCount();
        }
      };

      @Override
      public final Bitmap getBitmap(final String key) {
        // A miss returns null, which makes ImageLoader fetch the image over the network and then
        // store it through putBitmap.
        return cache.get(key);
      }

      @Override
      public final void putBitmap(final String key, final Bitmap bitmap) {
        cache.put(key, bitmap);
      }
    });
  }

  /**
   * Synchronized so that concurrent first calls build only one instance; the context from the
   * first call is the one kept.
   */
  public static synchronized RequestManager getInstance(Context context) {
    if (instance == null) {
      instance = new RequestManager(context);
    }
    return instance;
  }

  public final RequestQueue getRequestQueue() {
    if (requestQueue == null) {
      // getApplicationContext() is key, it keeps you from leaking the
      // Activity or BroadcastReceiver if someone passes one in.
      requestQueue = Volley.newRequestQueue(appContext.getApplicationContext());
    }
    return requestQueue;
  }

  public final <T> void addToQueue(Request<T> req) {
    // 30000 ms is the default for every call that does not choose its own timeout.
    int timeout = 30 * 1000;
    addToQueueWithTimeout(req, timeout);
  }

  public final <T> void addToQueueWithTimeout(Request<T> req, int timeoutMillis) {
    // no retries, no backoff
    req.setRetryPolicy(new DefaultRetryPolicy(
            timeoutMillis,
            0,
            1.0F));

    // The policy is set before queuing so that the first attempt already uses it.
    getRequestQueue().add(req);
  }
}
