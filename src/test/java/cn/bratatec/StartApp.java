package cn.bratatec;

import static cn.bratatec.AppHost.follow;
import static cn.bratatec.AppHost.shownText;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import cn.bratatec.guoguang.activity.MainContainerActivityCMS;
import cn.bratatec.guoguang.activity.SplashActivityCMS;
import cn.bratatec.xiqing.R;

/**
 * The program's start (README): the stub server, then the launcher as a device runs it. The splash timer runs on,
 * the main screen opens and loads its data; what each screen shows is printed, and the main screen is saved as
 * target/main-screen.png. Run by name only: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        AppHost.startServer();
        Activity splash = Robolectric.buildActivity(SplashActivityCMS.class).setup().get();
        print("SplashActivityCMS", splash);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Activity main = follow(splash, MainContainerActivityCMS.class);
        settle();
        print("MainContainerActivityCMS, Home", main);
        save(main.getWindow().getDecorView(), new File("target/main-screen.png"));
        int[] tabs = {R.id.container_tv_find, R.id.container_tv_video, R.id.container_tv_me};
        String[] names = {"Find", "Video", "Me"};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            settle();
            print("MainContainerActivityCMS, " + names[i], main);
        }
    }

    /** Lets the answers of the server arrive and the screen take them. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(30);
        }
    }

    private static void print(String screen, Activity activity) {
        System.out.println("== " + screen + " ==");
        System.out.println(shownText(activity.getWindow().getDecorView()));
    }

    private static void save(View view, File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file);
    }
}
