/*
 * Drives the Room DAO for stored choices through one sequence: insert two rows, insert a known
 * package again, look rows up by package and by widget id, delete all, then clear the tables.
 * Every DAO call goes through Host.offMain because Room refuses the main thread. After the test
 * the database is closed and its singleton dropped.
 */
package com.veldelor.animatedicons;

import static com.veldelor.animatedicons.Host.dao;
import static com.veldelor.animatedicons.Host.item;
import static com.veldelor.animatedicons.Host.offMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoredChoicesTest {

    @After
    public void forgetDatabase() throws Exception {
        Host.forgetDatabase();
    }

    @Test
    public void storesReplacesFindsAndClearsChoices() throws Exception {
        // Fetching the DAO once works for the whole test because the database instance is only
        // dropped in @After.
        final AppItem.AppItemDao dao = dao();
        offMain(() -> {
            dao.insert(item("com.example.camera", "camera", MyAppWidgetConfigure.ANIMATION_JELLY, 7));
            dao.insert(item("com.example.zoom", "Zoom", MyAppWidgetConfigure.ANIMATION_RADAR, 8));
            return null;
        });
        assertEquals(2, offMain(dao::getAllAppItems).size());

        // The same package again replaces its row.
        offMain(() -> {
            // Same package as the first insert, with a new name, animation and widget id 9.
            dao.insert(item("com.example.camera", "Camera 2", MyAppWidgetConfigure.ANIMATION_SHINE, 9));
            return null;
        });
        assertEquals(2, offMain(dao::getAllAppItems).size());
        AppItem camera = offMain(() -> dao.fetchAppItemByPackage("com.example.camera"));
        assertEquals("Camera 2", camera.getAppName());
        assertEquals(MyAppWidgetConfigure.ANIMATION_SHINE, camera.getAnimation());
        assertEquals(9, camera.getMAppWidgetId());
        // fetchAppItemById looks rows up by widget id: 8 still belongs to zoom, while 7 finds
        // nothing because camera's row now carries 9.
        assertEquals("com.example.zoom", offMain(() -> dao.fetchAppItemById(8)).getPackageName());
        assertNull(offMain(() -> dao.fetchAppItemById(7)));
        // An unknown package gives null rather than an exception.
        assertNull(offMain(() -> dao.fetchAppItemByPackage("com.example.none")));

        offMain(() -> {
            dao.deleteAll();
            return null;
        });
        assertEquals(0, offMain(dao::getAllAppItems).size());

        offMain(() -> {
            dao.insert(item("com.example.zoom", "Zoom", MyAppWidgetConfigure.ANIMATION_CIRCLE, 8));
            // clearAllTables also empties the table, as the row inserted just before it is gone.
            AppItem.getDatabase(RuntimeEnvironment.getApplication()).clearAllTables();
            return null;
        });
        assertEquals(0, offMain(dao::getAllAppItems).size());
    }
}
