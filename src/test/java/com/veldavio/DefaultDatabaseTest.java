/*
 * Checks that a first start creates the vault.a file and loads the default majors, subcategories,
 * incomes and accounts, with names taken from string resources. It also checks that a second start
 * reuses the saved file.
 */
package com.veldavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import com.veldavio.data.BaseInfo;
import com.veldavio.data.SystemEngine;
import java.io.File;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class DefaultDatabaseTest extends AppTestBase {
    @Test
    public void freshInstallCopiesDefaultsAndNamesThemFromStrings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SystemEngine engine = SystemEngine.getInstance(app);
        // getFileStreamPath resolves the name inside the application's private files folder.
        File file = app.getFileStreamPath("vault.a");
        assertTrue(file.exists());

        assertEquals(9, engine.getMajors().size());
        assertEquals(app.getString(R.string.major_expenses_0), engine.getMajor(0).name);
        assertEquals(app.getString(R.string.sub_expenses_1_0), engine.getSub(20).name);
        assertEquals(16, engine.getIncomes().size());
        assertEquals(app.getString(R.string.income_3), engine.getIncome(3).name);
        assertEquals(3, engine.getAccounts().size());
        assertEquals(app.getString(R.string.account_abs_cash), ((BaseInfo) engine.getAccounts().get(0)).name);

        // A second start opens the same file instead of copying the asset again.
        engine.getMajor(0).name = "Groceries";
        engine.saveInfo(engine.getMajor(0));
        // Closes the database and nulls the cached engine, so the value below must come back from
        // stored data rather than from this engine's memory.
        resetSingletons();
        assertEquals("Groceries", SystemEngine.getInstance(app).getMajor(0).name);
    }
}
