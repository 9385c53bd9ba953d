/*
 * Redraws each placed widget when the host asks for an update, using the item the configuration
 * activity saved under that widget's id. For every id a new thread reads the row from the Room
 * database; with no row the widget is left alone, otherwise it rebuilds the same view the
 * configuration screen built: launch intent on the icon, the app's icon bitmap and one visible
 * animation bar. The animation codes and drawableToBitmap come from MyAppWidgetConfigure, so both
 * classes must stay in step.
 */
package com.veldelor.animatedicons;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

public class MyAppWidgetProvider extends AppWidgetProvider
{
    @Override
    public void onUpdate(final Context context, final AppWidgetManager appWidgetManager,
                         int[] appWidgetIds)
    {
        // One thread and one database read per widget id; an empty array starts no threads.
        for(final int appWidgetId : appWidgetIds)
        {
            final AppItem.AppItemRoomDatabase appItemRoomDatabase = AppItem.getDatabase(context);
            Thread thread = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    // A null row means nothing has been stored for this id yet, for example when
                    // the host updates a widget before its configuration activity has saved it.
                    AppItem ourItem = appItemRoomDatabase.appItemDao().fetchAppItemById(appWidgetId);
                    if(ourItem == null)
                    {
                        //don't update
                        //widget not placed yet
                        Log.v("MyAppWidgetProvider","ourItem == null");
                    }
                    else
                    {
                        Log.v("MyAppWidgetProvider","ourItem NOT null");
                        Log.v("MyAppWidgetProvider","package = "+ourItem.getPackageName());
                        Log.v("MyAppWidgetProvider","appName = "+ourItem.getAppName());
                        Log.v("MyAppWidgetProvider","animation = "+ourItem.getAnimation());
                        Intent launchApp = context.getPackageManager().getLaunchIntentForPackage(ourItem.getPackageName());
                        // The app was uninstalled or disabled, so it has no launch intent. The
                        // widget is left as it was, as when no row is stored.
                        if(launchApp == null)
                        {
                            return;
                        }
                        // Request code 0 as in the configuration screen; PendingIntents for
                        // different packages stay apart because their launch intents name
                        // different components.
                        PendingIntent pendingIntent = PendingIntent.getActivity(context,0, launchApp, PendingIntent.FLAG_UPDATE_CURRENT);
                        RemoteViews remoteViews = new RemoteViews(context.getPackageName(),R.layout.my_appwidget);
                        remoteViews.setOnClickPendingIntent(R.id.imageWidget,pendingIntent);

                        // The icon is set from the context before it is drawn; the bitmap is then
                        // made by the same drawableToBitmap used for the first draw.
                        ourItem.setIcon(context);
                        remoteViews.setImageViewBitmap(R.id.imageWidget,MyAppWidgetConfigure.drawableToBitmap(ourItem.getIcon()));

                        // Same mapping as the configuration screen: one bar visible for each known
                        // code, the circle bar for anything else.
                        switch (ourItem.getAnimation())
                        {
                            case MyAppWidgetConfigure.ANIMATION_JELLY:
                                remoteViews.setViewVisibility(R.id.progressBarShine,View.GONE);
                                remoteViews.setViewVisibility(R.id.progressBarRadar,View.GONE);
                                remoteViews.setViewVisibility(R.id.progressBarCircle,View.GONE);
                                remoteViews.setViewVisibility(R.id.progressBarJelly,View.VISIBLE);
                                break;
                            case MyAppWidgetConfigure.ANIMATION_CIRCLE:
                                remoteViews.setViewVisibility(R.id.progressBarShine,View.GONE);
                                remoteViews.setViewVisibility(R.id.progressBarRadar,View.GONE);
                                remoteViews.setViewVisibility(R.id.progressBarJelly,View.GONE);
                                remoteViews.setViewVisibility(R.id.progressBarCircle,View.VISIBLE);
                                break;
                            case MyAppWidgetConfigure.ANIMATION_SHINE:
                                remoteViews.setViewVisibility(R.id.progressBarJelly,View.GONE);
                                remoteViews.setViewVisibility(R.id.progressBarRadar,View.GONE);
                                remoteViews.setViewVisibility(R.id.progressBarCircle,View.GONE);
                                remoteViews.setViewVisibility(R.id.progressBarShine,View.VISIBLE);
                                break;
                            case MyAppWidgetConfigure.ANIMATION_RADAR:
                                remoteViews.setViewVisibility(R.id.progressBarJelly,View.GONE);
                                remoteViews.setViewVisibility(R.id.progressBarCircle,View.GONE);
                                remoteViews.setViewVisibility(R.id.progressBarShine,View.GONE);
                                remoteViews.setViewVisibility(R.id.progressBarRadar,View.VISIBLE);
                                break;
                            default:
                                remoteViews.setViewVisibility(R.id.progressBarJelly,View.GONE);
                                remoteViews.setViewVisibility(R.id.progressBarRadar,View.GONE);
                                remoteViews.setViewVisibility(R.id.progressBarShine,View.GONE);
                                remoteViews.setViewVisibility(R.id.progressBarCircle,View.VISIBLE);
                                break;
                        }
                        // Each widget is pushed as soon as its own thread finishes, so updates for
                        // several ids can land in any order.
                        appWidgetManager.updateAppWidget(appWidgetId,remoteViews);
                    }
                }
            });
            thread.start();
        }
    }

    /**
     * Only passes the call to the base class; this method does not touch the database.
     */
    @Override
    public void onDeleted(final Context context, int[] appWidgetIds)
    {
        super.onDeleted(context, appWidgetIds);
    }
}
