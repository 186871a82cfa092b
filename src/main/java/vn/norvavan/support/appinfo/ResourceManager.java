/*
 * Asks the app-content API for the resources matching a set of names, downloads each one's image
 * and hands every decoded bitmap to a listener. startLoadingResource checks its input and the
 * network on the caller's thread. It then runs the request and all image loads in one background
 * task, so the listener is called off the main thread.
 */
package vn.norvavan.support.appinfo;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;

import java.util.Collections;
import java.util.List;

import vn.norvavan.support.app.news.R;
import vn.norvavan.support.builder.UrlBuilder;
import vn.norvavan.support.loader.image.ImageLoader;
import vn.norvavan.support.loader.DataLoader;
import vn.norvavan.support.util.NetworkUtil;

/**
 * Loads named remote resources (images) of the app-content API on a worker thread.
 */
public class ResourceManager {
    private static final String TAG = "ResourceManager";

    public interface OnResourceLoadListener {
        /** Called on a worker thread, once per resource whose image loaded. */
        void onResourceLoaded(ResourceItem resourceItem, Bitmap bitmap);
    }

    /**
     * @return -1 for nothing to load, -10 without network (use the defaults), 0 when loading
     * started.
     */
    public int startLoadingResource(Context context, final OnResourceLoadListener listener, final String[] names) {
        // Returns -1 before any work when the context, listener or name list is missing or empty.
        if (context == null || listener == null || names == null || names.length == 0) {
            return -1;
        }
        // Without network it returns -10 so the caller can keep its defaults, and nothing is
        // queued.
        if (!NetworkUtil.hasInternetConnection(context)) {
            return -10;
        }
        // The task keeps the application context, so it holds no reference to a caller's activity.
        final Context appContext = context.getApplicationContext();
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // The names are joined with commas into one encoded query parameter, for example a
                // and b become names=a%2Cb. Caching is off, so every call reaches the server.
                final DataLoader.Builder<List<ResourceItem>> builder = new DataLoader.Builder<List<ResourceItem>>()
                        .setLink(new UrlBuilder().build(appContext, R.string.api_app_content_base, R.string.api_app_resources,
                                Collections.singletonMap("names", TextUtils.join(",", names))))
                        .setObjectType(new TypeToken<List<ResourceItem>>() {}.getType())
                        .setUseCache(false);
                builder.addRequestProperty("x-auth-token", appContext.getString(R.string.app_id));
                // Blocks until the answer arrives; null stands for any network, HTTP or parse
                // failure, and then the listener is never called.
                final List<ResourceItem> items = builder.ok();
                if (items == null) {
                    Log.w(TAG, "no resource list");
                    return;
                }
                // Images load one after another in list order, and a resource whose image fails is
                // skipped without a call.
                for (ResourceItem item : items) {
                    final Bitmap bitmap = ImageLoader.getInstance().loadBitmap(item.getLink());
                    if (bitmap != null) {
                        listener.onResourceLoaded(item, bitmap);
                    }
                }
            }
        });
        return 0;
    }
}
