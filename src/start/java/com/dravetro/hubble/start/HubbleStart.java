/*
 * The start: runs the app under Robolectric as a phone would. HubbleApp starts, then
 * HubbleMainMenu; with -Dsection=News (Gallery, APOD, Info) the start presses that button and
 * follows the screen that it starts until its downloads and pictures are done. Further labels,
 * split by commas (-Dsection=Gallery,Crab Nebula 2,Right), are tapped in turn on the screen then
 * shown: a text on it, or else the title of a menu item. -Dqualifiers (for example xlarge-land)
 * sets the device as Robolectric's qualifiers do. It prints the screen's visible texts and writes
 * a PNG of it to target/screen-<section>.png.
 */
package com.dravetro.hubble.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.dravetro.hubble.R;
import com.dravetro.hubble.activities.HubbleMainMenu;
import com.dravetro.hubble.stubs.NasaStubServer;

import org.jsoup.Jsoup;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class HubbleStart {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Run.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-hdpi")
    public static class Run {
        @Test
        public void start() throws Exception {
            NasaStubServer.start();
            String section = System.getProperty("section", "");
            if (!System.getProperty("qualifiers", "").isEmpty()) {
                RuntimeEnvironment.setQualifiers(System.getProperty("qualifiers"));
            }
            Activity screen = Robolectric.buildActivity(HubbleMainMenu.class).setup().get();
            settle();
            for (String label : section.split(",")) {
                if (!label.trim().isEmpty()) {
                    screen = press(screen, label.trim());
                }
            }
            String png = "target/screen-" + (section.isEmpty() ? "menu" : section.replaceAll("[^A-Za-z0-9]+", "-")) + ".png";
            try (OutputStream out = new FileOutputStream(png)) {
                screenshot(screen).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // after the screenshot, whose frames have ended the pagers' slides
            System.out.println("== " + screen.getClass().getSimpleName());
            visibleTexts(screen).forEach(System.out::println);
            System.out.println("== screenshot: " + png);
        }
    }

    /**
     * Taps the view whose text or description (Navigate up) is label, or else picks the menu item of
     * that title, and returns the screen then shown: the one that it started, settled, or the same.
     */
    public static Activity press(Activity screen, String label) throws Exception {
        View view = find(screen.getWindow().getDecorView(), label);
        Toolbar bar = screen.findViewById(R.id.toolbar);
        MenuItem item = null;
        for (int i = 0; bar != null && i < bar.getMenu().size(); i++) {
            if (label.contentEquals(bar.getMenu().getItem(i).getTitle())) {
                item = bar.getMenu().getItem(i);
            }
        }
        if (view != null) {
            tap(view);
        } else if (item != null) {
            bar.getMenu().performIdentifierAction(item.getItemId(), 0);
            settle();
        } else {
            throw new IllegalArgumentException("nothing on " + screen.getClass().getSimpleName() + " reads " + label);
        }
        Intent next = shadowOf(screen).peekNextStartedActivity();
        if (next == null) {
            return screen;
        }
        if (next.getComponent() == null) {
            shadowOf(screen).getNextStartedActivity();
            Intent shared = next.getParcelableExtra(Intent.EXTRA_INTENT);
            System.out.println("== " + next.getAction() + (shared == null ? "" : ": " + shared.getStringExtra(Intent.EXTRA_TEXT)));
            return screen;
        }
        return follow(screen);
    }

    /** A finger's tap in the middle of the view, given to its window as the screen does. */
    public static void tap(View view) throws InterruptedException {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View root = view.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /** Starts, as the system would, the activity that screen asked for last, and settles it. */
    public static Activity follow(Activity screen) throws Exception {
        Intent next = shadowOf(screen).getNextStartedActivity();
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity started = Robolectric.buildActivity(type, next).setup().get();
        settle();
        return started;
    }

    /**
     * Runs the main looper, frames and delays included, until the background work (downloads,
     * pictures) has posted nothing to it for a second, or 30 seconds have gone by.
     */
    public static void settle() throws InterruptedException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 30_000;
        int quiet = 0;
        while (quiet < 20 && System.currentTimeMillis() < end) {
            main.idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(50);
            quiet = main.isIdle() ? quiet + 1 : 0;
        }
        main.idle();
    }

    private static View find(View view, String label) {
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())
                || label.equals(String.valueOf(view.getContentDescription()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts on the screen and in a dialog over it; of a web view, the text of its page. */
    public static List<String> visibleTexts(Activity screen) {
        List<String> texts = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            texts.add("-- dialog");
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // off the window, as a pager's other pages are; a web view, which Robolectric does not lay
        // out, is judged by isShown alone
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View window = view.getRootView();
        boolean off = view.getWidth() > 0 && (at[0] >= window.getWidth() || at[1] >= window.getHeight()
                || at[0] + view.getWidth() <= 0 || at[1] + view.getHeight() <= 0);
        if (!view.isShown() || off) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof WebView && webPage((WebView) view) != null) {
            String page = Jsoup.parse(webPage((WebView) view)).text();
            texts.add("[web] " + (page.length() > 300 ? page.substring(0, 300) + "…" : page));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The HTML that the web view was given last, by loadDataWithBaseURL or else by loadData. */
    public static String webPage(WebView view) {
        if (shadowOf(view).getLastLoadDataWithBaseURL() != null) {
            return shadowOf(view).getLastLoadDataWithBaseURL().data;
        }
        return shadowOf(view).getLastLoadData() == null ? null : shadowOf(view).getLastLoadData().data;
    }

    /** The screen drawn as it shows, pictures faded in, with a dialog over it drawn in its middle. */
    public static Bitmap screenshot(Activity screen) {
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // a first draw starts the pictures' cross-fades, which have ended by the second
        root.draw(canvas);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        root.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View over = dialog.getWindow().getDecorView();
            canvas.translate((root.getWidth() - over.getWidth()) / 2f, (root.getHeight() - over.getHeight()) / 2f);
            over.draw(canvas);
        }
        return bitmap;
    }
}
