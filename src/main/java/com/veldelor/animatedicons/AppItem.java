/*
 * Room entity holding, for each app package, a display name, an animation code and a widget id,
 * plus an app icon that lives only in memory. The nested DAO interface declares the SQL for
 * inserting, listing, clearing and looking up items, and the nested database class exposes that
 * DAO. getDatabase builds one shared database lazily and returns it on every later call. Inserts
 * replace any existing row with the same package name, so each package has at most one stored row.
 */
package com.veldelor.animatedicons;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Database;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.PrimaryKey;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

import java.util.List;

@Entity
class AppItem {

    /**
     * Primary key of the table; together with the REPLACE insert strategy, saving an item whose
     * package is already stored overwrites that row.
     */
    @PrimaryKey
    @NonNull
    private String packageName = "";

    private String appName;

    /**
     * Not persisted, so every item read back from the database starts with a null icon until
     * setIcon succeeds.
     */
    @Ignore
    Drawable icon = null;

    /**
     * Default for newly built items; rows loaded from the database overwrite it through
     * setAnimation.
     */
    private int animation = MyAppWidgetConfigure.ANIMATION_CIRCLE;

    private int mAppWidgetId;

    @NonNull
    String getPackageName(){
        return packageName;
    }

    void setAppName(String appName) {
        this.appName = appName;
    }

    String getAppName() {
        return appName;
    }

    /**
     * Looks up the icon by package name; if the package is not installed the exception is only
     * printed and the icon keeps its previous value, null for a fresh item.
     */
    public void setIcon(Context context){
        try {
            icon = context.getPackageManager().getApplicationIcon(getPackageName());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public Drawable getIcon(){return icon;}

    public int getAnimation(){
        return animation;
    }

    public void setAnimation(int animation){
        this.animation = animation;
    }


    void setMAppWidgetId(int mAppWidgetId) {
        this.mAppWidgetId = mAppWidgetId;
    }

    int getMAppWidgetId(){
        return mAppWidgetId;
    }

    AppItem(@NonNull String packageName) {
        this.packageName = packageName;
    }

    @Dao
    public interface AppItemDao {

        @Insert(onConflict = OnConflictStrategy.REPLACE)
        void insert(AppItem appItem);

        @Query("SELECT * from AppItem")
        List<AppItem> getAllAppItems();

        @Query("DELETE FROM AppItem")
        void deleteAll();

        @Query("SELECT * FROM AppItem WHERE packageName = :packageName")
        AppItem fetchAppItemByPackage(String packageName);

        /**
         * The widget id column has no unique constraint, and the generated implementation returns
         * only the first matching row, or null when none match.
         */
        @Query("SELECT * FROM AppItem WHERE mAppWidgetId = :mAppWidgetId")
        AppItem fetchAppItemById(int mAppWidgetId);
    }

    @Database(entities = {AppItem.class}, version = 1, exportSchema = false)
    public static abstract class AppItemRoomDatabase extends RoomDatabase {
        public abstract AppItemDao appItemDao();
    }

    /**
     * Volatile so the double-checked locking in getDatabase never hands another thread a partly
     * built instance.
     */
    private static volatile AppItemRoomDatabase INSTANCE;

    /**
     * Only the first call's context matters; the application context is used so the shared
     * database does not keep the caller's context alive.
     */
    static AppItemRoomDatabase getDatabase (Context context){

        if (INSTANCE == null) {
            synchronized (AppItemRoomDatabase.class) {
                if (INSTANCE == null) {
                    // Create database here
                    INSTANCE = Room.databaseBuilder(context.getApplicationContext(), AppItemRoomDatabase.class, "word_database")
                            .build();
                }
            }
        }
        return INSTANCE;


    }

}
