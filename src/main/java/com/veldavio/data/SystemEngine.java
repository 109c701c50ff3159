/*
 * Keeps one shared in-memory copy of the expense categories and their sub-categories, income
 * categories, account types, accounts and tags, loaded from DataBaseHelper into sorted lists and
 * id maps when the instance is built. It also builds and holds the statistics, balance,
 * scheduled-transaction, template and report helpers, each given this instance. Every change goes
 * to the database first, and only on success is the cached list and map updated, re-sorted, and
 * change notices and widget updates sent. Transaction saves and record deletions fill a
 * TotalsSnapshot with current period totals before the database call, then pass it to the stats
 * engine and balance cache afterwards. Restoring or wiping the database throws away the singleton
 * and loads a fresh one, so objects taken from the old instance go stale.
 */
package com.veldavio.data;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.veldavio.R;
import com.veldavio.widget.VeldaVioWidgetProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

// 全局数据管理器，负责管理所有类型的基础信息
public final class SystemEngine {
    /**
     * Set in the constructor to the application context, so the cached singleton does not hold on
     * to the shorter-lived context a screen passes in.
     */
    Context context;

    // 唯一实例
    private static SystemEngine instance = null;
    /**
     * The context argument matters only on the first call; later calls return the existing
     * instance whatever context they pass.
     */
    public static SystemEngine getInstance(Context context) {
        if (null == instance) {
            instance = new SystemEngine(context);
        }
        return instance;
    }
    /**
     * Only on SUCCEED is the singleton replaced by a freshly loaded engine; any other result is
     * returned with the current instance left as it was.
     */
    public static BackupResult restoreDatabase(Context context, String filename) {
        BackupResult result = DataBaseHelper.restoreFromSdCard(context, filename);
        if (BackupResult.SUCCEED == result) {
            // 重启SystemEngine对象
            SystemEngine.instance = null;
            // Callers that kept the old engine or its lists still see pre-restore data after this;
            // they must call getInstance again to reach the reloaded state.
            SystemEngine.instance = new SystemEngine(context);
            // Widgets and listeners are told only after the new instance is assigned, so anything
            // that calls getInstance while handling the notice reads the restored data.
            VeldaVioWidgetProvider.updateAll(context);
            NotifyCenter.getInstance().notifyAllTables();
        }
        return result;
    }

    /**
     * Each bundle is found by mapping statsEngine.periodId to the id of the wanted period kind
     * with toPeriodId, then fetching that period's bundle. Callers run this before the database
     * write, so the snapshot holds the totals as they were before the change.
     */
    private void fillSummary(TotalsSnapshot budgets) {
        // 先保存当日收支总和
        int dailyId = statsEngine.toPeriodId(
                BudgetPeriod.DAILY, statsEngine.periodId);
        budgets.dailyBundle = statsEngine.getPeriodBundle(BudgetPeriod.DAILY, dailyId);

        // 再保存当周收支总和
        int weeklyId = statsEngine.toPeriodId(
                BudgetPeriod.WEEKLY, statsEngine.periodId);
        budgets.weeklyBundle = statsEngine.getPeriodBundle(BudgetPeriod.WEEKLY, weeklyId);

        // 再保存当月收支总和
        int monthlyId = statsEngine.toPeriodId(
                BudgetPeriod.MONTHLY, statsEngine.periodId);
        budgets.monthlyBundle = statsEngine.getPeriodBundle(BudgetPeriod.MONTHLY, monthlyId);

        // 再保存当前统计区间的收支总和。
        // 当statsEngine.period为DAILY, WEEKLY, MONTHLY时，与上面的数据是重复的。
        int allId = statsEngine.toPeriodId(statsEngine.period, statsEngine.periodId);
        budgets.allBundle = statsEngine.getPeriodBundle(statsEngine.period, allId);
    }

    /**
     * Load order matters: accountManager must exist before loadAccounts, which resolves column 3
     * through it, and the helpers below are built only after every list and map is filled.
     */
    private SystemEngine(Context context) {
        this.context = context.getApplicationContext();
        DataBaseHelper dbHelper = DataBaseHelper.getInstance(this.context);

        // 首先加载基础配置信息
        loadCategories(dbHelper);
        loadIncomes(dbHelper);
        // Must be assigned before loadAccounts, since loadAccounts calls accountManager.getAccount
        // for each account row.
        accountManager = new AccountList(this);  // 实例化账户管理器
        loadAccounts(dbHelper);
        loadTags(dbHelper);

        // 实例化统计引擎
        statsEngine = new StatsEngine(this);
        budgetManager = new AccountCache(this);

        // 实例化定时记账周期管理器
        profileStore = new ScheduledTransManager(this.context, this);
        backupManager = new TemplateManager(this);
        reportCache = new DisplayCycler(this);

        Log.d("SystemEngine", "SystemEngine is ready.");
    }

    /**
     * Returns false and leaves the current instance as it was when the database file cannot be
     * deleted; on success it rebuilds the singleton and sends the same notices as restoreDatabase.
     */
    public static boolean reinitialize(Context context) {
        boolean result = false;
        if (DataBaseHelper.deleteDatabase(context)) {
            // 重启SystemEngine对象
            SystemEngine.instance = null;
            SystemEngine.instance = new SystemEngine(context);
            VeldaVioWidgetProvider.updateAll(context);
            NotifyCenter.getInstance().notifyAllTables();
            result = true;
        }
        return result;
    }

    // 从idEnd开始（含）查找列表中是否存在名为name的对象。
    private static boolean containsName(String name, List listId, int idEnd) {
        boolean result = false;
        for (int i = idEnd; i < listId.size(); i++) {
            if (name.equals(((BaseInfo)listId.get(i)).name)) {
                result = true;
                break;
            }
        }
        return result;
    }
    // 为重名的对象追加"(n*)"后缀，使列表内的name唯一；靠前的对象会被重命名。
    private static boolean makeNamesUnique(List listId) {
        boolean hasChanged = false;
        for (int i = 0; i < listId.size() - 1; i++) {
            if (containsName(((BaseInfo)listId.get(i)).name, listId, i + 1)) {
                // The candidate is checked against the whole list from index 0. If "A(0*)" is
                // already taken, k moves on to "A(1*)" and so on. The loop ends because a finite
                // list cannot hold every suffix.
                for (int k = 0; ; k++) {
                    String newName = String.format("%s(%d*)",
                            ((BaseInfo)listId.get(i)).name, k);
                    if (!containsName(newName, listId, 0)) {
                        ((BaseInfo)listId.get(i)).name = newName;
                        hasChanged = true;
                        break;
                    }
                }
            }
        }
        return hasChanged;
    }

    /**
     * Turns a string resource name, as stored in the database, into the localized text, looking it
     * up under the fixed package name passed to getIdentifier.
     */
    private static String lookupStringResource(Context context, String id) {
        String result = null;  // default is result == null
        int resource = context.getResources().getIdentifier(
                id, "string", "com.veldavio");

        // 找不到对应资源时getIdentifier返回0
        if (0 != resource) {
            result = context.getResources().getString(resource);
        }

        // 如果在string.xml里找不到id对应的字符串，会返回空指针
        return result;
    }


    // 1. 基础配置信息的读取，包括主要支出、次要支出和收入。

    private List majors;
    /**
     * Maps a major id to the same ListInfo object that is held in majors, so an edit made through
     * either one is seen by both.
     */
    private Map majorById;
    /**
     * Holds every sub-category of every major in one map, so sub ids must be unique across all
     * majors, not only within one parent.
     */
    private Map subById;
    /**
     * Reads columns 0 to 3 as id, name, enabled and system for both majors and subs, running one
     * sub-query per major. The loops never call moveToFirst, so they rely on each returned cursor
     * already sitting on its first row.
     */
    private void loadCategories(DataBaseHelper dbHelper) {
        majors = new ArrayList();
        majorById = new HashMap();
        subById = new HashMap();

        // 查询主要支出分类中的所有项目，并在Info类中保存
        Cursor cursorMajor = dbHelper.queryMajorExpenses();
        while (!cursorMajor.isAfterLast()) {
            // 保存主要支出到类型表
            ListInfo major = new ListInfo();
            major.id = cursorMajor.getInt(0);
            major.enabled = DataBaseHelper.intToBool(cursorMajor.getInt(2));
            major.system = DataBaseHelper.intToBool(cursorMajor.getInt(3));

            String name = cursorMajor.getString(1);
            // A null name selects a built-in label by using the id as an index into the fixed
            // table, so built-in major ids must be 0 to 8.
            if (null == name) name = getMajorName(major.id);
            major.name = name;

            major.items = new ArrayList();

            Cursor cursorSub = dbHelper.querySubExpenses(major.id);
            while (!cursorSub.isAfterLast()) {
                // 保存次要支出到类型表
                CodeInfo sub = new CodeInfo();
                // The parent major's id is kept in code; deleteCategory and saveInfo use it to
                // find the parent's items list.
                sub.code = major.id;
                sub.id = cursorSub.getInt(0);
                sub.enabled = DataBaseHelper.intToBool(cursorSub.getInt(2));
                sub.system = DataBaseHelper.intToBool(cursorSub.getInt(3));

                name = cursorSub.getString(1);
                if (null == name) name = getSubName(sub.id);
                sub.name = name;

                major.items.add(sub);
                subById.put(sub.id, sub);

                cursorSub.moveToNext();
            }
            cursorSub.close();

            Collections.sort(major.items);
            majors.add(major);
            majorById.put(major.id, major);

            cursorMajor.moveToNext();
        }
        cursorMajor.close();

        // 读完了主要支出分类表和次要支出分类表，确保它们的name内部唯一…
        makeNamesUnique(majors);

        // 创建一个临时sub分类的列表，这里把所有sub分类项都加进去
        List subs = new ArrayList();
        // HashMap values come in no fixed order, so which duplicate sub gets a suffix does not
        // follow display order.
        subs.addAll(subById.values());
        makeNamesUnique(subs);

        // Sorting comes after the renaming, so suffixed names sort in their final form.
        Collections.sort(majors);
    }
    /**
     * The order argument is the major id, used directly as the array index.
     */
    private String getMajorName(int order) {
        int[] majorsName = {
            R.string.major_expenses_0,
            R.string.major_expenses_1,
            R.string.major_expenses_2,
            R.string.major_expenses_3,
            R.string.major_expenses_4,
            R.string.major_expenses_5,
            R.string.major_expenses_6,
            R.string.major_expenses_7,
            R.string.major_expenses_8
        };

        return context.getString(majorsName[order]);
    }
    /**
     * Built-in sub ids encode parent and position as major*20 + position. For example id 43 gives
     * row 43/20=2 and column 43%20=3, that is sub_expenses_2_3.
     */
    private String getSubName(int order) {
        int subsName[][] = {{
            R.string.sub_expenses_0_0,
            R.string.sub_expenses_0_1,
            R.string.sub_expenses_0_2,
            R.string.sub_expenses_0_3,
            R.string.sub_expenses_0_4,
            R.string.sub_expenses_0_5,
            R.string.sub_expenses_0_6,
            R.string.sub_expenses_0_7,
            R.string.sub_expenses_0_8,
            R.string.sub_expenses_0_9,
            R.string.sub_expenses_0_10,
            R.string.sub_expenses_0_11,
            R.string.sub_expenses_0_12,
            R.string.sub_expenses_0_13,
            R.string.sub_expenses_0_14
        },{
            R.string.sub_expenses_1_0,
            R.string.sub_expenses_1_1,
            R.string.sub_expenses_1_2,
            R.string.sub_expenses_1_3,
            R.string.sub_expenses_1_4,
            R.string.sub_expenses_1_5,
            R.string.sub_expenses_1_6,
            R.string.sub_expenses_1_7,
            R.string.sub_expenses_1_8,
            R.string.sub_expenses_1_9,
            R.string.sub_expenses_1_10,
            R.string.sub_expenses_1_11,
            R.string.sub_expenses_1_12,
            R.string.sub_expenses_1_13,
            R.string.sub_expenses_1_14,
            R.string.sub_expenses_1_15,
            R.string.sub_expenses_1_16
        },{
            R.string.sub_expenses_2_0,
            R.string.sub_expenses_2_1,
            R.string.sub_expenses_2_2,
            R.string.sub_expenses_2_3,
            R.string.sub_expenses_2_4,
            R.string.sub_expenses_2_5,
            R.string.sub_expenses_2_6,
            R.string.sub_expenses_2_7,
            R.string.sub_expenses_2_8,
            R.string.sub_expenses_2_9,
            R.string.sub_expenses_2_10,
            R.string.sub_expenses_2_11
        },{
            R.string.sub_expenses_3_0,
            R.string.sub_expenses_3_1,
            R.string.sub_expenses_3_2,
            R.string.sub_expenses_3_3,
            R.string.sub_expenses_3_4,
            R.string.sub_expenses_3_5,
            R.string.sub_expenses_3_6,
            R.string.sub_expenses_3_7,
            R.string.sub_expenses_3_8,
            R.string.sub_expenses_3_9,
            R.string.sub_expenses_3_10,
            R.string.sub_expenses_3_11,
            R.string.sub_expenses_3_12,
            R.string.sub_expenses_3_13,
            R.string.sub_expenses_3_14
        },{
            R.string.sub_expenses_4_0,
            R.string.sub_expenses_4_1,
            R.string.sub_expenses_4_2
        },{
            R.string.sub_expenses_5_0,
            R.string.sub_expenses_5_1,
            R.string.sub_expenses_5_2,
            R.string.sub_expenses_5_3,
            R.string.sub_expenses_5_4
        },{
            R.string.sub_expenses_6_0,
            R.string.sub_expenses_6_1,
            R.string.sub_expenses_6_2,
            R.string.sub_expenses_6_3,
            R.string.sub_expenses_6_4,
            R.string.sub_expenses_6_5,
            R.string.sub_expenses_6_6,
            R.string.sub_expenses_6_7,
            R.string.sub_expenses_6_8,
            R.string.sub_expenses_6_9,
            R.string.sub_expenses_6_10,
            R.string.sub_expenses_6_11,
            R.string.sub_expenses_6_12,
            R.string.sub_expenses_6_13
        },{
            R.string.sub_expenses_7_0,
            R.string.sub_expenses_7_1,
            R.string.sub_expenses_7_2,
            R.string.sub_expenses_7_3,
            R.string.sub_expenses_7_4,
            R.string.sub_expenses_7_5,
            R.string.sub_expenses_7_6,
            R.string.sub_expenses_7_7,
            R.string.sub_expenses_7_8
        },{
            R.string.sub_expenses_8_0,
            R.string.sub_expenses_8_1
        }};

        // Both indexes must fall inside the table: id 83 gives row 4, which has only 3 entries, so
        // column 3 is out of range, and any id of 180 or more has no row at all.
        return context.getString(subsName[order / 20][order % 20]);
    }

    private List incomes;
    private Map incomeById;
    /**
     * Uses the same column layout as the category cursors: id, name, enabled, system.
     */
    private void loadIncomes(DataBaseHelper dbHelper) {
        incomes = new ArrayList();
        incomeById = new HashMap();

        // 查询收入分类表中的所有项目，并在Info类中保存
        Cursor cursor = dbHelper.queryIncomeCategories();
        while (!cursor.isAfterLast()) {
            // 保存收入到类型表
            SimpleInfo income = new SimpleInfo();
            income.id = cursor.getInt(0);
            income.enabled = DataBaseHelper.intToBool(cursor.getInt(2));
            income.system = DataBaseHelper.intToBool(cursor.getInt(3));

            String name = cursor.getString(1);
            // A null name uses the income id as an index into the built-in table, so built-in
            // income ids must be 0 to 15.
            if (null == name) name = getIncomeName(income.id);
            income.name = name;

            incomes.add(income);
            incomeById.put(income.id, income);

            cursor.moveToNext();
        }
        cursor.close();

        // 读完了收入表，确保它们的name内部唯一…
        makeNamesUnique(incomes);
        Collections.sort(incomes);
    }
    private String getIncomeName(int order) {
        int[] incomesName = {
            R.string.income_0,
            R.string.income_1,
            R.string.income_2,
            R.string.income_3,
            R.string.income_4,
            R.string.income_5,
            R.string.income_6,
            R.string.income_7,
            R.string.income_8,
            R.string.income_9,
            R.string.income_10,
            R.string.income_11,
            R.string.income_12,
            R.string.income_13,
            R.string.income_14,
            R.string.income_15
        };

        return context.getString(incomesName[order]);
    }

    private List accounts;
    private Map accountById;
    /**
     * Account types are loaded before accounts, because each account row looks its type up in
     * accountTypeById.
     */
    private List accountTypes;
    private Map accountTypeById;
    final AccountList accountManager;
    /**
     * Account-type rows store a resource name in column 1 rather than display text. Account rows
     * carry the type id in column 2, a value resolved by accountManager in column 3, and the
     * enabled flag in column 4.
     */
    private void loadAccounts(DataBaseHelper dbHelper) {
        accountTypes = new ArrayList();
        accountTypeById = new HashMap();
        Cursor cursor = dbHelper.queryAccountAbstracts();
        while (!cursor.isAfterLast()) {
            BookInfo abstr = new BookInfo(this);
            abstr.id = cursor.getInt(0);

            String name = cursor.getString(1);
            // There is no fallback here: a stored name that is not a known string resource leaves
            // the type's name null.
            name = lookupStringResource(context, name);
            abstr.name = name;

            accountTypes.add(abstr);
            accountTypeById.put(abstr.id, abstr);

            cursor.moveToNext();
        }
        cursor.close();


        // 从数据库里查询账户列表
        accounts = new ArrayList();
        accountById = new HashMap();
        Cursor cursor2 = dbHelper.queryAccounts();
        while (!cursor2.isAfterLast()) {
            // 保存账户到类型表
            RecordInfo account = new RecordInfo();
            account.id = cursor2.getInt(0);

            String name = cursor2.getString(1);
            // A null name uses the account id as an index into the three built-in labels, so such
            // ids must be 0 to 2.
            if (null == name) name = getAccountName(account.id);
            account.name = name;

            account.book = getAccountType(cursor2.getInt(2));
            account.account = accountManager.getAccount(cursor2.getInt(3));

            account.enabled = DataBaseHelper.intToBool(cursor2.getInt(4));
            account.system = false;  // hard code

            accounts.add(account);
            accountById.put(account.id, account);

            cursor2.moveToNext();
        }
        cursor2.close();

        // 读完了账户表，确保它们的name内部唯一…
        makeNamesUnique(accounts);
        Collections.sort(accounts);
    }
    private String getAccountName(int order) {
        final int accountsName[] = {
            R.string.account_abs_cash,
            R.string.account_abs_credit,
            R.string.account_abs_debit
        };

        return context.getString(accountsName[order]);
    }
    /**
     * Returns null for an unknown id; the int key is boxed to Integer, so it matches the keys
     * stored at load time.
     */
    public BookInfo getAccountType(int id) {
        return (BookInfo)accountTypeById.get(id);
    }

    private List tags;
    private Map tagById;
    /**
     * Tag rows have only id, name and enabled; system is always set to false.
     */
    private void loadTags(DataBaseHelper dbHelper) {
        tags = new ArrayList();
        tagById = new HashMap();

        // 查询标签分类表中的所有项目，并在Info类中保存
        Cursor cursor = dbHelper.queryTags();
        while (!cursor.isAfterLast()) {
            // 保存标签到类型表
            FlagInfo tag = new FlagInfo();
            tag.id = cursor.getInt(0);

            String name = cursor.getString(1);
            // Only tag id 0 has a built-in label; a null name on any other id is out of range for
            // the table.
            if (null == name) name = getTagName(tag.id);
            tag.name = name;

            tag.enabled = DataBaseHelper.intToBool(cursor.getInt(2));
            tag.system = false;  // hard code

            tags.add(tag);
            tagById.put(tag.id, tag);

            cursor.moveToNext();
        }
        cursor.close();

        // 读完了标签表，确保它们的name内部唯一…
        makeNamesUnique(tags);
        Collections.sort(tags);
    }
    private String getTagName(int order) {
        int[] tagsName = {
            R.string.tag_0
        };

        return context.getString(tagsName[order]);
    }



    /**
     * Does a linear, case-sensitive, exact match and returns -1 when nothing matches or the type
     * is not handled. Names are unique right after loading, but saveInfo does not check names. If
     * duplicates appear, the first one in list order wins, and for subs the order of the HashMap.
     */
    public int findIdByName(DataType dataType, String name) {
        int result = -1;
        switch (dataType) {
            case CATE_EXP_MAJOR:
                for (int i = 0; i < majors.size(); i++) {
                    ListInfo major = (ListInfo)majors.get(i);
                    if (major.name.equals(name)) {
                        result = major.id;
                        break;
                    }
                }
                break;

            case CATE_EXP_SUB:
                for (Iterator it = subById.keySet().iterator(); it.hasNext();) {
                    Integer key = (Integer)it.next();
                    CodeInfo sub = (CodeInfo)subById.get(key);
                    if (sub.name.equals(name)) {
                        result = ((CodeInfo)subById.get(key)).id;
                        break;
                    }
                }
                break;

            case CATE_INCOME:
                for (int i = 0; i < incomes.size(); i++) {
                    SimpleInfo income = (SimpleInfo)incomes.get(i);
                    if (income.name.equals(name)) {
                        result = income.id;
                        break;
                    }
                }
                break;

            case CATE_ACCOUNT:
                for (int i = 0; i < accounts.size(); i++) {
                    RecordInfo account = (RecordInfo)accounts.get(i);
                    if (account.name.equals(name)) {
                        result = account.id;
                        break;
                    }
                }
                break;

            case CATE_TAG:
                for (int i = 0; i < tags.size(); i++) {
                    FlagInfo tag = (FlagInfo)tags.get(i);
                    if (tag.name.equals(name)) {
                        result = tag.id;
                        break;
                    }
                }
                break;

            default:
                break;
        }
        return result;
    }

    /**
     * The database delete runs first; the cache is changed only when it returns SUCCEED, and any
     * other result is returned as it is.
     */
    public DeleteResult deleteCategory(DataType dataType, int id) {
        DeleteResult result = DataBaseHelper.getInstance(context).deleteCategory(dataType, id);
        if (DeleteResult.SUCCEED == result) {
            switch (dataType) {
                case CATE_EXP_MAJOR:
                    // The list entry is found through the map before the map entry is removed; in
                    // the opposite order the lookup would return null and the list would keep the
                    // object.
                    majors.remove(majorById.get(id));
                    majorById.remove(id);
                    statsEngine.removeBudget(id);
                    break;

                case CATE_EXP_SUB:
                    // The sub must still be cached, because its code field is the only way to find
                    // the parent major's items list.
                    CodeInfo code = (CodeInfo)subById.get(id);
                    ((ListInfo)majorById.get(code.code)).items.remove((CodeInfo)subById.get(id));
                    subById.remove(id);
                    break;

                case CATE_INCOME:
                    incomes.remove(incomeById.get(id));
                    incomeById.remove(id);
                    break;

                case CATE_ACCOUNT:
                    accounts.remove(accountById.get(id));
                    accountById.remove(id);
                    budgetManager.removeAccount(id);
                    break;

                case CATE_TAG:
                    tags.remove(tagById.get(id));
                    tagById.remove(id);
                    break;

                default:
                    break;
            }

            // 主要支出分类或账户被删除后，刷新reportCache
            if ((DataType.CATE_EXP_MAJOR == dataType) ||
                (DataType.CATE_ACCOUNT == dataType)) {
                reportCache.refresh();
            }

            NotifyCenter.getInstance().notifyDbChange("table_category_info");
        }
        return result;
    }
    /**
     * An id of -1 means insert; any other id means update. On update the cached object takes the
     * new values through copyFrom, so references held elsewhere stay valid. On insert the caller's
     * object itself becomes the cached entry. The category change notice is sent even when the
     * save fails, but not on the early CUR_CHG_REJECT return.
     */
    public ChangeResult saveInfo(BaseInfo info) {
        // 用户自定义永远不算入系统分类…
        info.system = false;

        ChangeResult result = ChangeResult.FAIL;
        DataBaseHelper dbHelper = DataBaseHelper.getInstance(context);
        boolean updateWidget = false;
        if (info instanceof ListInfo) {
            ListInfo major = (ListInfo)info;
            if (major.id != -1) {  // update
                if (dbHelper.updateMajorCategory(major)) {
                    // Copying into the cached object rather than replacing it keeps the same
                    // instance in both majors and majorById.
                    getMajor(major.id).copyFrom(major);
                    result = ChangeResult.SUCCEED;
                    updateWidget = true;
                }
            }
            else {  // insert
                // The add call must fill in major.id, because it is used as the map key right
                // after. On insert the caller's object itself becomes the cached entry.
                if (dbHelper.addMajorCategory(major)) {
                    majors.add(major);
                    majorById.put(major.id, major);
                    result = ChangeResult.SUCCEED;
                }
                // 添加新主要支出类型时，界面无需刷新
            }

            // Re-sorted after every successful save, since an edit or a new entry can change its
            // place under the elements' compareTo.
            if (ChangeResult.SUCCEED == result) Collections.sort(majors);
        }
        else if (info instanceof CodeInfo) {
            CodeInfo sub = (CodeInfo)info;

            if (sub.id != -1) {  // update
                if (dbHelper.updateSubCategory(sub)) {
                    getSub(sub.id).copyFrom(sub);
                    result = ChangeResult.SUCCEED;
                }
            }
            else {  // insert
                if (dbHelper.addSubCategory(sub)) {
                    ((ListInfo)majorById.get(sub.code)).items.add(sub);
                    subById.put(sub.id, sub);
                    result = ChangeResult.SUCCEED;
                }
            }

            // Only the parent's own items list is re-sorted; the flat subById map has no order to
            // keep.
            if (ChangeResult.SUCCEED == result) Collections.sort(getMajor(sub.code).items);
        }
        else if (info instanceof SimpleInfo) {
            SimpleInfo income = (SimpleInfo)info;

            if (income.id != -1) {  // update
                if (dbHelper.updateIncomeCategory(income)) {
                    getIncome(income.id).copyFrom(income);
                    result = ChangeResult.SUCCEED;
                }
            }
            else {  // insert
                if (dbHelper.addIncomeCategory(income)) {
                    incomes.add(income);
                    incomeById.put(income.id, income);

                    result = ChangeResult.SUCCEED;
                }
            }

            if (ChangeResult.SUCCEED == result) Collections.sort(incomes);
        }
        else if (info instanceof RecordInfo) {
            RecordInfo account = (RecordInfo)info;

            boolean recalc = false;
            if (account.id != -1) {  // update
                // account字段改变时：已有相关记录则拒绝修改；
                // 新旧值之一为当前account时，需要重新统计
                RecordInfo oldInfo = getAccount(account.id);
                if (account.account.id != oldInfo.account.id) {
                    if (dbHelper.hasTransferRecords(account.id)) {
                        // Returns before the notices at the end of the method, so a rejected
                        // change sends neither widget updates nor a database change notice.
                        return ChangeResult.CUR_CHG_REJECT;
                    }
                    int curId = accountManager.getCurrentAccount().id;
                    if ((curId == account.account.id) || (curId == oldInfo.account.id)) {
                        recalc = true;
                    }
                }

                if (dbHelper.updateAccount(account)) {
                    getAccount(account.id).copyFrom(account);
                    // The statistics are rebuilt only after the new value is in both the database
                    // and the cache, so the refresh sees it.
                    if (recalc) statsEngine.refresh(false, true);

                    result = ChangeResult.SUCCEED;
                    updateWidget = true;
                }
            }
            else {  // insert
                if (dbHelper.addAccount(account)) {
                    accounts.add(account);
                    accountById.put(account.id, account);

                    result = ChangeResult.SUCCEED;
                }
            }

            if (ChangeResult.SUCCEED == result) Collections.sort(accounts);
        }
        else if (info instanceof FlagInfo) {
            FlagInfo tag = (FlagInfo)info;

            if (tag.id != -1) {  // update
                if (dbHelper.updateTagCategory(tag)) {
                    getTag(tag.id).copyFrom(tag);
                    result = ChangeResult.SUCCEED;
                }
            }
            else {  // insert
                if (dbHelper.addTagCategory(tag)) {
                    tags.add(tag);
                    tagById.put(tag.id, tag);

                    result = ChangeResult.SUCCEED;
                }
            }

            if (ChangeResult.SUCCEED == result) Collections.sort(tags);
        }

        // Widgets are refreshed only after a major or account update; inserts and other types skip
        // them.
        if (updateWidget) VeldaVioWidgetProvider.updateAll(context);
        NotifyCenter.getInstance().notifyDbChange("table_category_info");
        return result;
    }



    public ListInfo getMajor(int id) {
        return (ListInfo)majorById.get(id);
    }
    public List getMajors() {
        return majors;
    }

    public CodeInfo getSub(int id) {
        return (CodeInfo)subById.get(id);
    }

    public List getIncomes() {
        return incomes;
    }
    public SimpleInfo getIncome(int id) {
        return (SimpleInfo)incomeById.get(id);
    }

    public List getAccounts() {
        return accounts;
    }
    public List getAccountTypes() {
        return accountTypes;
    }
    public RecordInfo getAccount(int id) {
        return (RecordInfo)accountById.get(id);
    }

    public List getTags() {
        return tags;
    }
    public FlagInfo getTag(int id) {
        return (FlagInfo)tagById.get(id);
    }



    final AccountCache budgetManager;
    final StatsEngine statsEngine;  // 收支解析和统计引擎
    /**
     * Only an ExpenseTrans fills the snapshot and feeds accumulateTotals. balanceTotals goes to
     * budgetManager for every transaction type, so it holds whatever saveTransaction left in the
     * snapshot. Returns false and changes nothing in memory when the save fails.
     */
    public boolean saveGeneralInfo(TransBase gInfo) {
        boolean result = false;

        // 保存是否是支出：只有支出才需要刷新统计引擎的预算数据
        boolean attempt = false;
        if (gInfo instanceof ExpenseTrans) attempt = true;

        // 更新前查询当前的收支总和
        TotalsSnapshot budgets = new TotalsSnapshot();
        if (attempt) fillSummary(budgets);

        if (DataBaseHelper.getInstance(context).saveTransaction(gInfo, budgets)) {
            if (attempt) statsEngine.accumulateTotals(budgets);
            budgetManager.addBalances(budgets.balanceTotals);

            VeldaVioWidgetProvider.updateAll(context);
            NotifyCenter.getInstance().notifyDbChange("table_user_general_info");
            result = true;
        }
        return result;
    }
    private final ScheduledTransManager profileStore;


    /**
     * Deletes the record with this type and id through deleteRecord, using the same
     * snapshot-before, accumulate-after flow as saveGeneralInfo. Only REC_EXPENSE fills the period
     * totals.
     */
    public boolean applyRecord(DataType dataType, long id) {
        // 保存是否是支出：只有支出才需要刷新统计引擎的预算数据
        boolean attempt = false;
        if (DataType.REC_EXPENSE == dataType) attempt = true;

        // 更新前查询当前的收支总和
        TotalsSnapshot budgets = new TotalsSnapshot();
        if (attempt) fillSummary(budgets);

        boolean result = DataBaseHelper.getInstance(context).deleteRecord(dataType, id, budgets);
        if (result) {
            if (attempt) statsEngine.accumulateTotals(budgets);
            budgetManager.addBalances(budgets.balanceTotals);

            VeldaVioWidgetProvider.updateAll(context);
            // 本地记录表的变化会导致界面刷新
            NotifyCenter.getInstance().notifyDbChange("table_user_general_info");
        }
        return result;
    }

    /**
     * Delegates to the database helper; no cached list or helper is touched.
     */
    public boolean backupToFile(String fileName) {
        return DataBaseHelper.getInstance(context).backupToSdCard(fileName);
    }

    /**
     * Flips the enabled flag of each item, first in the database and then in memory. It stops at
     * the first database failure; items already flipped stay flipped and false is returned. An
     * unsupported item also returns false at once, with earlier flips kept and no report refresh.
     * Example: [enabled major M, disabled tag T] disables M and removes its budget, enables T, and
     * refreshes the report cache once.
     */
    public boolean invertEnabled(List allSelected) {
        DataBaseHelper dbHelper = DataBaseHelper.getInstance(context);
        boolean iscan = true, updated = false;
        for (int i = 0; i < allSelected.size() && iscan; i++) {
            BaseInfo stuff = (BaseInfo)allSelected.get(i);
            DataType type;
            // RecordInfo is tested first, so an object matching more than one of these types is
            // treated as the first match in this order.
            if (stuff instanceof RecordInfo) {
                type = DataType.CATE_ACCOUNT;
            }
            else if (stuff instanceof ListInfo) {
                type = DataType.CATE_EXP_MAJOR;
            }
            else if (stuff instanceof CodeInfo) {
                type = DataType.CATE_EXP_SUB;
            }
            else if (stuff instanceof SimpleInfo) {
                type = DataType.CATE_INCOME;
            }
            else if (stuff instanceof FlagInfo) {
                type = DataType.CATE_TAG;
            }
            else {
                Log.e("SystemEngine",
                        "invertEnabledField() doesn't support this Info.");
                return false;
            }

            // 注意：万一在更新到数据库的过程中发生了错误，
            // 那么不能保证所有的数据都更新了
            if (iscan = dbHelper.setEnabled(
                        type, stuff.id, !stuff.enabled)) {
                // 更新原始内存对象
                stuff.enabled = !stuff.enabled;

                // Only disabling has side effects: a disabled major loses its budget and a
                // disabled account is removed from the balance cache. Enabling does nothing
                // further.
                if (!stuff.enabled) {
                    // 设为false
                    if (DataType.CATE_EXP_MAJOR == type) {
                        statsEngine.removeBudget(stuff.id);
                        updated = true;
                    } else if (DataType.CATE_ACCOUNT == type) {
                        budgetManager.removeAccount(stuff.id);
                        updated = true;
                    }
                }
            }
        }
        // The refresh runs once at the end, and only if every item succeeded and at least one
        // major or account was disabled.
        if (iscan && updated) {
            // 主要支出分类或账户被停用后，刷新reportCache
            reportCache.refresh();
        }
        return iscan;
    }


    final DisplayCycler reportCache;
    public DisplayCycler getReportCache() {
        return reportCache;
    }
    public StatsEngine getStatsEngine() {
        return statsEngine;
    }
    public AccountCache getBudgetManager() {
        return budgetManager;
    }
    /**
     * Clears only the local records; categories, accounts and tags stay cached. The totals and
     * balances are zeroed to match, and all tables are notified only when the clear succeeds.
     */
    public boolean resetData() {
        if (DataBaseHelper.getInstance(context).clearLocalRecords()) {
            statsEngine.resetTotals();
            budgetManager.resetBalances();
            VeldaVioWidgetProvider.updateAll(context);
            NotifyCenter.getInstance().notifyAllTables();
            return true;
        }
        return false;
    }
    public AccountList getAccountManager() {
        return accountManager;
    }
    public ScheduledTransManager getProfileStore() {
        return profileStore;
    }
    public TemplateManager getBackupManager() {
        return backupManager;
    }
    private final TemplateManager backupManager;
}
