/*
 * Tests the video player screen that AdUtils.handle opens for ad type "103". Each test routes a
 * plain activity through handle, takes the resulting intent, and builds the player from it. The
 * player loads its title, body and video URI from the stub server. The tests check that the player
 * keeps its playback position across a pause and that a failed load shows a toast.
 */
package cn.bratatec.guoguang;

import static cn.bratatec.AppHost.nextIntent;
import static cn.bratatec.AppHost.toast;
import static cn.bratatec.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import cn.bratatec.AppHost;
import cn.bratatec.guoguang.activity.VideoViewPlayActivityCMS;
import cn.bratatec.guoguang.utils.AdUtils;
import cn.bratatec.xiqing.R;

/** The video player that an ad or slide of type 103 opens. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayTest {
    @BeforeClass
    public static void server() {
        AppHost.startServer();
    }

    @Test
    public void adType103PlaysTheVideoAndPauseKeepsItsPlace() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Type "103" routes to the video player; the intent it starts carries what the player
        // needs to load item 209.
        AdUtils.handle(from, "103", "88", "209", "", "山河故人");
        Intent intent = nextIntent(from, VideoViewPlayActivityCMS.class);
        ActivityController<VideoViewPlayActivityCMS> c = Robolectric.buildActivity(VideoViewPlayActivityCMS.class, intent).setup();
        VideoViewPlayActivityCMS a = c.get();
        TextView title = a.findViewById(R.id.fragment_videoview_play_title);
        // The title is filled in after the server responds, so this polls before comparing text.
        waitFor(() -> title.getText().length() > 0);
        assertEquals("山河故人", title.getText().toString());
        assertEquals("山河故人", ((TextView) a.findViewById(R.id.host_title)).getText().toString());
        assertEquals("一部关于故乡与离别的影片。", ((TextView) a.findViewById(R.id.fragment_videoview_play_body)).getText().toString());
        VideoView video = a.findViewById(R.id.fragment_videoview_play);
        ShadowVideoView player = shadowOf(video);
        // The stream URI comes from the server response and ends in the same id, 209.
        assertEquals("http://video.example/vod/209.mp4", player.getVideoURIString());

        View start = a.findViewById(R.id.fragment_videoview_play_start_btn);
        start.performClick();
        assertTrue(video.isPlaying());
        assertEquals(View.GONE, start.getVisibility());
        video.seekTo(42000); // played on to 42 s
        // Pausing at 42000 ms is the moment the player must save its position.
        c.pause();
        video.stopPlayback(); // the platform lets the player go while the screen is away
        video.seekTo(0);
        c.resume();
        // Resume puts back the 42000 ms saved before the pause, even though the position was reset
        // to 0 while the screen was away.
        assertEquals(42000, video.getCurrentPosition());
        // START as the latest state shows that resume also restarted playback.
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
    }

    @Test
    public void aVideoThatCannotBeLoadedSaysSo() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        AdUtils.handle(from, "103", "88", "209", "", "山河故人");
        Intent intent = nextIntent(from, VideoViewPlayActivityCMS.class);
        // Earlier toasts are cleared so the check below can only match one raised by this launch.
        ShadowToast.reset();
        AppHost.offline(true);
        try {
            // setup fires the load, which fails while offline.
            Robolectric.buildActivity(VideoViewPlayActivityCMS.class, intent).setup();
            toast("加载失败");
        } finally {
            AppHost.offline(false);
        }
    }
}
