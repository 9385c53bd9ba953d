package com.veldelor.animatedicons;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * What the tests do in the launcher's place: install apps, and reach Room and the app's own
 * threads, which nothing joins, off the main thread and with a deadline.
 */
final class Host {
    static final long DEADLINE_MS = 10_000;

    /** Installs a package with one launcher activity and a 48x48 icon. */
    static void installLauncherApp(String packageName, CharSequence label) {
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        packageManager.installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        packageManager.addActivityIfNotPresent(main);
        // Set where Robolectric reads it, so that a styled label stays styled.
        packageManager.getInternalMutablePackageInfo(packageName).activities[0].nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(main, filter);
        packageManager.setApplicationIcon(packageName, new BitmapDrawable(
                RuntimeEnvironment.getApplication().getResources(), Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)));
    }

    static AppItem item(String packageName, String appName, int animation, int widgetId) {
        AppItem item = new AppItem(packageName);
        item.setAppName(appName);
        item.setAnimation(animation);
        item.setMAppWidgetId(widgetId);
        return item;
    }

    static AppItem.AppItemDao dao() {
        return AppItem.getDatabase(RuntimeEnvironment.getApplication()).appItemDao();
    }

    /** Room refuses the main thread, which is the test's own. */
    static <T> T offMain(Callable<T> call) throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            return executor.submit(call).get(DEADLINE_MS, TimeUnit.MILLISECONDS);
        } finally {
            executor.shutdown();
        }
    }

    /** Polls until the check gives a value other than null, or the deadline passes. */
    static <T> T await(Callable<T> check) throws Exception {
        long end = System.currentTimeMillis() + DEADLINE_MS;
        T value = check.call();
        while (value == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            value = check.call();
        }
        return value;
    }

    /** Each test has its own files, so the next one opens its own database. */
    static void forgetDatabase() throws Exception {
        Field instance = AppItem.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        AppItem.AppItemRoomDatabase database = (AppItem.AppItemRoomDatabase) instance.get(null);
        if (database != null) {
            database.close();
        }
        instance.set(null, null);
    }

    private Host() {
    }
}
