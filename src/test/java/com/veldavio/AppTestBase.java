package com.veldavio;

import android.database.sqlite.SQLiteDatabase;
import java.lang.reflect.Field;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric keeps static fields between tests of one run, while each test gets a new application
 * and data folder. The app's singletons are cleared around each test, as a process restart would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    private static final String[][] SINGLETONS = {
        {"com.veldavio.data.SystemEngine", "instance"},
        {"com.veldavio.data.DataBaseHelper", "dataBaseHelper"},
        {"com.veldavio.data.DataBaseHelper", "appContext"},
        {"com.veldavio.data.TransDataManager", "instance"},
        {"com.veldavio.data.NotifyCenter", "instance"},
        {"com.veldavio.data.AutoBackupController", "instance"},
        {"com.veldavio.icons.LocationHelper", "instance"},
        {"com.veldavio.activities.RecordFragmentBase", "presetRecord"},
        {"com.veldavio.activities.UnitPriceCompareActivity", "unitPriceSets"},
        {"com.veldavio.activities.UnitPriceCompareActivity", "unitTypeNames"},
    };

    @Before
    @After
    public void resetSingletons() throws Exception {
        SQLiteDatabase db = (SQLiteDatabase) field("com.veldavio.data.DataBaseHelper", "database").get(null);
        if (db != null && db.isOpen()) {
            db.close();
        }
        field("com.veldavio.data.DataBaseHelper", "database").set(null, null);
        for (String[] s : SINGLETONS) {
            field(s[0], s[1]).set(null, null);
        }
        ((Map<?, ?>) field("com.veldavio.data.KeyPath", "PATHS").get(null)).clear();
    }

    private static Field field(String cls, String name) throws Exception {
        Field f = Class.forName(cls).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
