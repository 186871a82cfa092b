/*
 * Builds a banner ad from a ServerResponse: a web view sized from the response's dp width and
 * height, with JavaScript on, loading the response content inside a margin-free HTML body against
 * the response's domain. It is its own Displayable and view, reports BANNER and is not mediated.
 */
package vn.norvavan.sdk.adx;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * A standard ad: the response's script shown in a web view of the requested size.
 */
class AdWebView extends WebView implements AdResponse, Displayable {

    @SuppressLint("SetJavaScriptEnabled")
    AdWebView(Context context, ServerResponse response) {
        super(context);
        // Sizes come in dp: a 320 by 50 response at density 2 gives a 640 by 100 pixel view.
        float density = getResources().getDisplayMetrics().density;
        setLayoutParams(new ViewGroup.LayoutParams(Math.round(response.getWidth() * density),
                Math.round(response.getHeight() * density)));
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        getSettings().setJavaScriptEnabled(true);
        // The domain is the base URL, so relative links and script origins in the content resolve
        // against it.
        String domain = (String) response.getExtras().get(ServerResponse.EXTRAS_KEY_DOMAIN);
        // Zero margin and padding let the content fill exactly the requested size.
        loadDataWithBaseURL(domain, "<html><body style=\"margin:0;padding:0\">" + response.getContent()
                + "</body></html>", "text/html", "utf-8", null);
    }

    @Override
    public NativeAdResponse getNativeAdResponse() {
        return null;
    }

    @Override
    public MediaType getMediaType() {
        return MediaType.BANNER;
    }

    @Override
    public Displayable getDisplayable() {
        return this;
    }

    @Override
    public boolean isMediated() {
        return false;
    }

    @Override
    public View getView() {
        return this;
    }
}
