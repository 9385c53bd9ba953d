/*
 * Lets the user pick an installed app and an animation for a new home-screen widget, then draws
 * and stores that widget. onCreate starts a background task that lists launcher apps into a
 * RecyclerView. A tap on a row comes back through listItemClickAction, which opens a dialog of
 * four animations. Choosing one records the animation on the item and calls addWidgetAndFinish,
 * which builds the widget's RemoteViews, saves the item to the Room database under the widget id,
 * pushes the view and returns the id to the host. drawableToBitmap is also used by the widget
 * provider.
 */
package com.veldelor.animatedicons;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public class MyAppWidgetConfigure extends Activity implements AppsListItemArrayAdapter.InterfaceListItemClickListener
{
    /**
     * Animation codes stored in each saved item and matched by the switch statements here and in
     * the widget provider; changing a value would send rows already stored to the default circle
     * branch.
     */
    public static final int ANIMATION_JELLY = 1120;
    public static final int ANIMATION_CIRCLE = 1121;
    public static final int ANIMATION_SHINE = 1122;
    public static final int ANIMATION_RADAR = 1123;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widget_configuration);
        // The app list is built off the main thread; the progress bar in the layout stays visible
        // until onPostExecute hides it.
        LoadAppListAsync loadAppListAsync = new LoadAppListAsync();
        loadAppListAsync.execute();
    }

    /**
     * Called by the list adapter, which gets this activity as its click listener in onPostExecute.
     */
    @Override
    public void listItemClickAction(final AppItem ourItem)
    {
        chooseAnimation(ourItem);
    }

    private void chooseAnimation(final AppItem ourItem)
    {
        // Shows the chosen app's icon in four previews; tapping any of the four rows ends the
        // activity, while Back or cancelling only closes the dialog and leaves the list open.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View convertView = inflater.inflate(R.layout.animation_dialog,null);
        builder.setCancelable(true);
        builder.setNegativeButton("Back",null);
        builder.setView(convertView);
        final AlertDialog dialog = builder.create();
        ImageView imageCircle = convertView.findViewById(R.id.imageCircle);
        ImageView imageJelly = convertView.findViewById(R.id.imageJelly);
        ImageView imageShine = convertView.findViewById(R.id.imageShine);
        ImageView imageRadar = convertView.findViewById(R.id.imageRadar);

        imageCircle.setImageDrawable(ourItem.getIcon());
        imageJelly.setImageDrawable(ourItem.getIcon());
        imageShine.setImageDrawable(ourItem.getIcon());
        imageRadar.setImageDrawable(ourItem.getIcon());

        LinearLayout llJelly = convertView.findViewById(R.id.llJelly);
        llJelly.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Each option follows the same order: close the dialog, record the animation code
                // on the item, then build and save the widget, which reads that code.
                dialog.dismiss();
                ourItem.setAnimation(ANIMATION_JELLY);
                addWidgetAndFinish(ourItem);
            }
        });

        LinearLayout llCircle = convertView.findViewById(R.id.llCircle);
        llCircle.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                ourItem.setAnimation(ANIMATION_CIRCLE);
                addWidgetAndFinish(ourItem);
            }
        });

        LinearLayout llShine = convertView.findViewById(R.id.llShine);
        llShine.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                ourItem.setAnimation(ANIMATION_SHINE);
                addWidgetAndFinish(ourItem);
            }
        });

        LinearLayout llRadar = convertView.findViewById(R.id.llRadar);
        llRadar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                ourItem.setAnimation(ANIMATION_RADAR);
                addWidgetAndFinish(ourItem);
            }
        });

        dialog.show();
    }

    /**
     * Builds the widget view for the chosen item, saves the item and reports success to the widget
     * host. Without RESULT_OK and the widget id in the result, the host discards the new widget,
     * so this method has no early return before those steps.
     */
    private void addWidgetAndFinish(final AppItem ourItem)
    {
        //get the App Widget Id
        Bundle extras = getIntent().getExtras();
        // Without extras the id stays AppWidgetManager.INVALID_APPWIDGET_ID, and the
        // item keeps whatever id it already had.
        int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
        if (extras != null)
        {
            // The host passes the id of the widget being placed; the item stores it so the
            // provider can later fetch the row by that same id.
            mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,AppWidgetManager.INVALID_APPWIDGET_ID);
            ourItem.setMAppWidgetId(mAppWidgetId);//setting the widget id
        }

        //initialize the RemoteViews with our layout
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.my_appwidget);

        //initialize the imageWidget view with app icon
        remoteViews.setImageViewBitmap(R.id.imageWidget,drawableToBitmap(ourItem.getIcon()));

        //show only selected animation's progress bar
        switch (ourItem.getAnimation())
        {
            // Exactly one of the four progress bars is left visible, the one whose name matches
            // the code.
            case ANIMATION_JELLY:
                remoteViews.setViewVisibility(R.id.progressBarCircle,View.GONE);
                remoteViews.setViewVisibility(R.id.progressBarRadar,View.GONE);
                remoteViews.setViewVisibility(R.id.progressBarShine,View.GONE);
                remoteViews.setViewVisibility(R.id.progressBarJelly,View.VISIBLE);
                break;
            case ANIMATION_CIRCLE:
                remoteViews.setViewVisibility(R.id.progressBarShine,View.GONE);
                remoteViews.setViewVisibility(R.id.progressBarRadar,View.GONE);
                remoteViews.setViewVisibility(R.id.progressBarJelly,View.GONE);
                remoteViews.setViewVisibility(R.id.progressBarCircle,View.VISIBLE);
                break;
            case ANIMATION_SHINE:
                remoteViews.setViewVisibility(R.id.progressBarJelly,View.GONE);
                remoteViews.setViewVisibility(R.id.progressBarRadar,View.GONE);
                remoteViews.setViewVisibility(R.id.progressBarCircle,View.GONE);
                remoteViews.setViewVisibility(R.id.progressBarShine,View.VISIBLE);
                break;
            case ANIMATION_RADAR:
                remoteViews.setViewVisibility(R.id.progressBarJelly,View.GONE);
                remoteViews.setViewVisibility(R.id.progressBarCircle,View.GONE);
                remoteViews.setViewVisibility(R.id.progressBarShine,View.GONE);
                remoteViews.setViewVisibility(R.id.progressBarRadar,View.VISIBLE);
                break;
            // Any other code, for example 0, shows the circle bar, as the provider's default
            // branch does.
            default:
                remoteViews.setViewVisibility(R.id.progressBarCircle,View.VISIBLE);
                remoteViews.setViewVisibility(R.id.progressBarJelly,View.GONE);
                remoteViews.setViewVisibility(R.id.progressBarRadar,View.GONE);
                remoteViews.setViewVisibility(R.id.progressBarShine,View.GONE);
                break;
        }

        //assign to widget a pending intent that will launch when clicked
        Intent intent = getPackageManager().getLaunchIntentForPackage(ourItem.getPackageName());
        // Request code 0 is shared by all widgets, but PendingIntents are also matched by the
        // intent's component, so each launched package gets its own; two widgets for the same app
        // share one, refreshed by FLAG_UPDATE_CURRENT.
        PendingIntent pendingIntent = PendingIntent.getActivity(this,0,intent,PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.imageWidget,pendingIntent);

        final AppItem.AppItemRoomDatabase appItemRoomDatabase = AppItem.getDatabase(this);
        // The insert runs on its own thread, so the update and finish below do not wait for it;
        // the row may be written after the activity has gone.
        Thread thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                appItemRoomDatabase.appItemDao().insert(ourItem);
            }
        });
        thread.start();

        // The host does not send the provider an update for a widget that has a configuration
        // activity, so the first view is pushed here.
        AppWidgetManager.getInstance(this).updateAppWidget(mAppWidgetId,remoteViews);

        //Finish the configure activity
        Intent resultIntent = new Intent();
        resultIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,mAppWidgetId);
        setResult(RESULT_OK,resultIntent);
        finish();
    }

    /**
     * Returns a BitmapDrawable's own bitmap as is when it has one; any other drawable is drawn
     * into a new ARGB_8888 bitmap at its intrinsic size, for example a 192 by 192 adaptive icon
     * gives a 192 by 192 bitmap.
     */
    public static Bitmap drawableToBitmap (Drawable drawable)
    {
        if (drawable instanceof BitmapDrawable)
        {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if(bitmapDrawable.getBitmap() != null)
            {
                return bitmapDrawable.getBitmap();
            }
        }
        Bitmap bitmap;
        // Drawables with no intrinsic size, such as a plain color that reports -1, are drawn into
        // a 1 by 1 bitmap so createBitmap never gets a zero or negative dimension.
        if(drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0){
            bitmap = Bitmap.createBitmap(1,1,Bitmap.Config.ARGB_8888); // Single color bitmap will be created of 1x1 pixel
        } else{
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        // Bounds are set to the canvas size so the drawable fills the whole bitmap instead of
        // drawing at whatever bounds it already had.
        drawable.setBounds(0,0,canvas.getWidth(),canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Collects every launcher activity into appsItemList on a worker thread and hands the list to
     * the RecyclerView on the main thread; the list is only read in onPostExecute, after
     * doInBackground has returned.
     */
    private class LoadAppListAsync extends AsyncTask<Integer,Integer,Boolean>
    {
        ArrayList<AppItem> appsItemList = new ArrayList<>();

        @Override
        protected Boolean doInBackground(Integer... integers)
        {
            PackageManager manager = getPackageManager();
            Intent intent = new Intent(Intent.ACTION_MAIN,null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> resolveInfoList = manager.queryIntentActivities(intent,0);

            for(ResolveInfo info : resolveInfoList)
            {
                // One item per launcher activity, so an app with two launcher activities appears
                // twice with the same package name.
                AppItem item = new AppItem(info.activityInfo.packageName);
                item.setAppName(info.loadLabel(manager).toString());//setting name of app
                appsItemList.add(item);
            }
            Collections.sort(appsItemList, new Comparator<AppItem>()
            {
                @Override
                public int compare(AppItem item1, AppItem item2)
                {
                    // String.compareTo is case-sensitive, so a name starting with an upper-case
                    // letter sorts before any lower-case one, for example "Zoo" before "apple".
                    return item1.getAppName().compareTo(item2.getAppName());//sorts apps alphabetically by name
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean)
        {
            super.onPostExecute(aBoolean);

            //creating our list adapter
            AppsListItemArrayAdapter listItemArrayAdapter = new AppsListItemArrayAdapter(
                    R.layout.rv_app_item,
                    appsItemList,
                    MyAppWidgetConfigure.this,
                    MyAppWidgetConfigure.this);

            //creating our recycler view
            RecyclerView recyclerView = findViewById(R.id.rvApps);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(MyAppWidgetConfigure.this);
            recyclerView.setLayoutManager(linearLayoutManager);

            //Item animations for recyclerview
            DefaultItemAnimator animator = new DefaultItemAnimator();
            recyclerView.setItemAnimator(animator);

            //setting the created listItemArrayAdapter to recyclerview
            recyclerView.setAdapter(listItemArrayAdapter);
            //disable change animations
            ((SimpleItemAnimator) Objects.requireNonNull(recyclerView.getItemAnimator())).setSupportsChangeAnimations(false);

            ProgressBar progressBar = findViewById(R.id.progress);
            progressBar.setVisibility(View.GONE);

            // An empty result still leaves an empty list on screen, with the progress bar hidden
            // and a short message.
            if(appsItemList.size() == 0)
            {
                Toast.makeText(MyAppWidgetConfigure.this,"Can't get list of apps. Please try again or contact the developer.",Toast.LENGTH_SHORT).show();
            }
        }
    }
}
