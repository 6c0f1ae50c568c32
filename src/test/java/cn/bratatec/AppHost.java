package cn.bratatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** What a device does for the app under Robolectric: the stub server, the main looper, and starting the next screen. */
public class AppHost {
    public static void startServer() {
        try {
            StubServer.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Cuts the network (requests then fail to connect: the proxy points at a port nothing listens on) or brings it back. */
    public static void offline(boolean off) {
        if (off) {
            System.setProperty("http.proxyPort", "1");
        } else {
            startServer();
        }
    }

    /** Runs the main looper until the condition holds (answers from the server arrive on other threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Runs the main looper until the server has seen a request holding {@code call} (after the first {@code sent} of its
     * log) and no answer is still on its way to the app.
     */
    public static void answered(int sent, String call) {
        waitFor(() -> StubServer.ACCESS_LOG.subList(sent, StubServer.ACCESS_LOG.size()).stream().anyMatch(r -> r.contains(call))
                && Thread.getAllStackTraces().keySet().stream()
                        .noneMatch(t -> t.getName().equals("xutils-http") && t.getState() == Thread.State.RUNNABLE));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the latest toast is the given text. */
    public static void toast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The activity that {@code from} started last, checked to be of the given class. */
    public static Intent nextIntent(Activity from, Class<? extends Activity> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Starts the activity that {@code from} started last, as the system would. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        return Robolectric.buildActivity(expected, nextIntent(from, expected)).setup().get();
    }

    /** Types the text into a field of the screen. */
    public static void type(Activity a, int field, String text) {
        ((EditText) a.findViewById(field)).setText(text);
    }

    /** Releasing a pull on a PullToRefresh view calls its OnRefreshListener2 (down: from the top; up: at the end). */
    @SuppressWarnings("unchecked")
    public static <T extends View> void pull(PullToRefreshBase<T> view, boolean down) {
        PullToRefreshBase.OnRefreshListener2<T> l =
                (PullToRefreshBase.OnRefreshListener2<T>) field(PullToRefreshBase.class, view, "mOnRefreshListener2");
        if (down) {
            l.onPullDownToRefresh(view);
        } else {
            l.onPullUpToRefresh(view);
        }
    }

    /** A private field of a view (the listener a gesture ends in). */
    public static Object field(Class<?> type, Object on, String name) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(on);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The screen text of an activity: its shown texts, one a line. */
    public static String text(Activity a) {
        return shownText(a.getWindow().getDecorView());
    }

    /** The texts of the shown text views below a view, one a line. */
    public static String shownText(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
