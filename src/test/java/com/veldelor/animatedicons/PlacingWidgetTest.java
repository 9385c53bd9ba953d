/*
 * Drives the widget configure screen the way a host would: a widget id from the shadow
 * AppWidgetManager, an ACTION_APPWIDGET_CONFIGURE intent carrying that id, then clicks on the app
 * list and on the animation dialog. AsyncTask work is routed to a paused executor, so configure()
 * can run it to the end and then idle the main looper before anything is asserted. Each test
 * installs its launcher apps, or removes one, before calling configure(), because the list is
 * built while the activity starts. After each test the executor is shut down and the Room
 * singleton is dropped, so the next test opens its own database.
 */
package com.veldelor.animatedicons;

import static com.veldelor.animatedicons.Host.await;
import static com.veldelor.animatedicons.Host.dao;
import static com.veldelor.animatedicons.Host.offMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The host opens the configure screen for a new widget. */
@RunWith(RobolectricTestRunner.class)
public class PlacingWidgetTest {
    /**
     * Holds work submitted to AsyncTask until runAll is called, so it runs at a point the test
     * chooses rather than on a background thread.
     */
    private final PausedExecutorService executor = new PausedExecutorService();
    /**
     * Set in placeWidget; the configure intent carries it, and the stored row and the activity
     * result are checked against it.
     */
    private int widgetId;

    @Before
    public void placeWidget() {
        // This must happen before any activity starts, or AsyncTask work would go to its default
        // executor and escape runAll.
        ShadowPausedAsyncTask.overrideExecutor(executor);
        // Registers a widget of this provider with the initial layout and returns the id a host
        // would pass to the configure screen.
        widgetId = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()))
                .createWidget(MyAppWidgetProvider.class, R.layout.my_appwidget);
    }

    @After
    public void forgetDatabase() throws Exception {
        executor.shutdown();
        Host.forgetDatabase();
    }

    /**
     * One label is a Spanned and the other a lower-case String, so the list must cope with labels
     * that are not Strings and with mixed case when sorting.
     */
    private static void installTwoApps() {
        // A label from a styled string resource is not a String.
        Host.installLauncherApp("com.example.zoom", Html.fromHtml("<b>Zoom</b>", Html.FROM_HTML_MODE_LEGACY));
        Host.installLauncherApp("com.example.camera", "camera");
    }

    /**
     * The order matters: setup creates, starts and resumes the activity; runAll runs the queued
     * AsyncTask work; idling the main looper then delivers whatever that work posted back.
     */
    private MyAppWidgetConfigure configure() {
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        MyAppWidgetConfigure activity = Robolectric.buildActivity(MyAppWidgetConfigure.class, intent).setup().get();
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Dialog openDialogFor(RecyclerView rvApps, int position) {
        // The click goes to the row's background view, which opens the dialog; idling runs the
        // posted work, so the latest dialog is the one this click opened.
        rvApps.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.llItemBackground).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private static String title(RecyclerView rvApps, int position) {
        View row = rvApps.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) row.findViewById(R.id.tvTitle)).getText().toString();
    }

    @Test
    public void listsLauncherAppsByName() {
        installTwoApps();
        MyAppWidgetConfigure activity = configure();
        RecyclerView rvApps = activity.findViewById(R.id.rvApps);

        // The app's own launcher activity is listed too; capitals sort before lower case.
        assertEquals(3, rvApps.getAdapter().getItemCount());
        // All three rows are bound here; findViewHolderForAdapterPosition would give null for a
        // row that was not laid out.
        assertEquals("Animated Icons", title(rvApps, 0));
        assertEquals("Zoom", title(rvApps, 1));
        assertEquals("camera", title(rvApps, 2));
        ImageView icon = rvApps.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.ivIcon);
        assertNotNull(icon.getDrawable());
        // The progress view must be hidden once the list has loaded.
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void pickingAnAppAndAnimationStoresItAndDrawsTheWidget() throws Exception {
        installTwoApps();
        MyAppWidgetConfigure activity = configure();
        // Position 2 is "camera", given the sort order shown in listsLauncherAppsByName.
        Dialog dialog = openDialogFor((RecyclerView) activity.findViewById(R.id.rvApps), 2);
        assertNotNull(((ImageView) dialog.findViewById(R.id.imageRadar)).getDrawable());

        dialog.findViewById(R.id.llRadar).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The row is written off the test's thread, so await polls until the fetch returns it;
        // each poll runs through offMain because Room refuses the main thread.
        AppItem stored = await(() -> offMain(() -> dao().fetchAppItemByPackage("com.example.camera")));
        assertEquals("camera", stored.getAppName());
        assertEquals(MyAppWidgetConfigure.ANIMATION_RADAR, stored.getAnimation());
        assertEquals(widgetId, stored.getMAppWidgetId());

        // getViewFor gives what the widget shows now, so only the radar bar may be visible.
        View widget = shadowOf(AppWidgetManager.getInstance(activity)).getViewFor(widgetId);
        assertEquals(View.VISIBLE, widget.findViewById(R.id.progressBarRadar).getVisibility());
        assertEquals(View.GONE, widget.findViewById(R.id.progressBarJelly).getVisibility());
        assertEquals(View.GONE, widget.findViewById(R.id.progressBarCircle).getVisibility());
        assertEquals(View.GONE, widget.findViewById(R.id.progressBarShine).getVisibility());
        // The widget image's click must start the chosen app's launcher activity, the .Main
        // component that Host installed.
        widget.findViewById(R.id.imageWidget).performClick();
        Intent launched = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(new ComponentName("com.example.camera", "com.example.camera.Main"), launched.getComponent());

        // Picking an animation ends the flow: the dialog closes and the activity finishes with
        // RESULT_OK and the widget id, as a host expects.
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(widgetId, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
    }

    @Test
    public void backClosesTheDialogAndKeepsTheList() {
        installTwoApps();
        MyAppWidgetConfigure activity = configure();
        Dialog dialog = openDialogFor((RecyclerView) activity.findViewById(R.id.rvApps), 1);

        ((AlertDialog) dialog).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The negative button closes only the dialog; the activity stays open so another app can
        // be picked.
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void noLauncherAppShowsTheToast() {
        // With the app's own launcher activity removed and nothing installed, no launcher app is
        // left to list.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removeActivity(
                new ComponentName(RuntimeEnvironment.getApplication(), AnimationChooserActivity.class));
        MyAppWidgetConfigure activity = configure();

        // An empty result gives an empty adapter and a toast with exactly this text.
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.rvApps)).getAdapter().getItemCount());
        assertEquals("Can't get list of apps. Please try again or contact the developer.",
                ShadowToast.getTextOfLatestToast());
    }
}
