/*
 * Checks the provider's update path and the bitmap helper it uses. The update test places five
 * widgets with the initial layout, stores choices for some of them, broadcasts APPWIDGET_UPDATE
 * for all five, waits for the threads started during the broadcast, then checks each widget's
 * visible progress bar and icon. visibleBar reduces a widget's four bars to the single one shown,
 * so one comparison covers both the right bar and no other bar. The second test checks that
 * drawableToBitmap returns a drawable's own bitmap and draws any other drawable at its intrinsic
 * size.
 */
package com.veldelor.animatedicons;

import static com.veldelor.animatedicons.Host.await;
import static com.veldelor.animatedicons.Host.dao;
import static com.veldelor.animatedicons.Host.offMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The host's APPWIDGET_UPDATE redraws each placed widget from its stored choice. */
@RunWith(RobolectricTestRunner.class)
public class WidgetUpdateTest {
    /**
     * The four bar ids; visibleBar and the checks on untouched widgets walk them in this order.
     */
    private static final int[] BARS = {
            R.id.progressBarJelly, R.id.progressBarCircle, R.id.progressBarShine, R.id.progressBarRadar};

    @After
    public void forgetDatabase() throws Exception {
        Host.forgetDatabase();
    }

    /**
     * Installs the package as a launcher app labelled with its own name, then stores a row tying
     * it to the widget, off the main thread.
     */
    private static void store(String packageName, int animation, int widgetId) throws Exception {
        Host.installLauncherApp(packageName, packageName);
        offMain(() -> {
            dao().insert(Host.item(packageName, packageName, animation, widgetId));
            return null;
        });
    }

    /** The one visible progress bar, or 0 where none or several are. */
    private static int visibleBar(View widget) {
        // 0 means no bar found so far, which works because Android resource ids are never 0. If
        // only Shine shows, the result is progressBarShine; if Jelly and Shine both show, the
        // second hit returns 0.
        int visible = 0;
        for (int bar : BARS) {
            if (widget.findViewById(bar).getVisibility() == View.VISIBLE) {
                if (visible != 0) {
                    return 0;
                }
                visible = bar;
            }
        }
        return visible;
    }

    @Test
    public void updateRedrawsStoredWidgetsAndLeavesTheOthers() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(context));
        // Placed with the initial layout, where every progress bar shows.
        int[] ids = host.createWidgets(MyAppWidgetProvider.class, R.layout.my_appwidget, 5);
        store("com.example.jelly", MyAppWidgetConfigure.ANIMATION_JELLY, ids[0]);
        store("com.example.shine", MyAppWidgetConfigure.ANIMATION_SHINE, ids[1]);
        // A value outside the named animation constants; the expected bars below show it drawn
        // with the circle bar.
        store("com.example.unknown", 4242, ids[2]);
        // This app was uninstalled after it was chosen.
        offMain(() -> {
            dao().insert(Host.item("com.example.gone", "gone", MyAppWidgetConfigure.ANIMATION_JELLY, ids[4]));
            return null;
        });

        // An exception on a widget's thread would end the app's process on a device.
        List<Throwable> thrown = new CopyOnWriteArrayList<>();
        // Kept so the finally block can restore the default handler for later tests.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.add(e));
        // A snapshot of the live threads, so that only threads created by the broadcast are
        // joined.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        try {
            context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                    .setComponent(new ComponentName(context, MyAppWidgetProvider.class))
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids));
            // Idling runs the provider's onReceive; threads it starts without a name get the
            // default "Thread-" prefix, and each one is joined for up to the deadline.
            shadowOf(Looper.getMainLooper()).idle();
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (!before.contains(thread) && thread.getName().startsWith("Thread-")) {
                    thread.join(Host.DEADLINE_MS);
                }
            }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        // Any exception thrown on those threads fails the test here, listed with the others.
        assertEquals(List.of(), thrown);

        // The expected bar for ids[0], ids[1] and ids[2] in turn; the third is the circle bar
        // drawn for the unknown value.
        int[] expected = {R.id.progressBarJelly, R.id.progressBarShine, R.id.progressBarCircle};
        for (int i = 0; i < expected.length; i++) {
            int id = ids[i];
            int bar = expected[i];
            // await treats null as "not yet", so the match is mapped to true or null; if the
            // deadline passes with no match, await returns null and assertNotNull fails.
            assertNotNull(await(() -> visibleBar(host.getViewFor(id)) == bar ? true : null));
            assertNotNull(((ImageView) host.getViewFor(id).findViewById(R.id.imageWidget)).getDrawable());
        }
        // ids[3] has no stored row and ids[4] names an app that is not installed, so both keep the
        // initial layout with every bar showing.
        for (int bar : BARS) {
            assertEquals(View.VISIBLE, host.getViewFor(ids[3]).findViewById(bar).getVisibility());
            assertEquals(View.VISIBLE, host.getViewFor(ids[4]).findViewById(bar).getVisibility());
        }
    }

    @Test
    public void drawableToBitmapKeepsBitmapsAndSizesTheRest() {
        Bitmap bitmap = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        // A BitmapDrawable yields the very same bitmap object, not a copy.
        assertSame(bitmap, MyAppWidgetConfigure.drawableToBitmap(
                new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), bitmap)));

        // A ColorDrawable has no intrinsic size, so the result falls back to 1x1, filled with the
        // color.
        Bitmap plain = MyAppWidgetConfigure.drawableToBitmap(new ColorDrawable(Color.RED));
        assertEquals(1, plain.getWidth());
        assertEquals(1, plain.getHeight());
        assertEquals(Color.RED, plain.getPixel(0, 0));

        ShapeDrawable shape = new ShapeDrawable();
        shape.setIntrinsicWidth(48);
        shape.setIntrinsicHeight(24);
        // A shape with an intrinsic size of 48x24 is drawn into a 48x24 bitmap.
        Bitmap drawn = MyAppWidgetConfigure.drawableToBitmap(shape);
        assertEquals(48, drawn.getWidth());
        assertEquals(24, drawn.getHeight());
    }
}
