/*
 * Fills the database with sample transactions for testing. onCreate shows a blocking progress
 * dialog and starts a background thread running TestDataLoader. The loader calls generateTestData
 * and then posts DismissDialogTask back to the UI thread to close the dialog.
 */
package com.veldavio.testcenter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;

import com.veldavio.data.BaseInfo;
import com.veldavio.data.ExpenseTrans;
import com.veldavio.data.IncomeTrans;
import com.veldavio.data.TransferTrans;
import com.veldavio.data.SystemEngine;
import com.veldavio.data.DateTime;
import com.veldavio.data.TransBase;

import java.util.ArrayList;
import java.util.List;

public class TestCenterActivity extends Activity {

    public TestCenterActivity() {
    }

    final void generateTestData() {
        // Get data access object
        final SystemEngine engine = SystemEngine.getInstance(this);
        // Needs at least one major category, one income category and one account, because an empty
        // list makes get(0) throw.
        BaseInfo major = (BaseInfo) engine.getMajors().get(0);
        BaseInfo income = (BaseInfo) engine.getIncomes().get(0);
        List accounts = engine.getAccounts();

        // Prepare record&trans data
        ExpenseTrans expenseTrans = new ExpenseTrans();
        IncomeTrans incomeTrans = new IncomeTrans();
        TransferTrans transferTrans = new TransferTrans();
        // DateTime months and days start at 1.
        DateTime currentTime = new DateTime(2015,1,1,0,0);
        int errCount = 0;
        List<TransBase> records = new ArrayList<>();
        expenseTrans.categoryId = major.id;
        expenseTrans.subCategoryId = -1;
        expenseTrans.accountId = ((BaseInfo) accounts.get(0)).id;
        // 182 marks an unset coordinate.
        expenseTrans.latitude = expenseTrans.longitude = 182;
        expenseTrans.address = "";
        incomeTrans.categoryId = income.id;
        incomeTrans.accountId = expenseTrans.accountId;
        transferTrans.fromAccountId = expenseTrans.accountId;
        // Transfers go from the first account to the last, which is the same account when only one
        // exists.
        transferTrans.toAccountId = ((BaseInfo) accounts.get(accounts.size() - 1)).id;
        // -2 marks a transfer without currency exchange.
        transferTrans.toAmount = -2;
        records.add(expenseTrans);
        records.add(incomeTrans);
        records.add(transferTrans);

        // Each record is saved as a new one (id -1) through the engine; failures are counted.
        for (TransBase record : records) {
            record.id = -1;
            record.amount = 1000;
            // Each record gets its own DateTime built from currentTime, so all three share the
            // same moment.
            record.date = new DateTime(currentTime);
            record.note = "";
            record.tagIds = new ArrayList();
            // Runs on the loader's worker thread, not the UI thread. A false result only raises
            // the logged failure count.
            if (!engine.saveGeneralInfo(record)) {
                errCount++;
            }
        }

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
