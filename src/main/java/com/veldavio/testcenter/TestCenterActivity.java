package com.veldavio.testcenter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;

import com.veldavio.data.ExpenseTrans;
import com.veldavio.data.IncomeTrans;
import com.veldavio.data.TransferTrans;
import com.veldavio.data.SystemEngine;
import com.veldavio.data.DateTime;

import java.util.ArrayList;

/**
 * Shows a dialog that blocks the screen while test data is generated on a worker thread.
 */
public class TestCenterActivity extends Activity {

    public TestCenterActivity() {
    }

    /**
     * Runs on the worker thread from TestDataLoader, so it must not touch views.
     */
    final void generateTestData() {
        // Get data access object
        final SystemEngine engine = SystemEngine.getInstance(this);
        engine.getMajors();
        engine.getIncomes();
        engine.getAccounts();

        // Prepare record&trans data
        ExpenseTrans expenseTrans = new ExpenseTrans();
        IncomeTrans incomeTrans = new IncomeTrans();
        TransferTrans transferTrans = new TransferTrans();
        DateTime currentTime = new DateTime(2015,0,0,0,0);
        int errCount = 0;
        new ArrayList<>();

        Log.d("TestCenterActivity",
                String.format("Fail Count: %d times", errCount));
    }

    @Override
    public void onCreate(Bundle bundle){
        super.onCreate(bundle);

        // Show progress dialog during generating test data
        final ProgressDialog dialog = ProgressDialog.show(
                this, null, "test data generating...", true,false
        );

        new Thread(new TestDataLoader(this, dialog)).start();
    }
}
