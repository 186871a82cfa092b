/*
 * Exercises the ad SDK inside a bare Activity, with ad configuration served from the local stub.
 * Each test builds an AntsAdView or ServerResponse. load asserts that a request was accepted and
 * then polls until the view is either ready or hidden. ServerResponse is also parsed straight from
 * the stub's network.json file to check package filtering and size-based mediated ad selection.
 * Because the no-fill switch on the mediated ad request is static, tearDown clears it after every
 * test.
 */
package vn.norvavan.sdk.adx;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedList;

import vn.zendavel.app.news.TestUtil;
import vn.zendavel.app.news.stub.NewsApiServer;
import vn.norvavan.sdk.adx.utils.AdSizeViewUtil;
import vn.norvavan.sdk.adx.utils.Clog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ad SDK against the stub's ad config (stubs/server/data/ads). AdRequest's config host
 * (config.example) reaches the stub through -Djdk.net.hosts.file=stubs/server/data/ads/hosts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdxTest {
    /**
     * Matched against package_name in the ad config; appending a suffix shows that entries for
     * other packages are ignored.
     */
    private static final String NEWS = "vn.zendavel.app.news";
    private Activity mActivity;

    @Before
    public void setUp() {
        NewsApiServer.start().reset();
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // The no-fill switch is static, so leaving it on would make the mediated banners fail in
        // later tests.
        com.google.android.gms.ads.AdRequest.sNoFill = false;
    }

    @Test
    public void standardAdShownInWebViewOfRequestedSize() {
        AntsAdView view = load(MediaType.BANNER, 300, 250);
        WebView web = (WebView) view.getChildAt(0);
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(web).getLastLoadDataWithBaseURL();
        assertEquals("http://127.0.0.1:18080/ads/", page.baseUrl);
        assertTrue(page.data.contains("ZendaVel News: read offline"));
        // The width is set in pixels from 300 dp: at density 1.5 that is 450, and Math.round keeps
        // odd products exact.
        assertEquals(Math.round(300 * mActivity.getResources().getDisplayMetrics().density), web.getLayoutParams().width);
    }

    @Test
    public void mediatedBannerLoadsWithBadge() {
        // The mediated wrapper holds the network's ad view first and the sponsor badge second,
        // pinned to the top right corner.
        ViewGroup ad = (ViewGroup) load(MediaType.BANNER, 320, 90).getChildAt(0);
        assertTrue(ad.getChildAt(0) instanceof com.google.android.gms.ads.AdView);
        AntsSponsorView badge = (AntsSponsorView) ad.getChildAt(1);
        assertEquals("Ad", badge.getText().toString());
        int[] rules = ((RelativeLayout.LayoutParams) badge.getLayoutParams()).getRules();
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_TOP]);
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_RIGHT]);
    }

    @Test
    public void interstitialReadyAndShows() {
        // Interstitials take no size; a successful show consumes the loaded ad, so it is no longer
        // ready afterwards.
        AntsAdView view = load(MediaType.INTERSTITIAL, 0, 0);
        assertTrue(view.isReadyToStart());
        assertTrue(view.show());
        assertFalse(view.isReadyToStart());
    }

    @Test
    public void serverResponseTakesOnlyThisPackage() throws Exception {
        RequestParameters params = params(MediaType.BANNER, 300, 250);
        ServerResponse ours = new ServerResponse(network(), params);
        assertTrue(ours.containsAds());
        assertTrue(ours.getContent().contains("ZendaVel News"));
        // The zone length extra comes from the stub file's entry for this package.
        assertEquals(2, ours.getExtras().get(ServerResponse.EXTRAS_KEY_LENGHT_ZONE));
        assertFalse(new ServerResponse(network().replace(NEWS, NEWS + ".other"), params).containsAds());
    }

    @Test
    public void sizeTemplatePicksMediatedId() throws Exception {
        // Sizes become a "WxH" key, which selects the mediated ids for that size; 300x250 has no
        // valid ids.
        assertEquals("320x90", AdSizeViewUtil.getAdSizeView(MediaType.BANNER, 320, 90));
        LinkedList<MediatedAd> fit = new ServerResponse(network(), params(MediaType.BANNER, 320, 90)).getMediatedAds();
        assertEquals("ca-app-pub-0000000000000000/1656", fit.get(0).getId());
        assertEquals("000000000000000_1656", fit.get(1).getId());
        for (MediatedAd ad : new ServerResponse(network(), params(MediaType.BANNER, 300, 250)).getMediatedAds()) {
            assertFalse(ad.isValid());
        }
        MediatedAd interstitial = new ServerResponse(network(), params(MediaType.INTERSTITIAL, 0, 0)).getMediatedAds().get(0);
        assertEquals("ca-app-pub-0000000000000000/1700", interstitial.getId());
    }

    @Test
    public void waterfallMovesOnAndReportsWhenNoneLeft() {
        // Mediated requests to the first network now get no fill, so the waterfall must skip the
        // missing class and the failing network and end on the third entry.
        com.google.android.gms.ads.AdRequest.sNoFill = true;
        String json = "[{'package_name':'" + NEWS + "','start':true,'script':'<p>ad</p>','mediated':["
                + "{'banner':'no.such.Banner','id':{'banner':['a']}},"
                + "{'banner':'vn.norvavan.sdk.adx.mediatedviews.AdMobBanner','id':{'banner':['b']}},"
                + "{'banner':'vn.norvavan.sdk.adx.mediatedviews.FacebookBanner','id':{'banner':['c']}}]}]";
        AntsAdView view = new AntsAdView(mActivity, MediaType.BANNER, 320, 90);
        view.onReceiveServerResponse(new ServerResponse(json, view.getRequestParams()));
        await(view);
        assertTrue(view.getChildAt(0) instanceof com.facebook.ads.AdView);
        // Facebook has no 100 dp high banner: every mediated ad fails.
        AntsAdView none = new AntsAdView(mActivity, MediaType.BANNER, 320, 100);
        none.onReceiveServerResponse(new ServerResponse(json, none.getRequestParams()));
        await(none);
        // Once every entry has failed, the view hides itself and holds no child.
        assertEquals(View.GONE, none.getVisibility());
        assertEquals(0, none.getChildCount());
    }

    @Test
    public void unknownNetworkIdLeavesSlotEmpty() {
        Application app = RuntimeEnvironment.getApplication();
        android.content.pm.ApplicationInfo info = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        // The package's meta-data bundle may be absent, so one is created before the id is set.
        if (info.metaData == null) info.metaData = new Bundle();
        info.metaData.putString("network_id", "unknown");
        AntsAdView view = load(MediaType.BANNER, 300, 250);
        assertEquals(View.GONE, view.getVisibility());
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Clog.httpReqLogTag)) {
            // Scans all HTTP request logs for the no-identification message rather than checking
            // only the last one.
            logged |= item.msg.equals(app.getString(R.string.no_identification));
        }
        assertTrue(logged);
    }

    @Test
    public void cachedNetworkUsedWhenServerFails() {
        // The first load stores the network config; the second load, made with the stub failing,
        // must fall back to that stored copy.
        load(MediaType.BANNER, 300, 250);
        NewsApiServer.start().setOffline(true);
        try {
            assertTrue(load(MediaType.BANNER, 300, 250).getChildAt(0) instanceof WebView);
        } finally {
            // The stub is shared, so it is turned back on even when the assertion fails.
            NewsApiServer.start().setOffline(false);
        }
    }

    private RequestParameters params(MediaType type, int width, int height) {
        return new RequestParameters(mActivity, type, width, height);
    }

    private static String network() throws Exception {
        // Resolved against the working directory, so the tests must run from the project root.
        return new String(Files.readAllBytes(Paths.get("stubs/server/data/ads/network.json")), "UTF-8");
    }

    private AntsAdView load(MediaType type, int width, int height) {
        AntsAdView view = new AntsAdView(mActivity, type, width, height);
        assertTrue(view.loadAd());
        await(view);
        return view;
    }

    /**
     * Until the view has an ad or gave up (the config sync runs on a worker thread).
     */
    private static void await(AntsAdView view) {
        // Polls because the config sync finishes on a worker thread; a view that gives up is
        // hidden, so the wait ends either way.
        TestUtil.waitFor(() -> view.isReadyToStart() || view.getVisibility() == View.GONE);
    }
}
