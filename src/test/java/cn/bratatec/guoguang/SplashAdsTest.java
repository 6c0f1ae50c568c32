/*
 * Robolectric tests of the launch splash screen and its ad slideshow, run against the stub server
 * that AppHost starts once for the class. cacheAds performs a first launch with no cached ads,
 * then waits for the home screen to store the running ads as shared preferences plus image files
 * on external storage. Later launches of the splash read that cache and show a timed slideshow.
 * launch advances the main looper 2 s past setup, so callers always see the splash after its
 * opening wait, and nextLaunch chains the two. The tests cover per-ad timing, skipping, tapping an
 * ad, and how pausing the splash cancels any navigation still pending.
 */
package cn.bratatec.guoguang;

import static cn.bratatec.AppHost.follow;
import static cn.bratatec.AppHost.nextIntent;
import static cn.bratatec.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cn.bratatec.AppHost;
import cn.bratatec.guoguang.activity.LevelFirstActivityCMS;
import cn.bratatec.guoguang.activity.MainActivityCMS;
import cn.bratatec.guoguang.activity.MainContainerActivityCMS;
import cn.bratatec.guoguang.activity.SplashActivityCMS;
import cn.bratatec.guoguang.utils.SharedPreferencesUtilsCMS;
import cn.bratatec.xiqing.R;

@RunWith(RobolectricTestRunner.class)
public class SplashAdsTest {
    @BeforeClass
    public static void server() {
        // Runs before any test in the class; every launch below relies on this server.
        AppHost.startServer();
    }

    /** First launch: no ads yet, the home caches the running ones; that home is returned. */
    private static Activity cacheAds() {
        // No ads are cached yet, so once the 2 s are up the splash goes straight on to the
        // container home.
        Activity splash = launch().get();
        // follow takes the activity the splash started and fails unless it is the container home.
        Activity main = follow(splash, MainContainerActivityCMS.class);
        File dir = Environment.getExternalStorageDirectory();
        // Caching finishes after the home screen opens, so this polls until the count and both
        // images exist; the image files are numbered from 0, matching a count of "2".
        waitFor(() -> SharedPreferencesUtilsCMS.getString(main, "ad_count") != null
                && new File(dir, "ad_img0.jpg").exists() && new File(dir, "ad_img1.jpg").exists());
        // the ended ad (2020) is not cached
        assertEquals("2", SharedPreferencesUtilsCMS.getString(main, "ad_count"));
        // Key index 1 is the second cached ad, the one the slideshow shows after the first.
        assertEquals("商城优惠活动", SharedPreferencesUtilsCMS.getString(main, "ad_name1"));
        return main;
    }

    /** A launch: the splash after its first 2 s. */
    private static ActivityController<SplashActivityCMS> launch() {
        // setup drives the activity through create, start and resume before the clock is advanced.
        ActivityController<SplashActivityCMS> splash = Robolectric.buildActivity(SplashActivityCMS.class).setup();
        // idleFor moves the paused main looper's clock on by 2 s, which runs the tasks the splash
        // posted for that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return splash;
    }

    /** The splash of the launch after the one that cached the ads. */
    private static Activity nextLaunch() {
        // The preferences and image files written here stay in place for the launch that follows
        // within the same test.
        cacheAds();
        return launch().get();
    }

    @Test
    public void cachedAdsShowAsASlideshowEachForItsSecondsThenTheMainScreen() {
        // the second ad's time is no whole number: it shows for the default 2 s
        SharedPreferencesUtilsCMS.putString(cacheAds(), "ad_secs1", "2.5");
        // This launch finds the cache, so it shows the slideshow instead of leaving at once.
        Activity splash = launch().get();
        TextView name = splash.findViewById(R.id.splash_viewpager_name);
        waitFor(() -> "春季新闻专题".equals(name.getText().toString()));
        assertEquals(View.VISIBLE, splash.findViewById(R.id.ad_parent).getVisibility());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_viewpager_skip_layout).getVisibility());
        // The indicator group holds one child for each of the two cached ads.
        assertEquals(2, ((ViewGroup) splash.findViewById(R.id.splash_viewpager_rg)).getChildCount());
        // The timer starts once the first ad is showing, so the gap until the second name appears
        // measures the first ad's display time.
        long start = System.currentTimeMillis();
        waitFor(() -> "商城优惠活动".equals(name.getText().toString()));
        assertEquals(1, ((ViewPager) splash.findViewById(R.id.ad_viewpager)).getCurrentItem());
        long first = System.currentTimeMillis() - start;
        // The 2500–4500 ms window leaves room for polling latency around 3000 ms, and it rules out
        // the 2000 ms default, which would fall below the lower bound.
        assertTrue("the first ad shows for its 3 s: " + first, first > 2500 && first < 4500);
        // After the second ad's default 2 s, the splash finishes itself; waitFor polls for that.
        waitFor(splash::isFinishing);
        // the main screen of the layout style, as skip opens it
        nextIntent(splash, MainContainerActivityCMS.class);
    }

    @Test
    public void leavingTheSplashOpensNothingLater() throws InterruptedException {
        // before the 2 s are up
        ActivityController<SplashActivityCMS> first = Robolectric.buildActivity(SplashActivityCMS.class).setup().pause();
        // The splash was paused before the 2 s ran out, so the delayed task it posted must not
        // open the home screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(first.get()).getNextStartedActivity());
        // during the slideshow
        cacheAds();
        ActivityController<SplashActivityCMS> next = launch();
        TextView name = next.get().findViewById(R.id.splash_viewpager_name);
        // Waiting for the first ad's name ensures the pause lands during the slideshow, not before
        // it starts.
        waitFor(() -> "春季新闻专题".equals(name.getText().toString()));
        next.pause();
        // 5.5 s is longer than both ads together (3 s + 2 s). The sleep is real time because the
        // slideshow timing above is measured against the wall clock, and idle() then runs whatever
        // was posted in the meantime.
        Thread.sleep(5500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(next.get()).getNextStartedActivity());
    }

    @Test
    public void skipOpensTheMainScreenAtOnceAndTheSlideshowStops() throws InterruptedException {
        Activity splash = nextLaunch();
        // The home screen is checked right after the click, with no idling, so skip has to start
        // it synchronously.
        splash.findViewById(R.id.splash_viewpager_skip).performClick();
        nextIntent(splash, MainContainerActivityCMS.class);
        // Same 5.5 s wait as in the pause test: it proves the slideshow's own timer was stopped by
        // skip and does not open a second screen.
        Thread.sleep(5500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("nothing more opens after skip", shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void tappingAnAdEndsTheSlideshowAndRoutesTheAd() throws InterruptedException {
        Activity splash = nextLaunch();
        ViewPager pager = splash.findViewById(R.id.ad_viewpager);
        // Pages are added to the pager after launch, so the first child has to exist before it can
        // be clicked.
        waitFor(() -> pager.getChildCount() > 0);
        pager.getChildAt(0).performClick();
        // The tap goes to the plain main screen, not the container, and carries the ad's name as
        // the "name" extra.
        Intent home = nextIntent(splash, MainActivityCMS.class);
        assertEquals("推荐广告", home.getStringExtra("name"));
        // The main screen is built from that intent so its own routing of the ad can be followed.
        Activity main = Robolectric.buildActivity(MainActivityCMS.class, home).setup().get();
        // ad 1: type 101, the column list of its relid
        Activity column = follow(main, LevelFirstActivityCMS.class);
        // "15" is the relid the stub server returns for this ad, passed along as the column
        // request id.
        assertEquals("15", column.getIntent().getStringExtra("requestid"));
        // The sleep covers the rest of the slideshow, so any timer that survived the tap would
        // have fired by the time the looper is idled.
        Thread.sleep(5500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("the slideshow does not go on to the main screen", shadowOf(splash).getNextStartedActivity());
    }
}
