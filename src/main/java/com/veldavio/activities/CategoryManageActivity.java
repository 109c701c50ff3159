/*
 * Manages expense, income, account and tag categories on four footer tabs, each backed by a
 * fragment in the contents area. currentTab (0 to 3) decides which engine list, adapter and editor
 * class every action uses. A long click stores the item's position and offers edit or delete. Edit
 * opens the matching CategoryEditor, whose save is reported back to onCategorySaved. Delete stores
 * the kind and id and shows a confirmation, which is carried out in onItemSelected. Enabled flags
 * are toggled only in memory, in selectedItems, until the apply button writes them through
 * invertEnabled.
 */
package com.veldavio.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.veldavio.R;
import com.veldavio.data.BaseInfo;
import com.veldavio.data.CodeInfo;
import com.veldavio.data.DataType;
import com.veldavio.data.DeleteResult;
import com.veldavio.data.FlagInfo;
import com.veldavio.data.ListInfo;
import com.veldavio.data.RecordInfo;
import com.veldavio.data.SimpleInfo;
import com.veldavio.data.SystemEngine;
import com.veldavio.editors.AccountCategoryEditor;
import com.veldavio.editors.CategoryEditor;
import com.veldavio.editors.CategoryEditorListener;
import com.veldavio.editors.IncomeCategoryEditor;
import com.veldavio.editors.MajorExpenseCategoryEditor;
import com.veldavio.editors.SubExpenseCategoryEditor;
import com.veldavio.editors.TagCategoryEditor;
import com.veldavio.widget.ActionBarView;
import com.veldavio.widget.BackPressListener;
import com.veldavio.widget.FooterBarView;
import com.veldavio.widget.OnFooterItemClickListener;
import com.veldavio.widget.RightWidgetItemClickListener;
import com.veldavio.widget.dialog.AlertDialogBuilder;
import com.veldavio.widget.dialog.ChoiceDialog;
import com.veldavio.widget.dialog.DialogListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class CategoryManageActivity extends BaseActivity implements
        View.OnClickListener,
        AdapterView.OnItemLongClickListener,
        CategoryEditorListener, DialogListener,
        BackPressListener,
        RightWidgetItemClickListener,
        OnFooterItemClickListener {

    /**
     * Set only by switchTab: 0 is expense, 1 income, 2 account, and any other value tag.
     */
    private int currentTab;
    /**
     * Maps a tab index to its fragment. Tabs are added lazily by switchTab or restored in
     * onCreate.
     */
    private HashMap fragments = null;
    private FragmentManager fragmentManager;
    private FooterBarView footerBar;
    
    // Expense page
    BaseExpandableListAdapter expenseAdapter;
    /**
     * Set by createExpenseView. onItemLongClick compares against it by identity to spot long
     * clicks on the expense tree.
     */
    private ExpandableListView expandableList = null;

    // Income page
    private ArrayAdapter incomeAdapter;

    // Account page
    private ArrayAdapter accountAdapter;

    // Tag page
    private ArrayAdapter tagAdapter;

    // Items whose enabled state was toggled and not yet saved.
    private List selectedItems;

    // The following variables are used to save the position of the user's
    // current long-click.
    int longClickPosition;
    /**
     * -1 when the long click hit a group or an item in a plain list. Otherwise it is the sub
     * category index within the group.
     */
    int longClickChildPosition;

    /*
     * Kind and id of the item the user wants to delete.
     */
    private DataType deleteKind;
    /**
     * Stays valid only until the next delete request overwrites it, and onItemSelected uses
     * whatever pair was stored last.
     */
    private int deleteId;

    /**
     * action 0 edits and action 1 deletes, and other values do nothing. groupPosition indexes the
     * current tab's engine list. childPosition is a sub category index, or -1 to mean the major
     * itself, and only the expense tab reads it.
     */
    final void handleItemAction(final int action, final int groupPosition, final int childPosition) {
        SystemEngine engine = SystemEngine.getInstance(this);

        switch (action) {
        case 0: // Edit
        {
            final CategoryEditor frag;
            
            if (currentTab == 0) {
                // Lists are fetched from the engine again, so positions must still match the order
                // shown by the adapters.
                List majors = engine.getMajors();
                ListInfo major = (ListInfo)majors.get(groupPosition);

                // A child position selects a sub category inside this major; -1 edits the major.
                if (childPosition != -1) {
                    frag = new SubExpenseCategoryEditor(this);
                    CodeInfo code = (CodeInfo)major.items.get(childPosition);
                    frag.setEditingId(code.id);
                } else {
                    frag = new MajorExpenseCategoryEditor(this);
                    frag.setEditingId(major.id);
                }
            } else if (currentTab == 1) {
                List incomes = engine.getIncomes();
                SimpleInfo income = (SimpleInfo)incomes.get(groupPosition);

                frag = new IncomeCategoryEditor(this);
                frag.setEditingId(income.id);
            } else if (currentTab == 2) {
                List accounts = engine.getAccounts();
                RecordInfo account = (RecordInfo)accounts.get(groupPosition);

                frag = new AccountCategoryEditor(this);
                frag.setEditingId(account.id);
            } else {
                List tags = engine.getTags();
                FlagInfo tag = (FlagInfo)tags.get(groupPosition);

                frag = new TagCategoryEditor(this);
                frag.setEditingId(tag.id);
            }

            // Registering this activity lets onCategorySaved refresh the current tab once the
            // editor saves.
            frag.setListener(this);
            frag.show();
        }
            break;
        case 1: // Delete
        {
            String name;
            int textId;
            String warning;
            AlertDialogBuilder builder;

            // Each branch fills deleteKind, deleteId, the shown name and the warning text. Account
            // and tag deletes use their own warning strings.
            if (currentTab == 0) {
                List majors = engine.getMajors();
                ListInfo major = (ListInfo)majors.get(groupPosition);

                if (childPosition != -1) {
                    // Kind and id are kept in fields because the confirmation arrives later in
                    // onItemSelected.
                    deleteKind = DataType.CATE_EXP_SUB;
                    deleteId = ((CodeInfo)major.items.get(childPosition)).id;
                    name = ((CodeInfo)major.items.get(childPosition)).name;
                    textId = R.string.del_cate_warning;
                } else {
                    if (major.items.size() > 0) {
                        // Can't delete major which has sub categories.
                        Toast.makeText(this, R.string.err_del_major_not_empty, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    deleteKind = DataType.CATE_EXP_MAJOR;
                    deleteId = major.id;
                    name = major.name;
                    textId = R.string.del_cate_warning;
                }
            } else if (currentTab == 1) {
                List incomes = engine.getIncomes();
                SimpleInfo income = (SimpleInfo)incomes.get(groupPosition);

                deleteKind = DataType.CATE_INCOME;
                deleteId = income.id;
                name = income.name;
                textId = R.string.del_cate_warning;
            } else if (currentTab == 2) {
                List accounts = engine.getAccounts();
                RecordInfo account = (RecordInfo)accounts.get(groupPosition);

                deleteKind = DataType.CATE_ACCOUNT;
                deleteId = account.id;
                name = account.name;
                textId = R.string.del_account_warning;
            } else {
                List tags = engine.getTags();
                FlagInfo tag = (FlagInfo)tags.get(groupPosition);

                deleteKind = DataType.CATE_TAG;
                deleteId = tag.id;
                name = tag.name;
                textId = R.string.del_tag_cate_warning;
            }

            // The positive button reports to this activity, so confirming leads to onItemSelected,
            // which deletes the stored kind and id.
            builder = new AlertDialogBuilder(this);
            builder.setTitle(R.string.g_dlg_title_confirm);
            // For a category named Food, the message is the warning text followed by 'Food'?.
            warning = String.format("%s '%s'?", getText(textId), name);
            builder.setMessage(warning).setPositiveButton(R.string.g_btn_confirm, this).setNegativeButton(null);
            builder.build().show();
        }
            break;
        }
    }

    /**
     * Toggling the same item twice removes it again, so the list only holds items whose shown
     * state differs from their stored enabled flag. Matching relies on equals through contains and
     * remove.
     */
    void toggleSelection(BaseInfo info) {
        if (selectedItems.contains(info) == false) {
            selectedItems.add(info);
        } else {
            selectedItems.remove(info);
        }
    }

    /**
     * Used by adapters to check if the given info is a checked one or not.
     *
     * @param info
     *            this info always present a major/sub category, account,
     *            or a tag.
     * @return the enabled state, inverted if the item has been toggled.
     */
    final boolean isChecked(BaseInfo info) {
        // For example, an item stored as enabled that has been toggled once reports false, and
        // shows unchecked until the change is applied.
        if (selectedItems.contains(info) == false) {
            return info.enabled;
        } else {
            return !info.enabled;
        }
    }

    private void setupActionBar() {
        ActionBarView actionBar = (ActionBarView)findViewById(R.id.actionbar);
        actionBar.setTitle(this.getText(R.string.cate_manage));
        actionBar.setBackEnabled(true, this);

        View v = LayoutInflater.from(this).inflate(R.layout.actionbar_text_button, null);
        TextView text = (TextView)v.findViewById(R.id.text);
        text.setText(R.string.g_btn_apply);
        
        actionBar.setRightWidget(v);
        actionBar.setOnRightWidgetItemClickListener(this);
    }

    /**
     * Footer item ids 0 to 3 are the tab indices that onFooterItemClick passes straight to
     * switchTab.
     */
    private void setupFooter() {
        FooterBarView footer = (FooterBarView)findViewById(R.id.footer);

        footer.addItem(0, this.getText(R.string.tab_expense), getResources().getDrawable(R.drawable.cate_expense));
        footer.addItem(1, this.getText(R.string.tab_income), getResources().getDrawable(R.drawable.cate_income));
        footer.addItem(2, this.getText(R.string.tab_account), getResources().getDrawable(R.drawable.cate_account));
        footer.addItem(3, this.getText(R.string.tab_tag), getResources().getDrawable(R.drawable.cate_tag));
        footer.buildItems();

        footer.setOnFooterItemClick(this);
        footer.setSelectedMode(true);

        ColorStateList textColors = this.getResources().getColorStateList(R.color.tag_text_color);
        footer.setItemTextColor(0, textColors);
        footer.setItemTextColor(1, textColors);
        footer.setItemTextColor(2, textColors);
        footer.setItemTextColor(3, textColors);
        footerBar = footer;

        // selectedItems is created here, so setupFooter must run before any adapter calls
        // isChecked or toggleSelection.
        selectedItems = new ArrayList();
        // Set the add button listener.
        findViewById(R.id.btn_add).setOnClickListener(this);
    }

    /**
     * Only the current tab's adapter is notified. A save or delete on that tab redraws just its
     * list.
     */
    private void refreshAdapters() {
        if (currentTab == 0) {
            expenseAdapter.notifyDataSetChanged();
        } else if (currentTab == 1) {
            incomeAdapter.notifyDataSetChanged();
        } else if (currentTab == 2) {
            accountAdapter.notifyDataSetChanged();
        } else {
            tagAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the expense tab as an expandable tree of majors and their sub categories. It keeps
     * the view in expandableList so that long clicks there can be unpacked into group and child
     * positions.
     */
    final ListView createExpenseView() {
        ContextThemeWrapper contextWrapper = new ContextThemeWrapper(this, R.style.VeldaVioStyle_ListViewStyle);
        ExpandableListView listView = new ExpandableListView(contextWrapper, null, 0);

        // Passing null removes the default group indicator.
        listView.setGroupIndicator(null);

        List majors = SystemEngine.getInstance(this).getMajors();
        CategoryItemClickListener clickListener = new CategoryItemClickListener(this, majors);
        expenseAdapter = new CategoryExpandableAdapter(this, this, clickListener, majors);
        listView.setAdapter(expenseAdapter);
        listView.setOnItemLongClickListener(this);

        expandableList = listView;
        return listView;
    }

    /**
     * Builds the flat income list. Its long-click position indexes engine.getIncomes directly.
     */
    final ListView createIncomeView() {
        ContextThemeWrapper contextWrapper = new ContextThemeWrapper(this, R.style.VeldaVioStyle_ListViewStyle);
        ListView listView = new ListView(contextWrapper, null, 0);

        List incomes = SystemEngine.getInstance(this).getIncomes();
        incomeAdapter = new CategoryListAdapter(this, this, incomes);
        listView.setAdapter(incomeAdapter);

        listView.setOnItemLongClickListener(this);
        return listView;
    }

    /**
     * Builds the flat account list over engine.getAccounts. Long-click positions index that same
     * list in handleItemAction.
     */
    final ListView createAccountView() {
        ContextThemeWrapper contextWrapper = new ContextThemeWrapper(this, R.style.VeldaVioStyle_ListViewStyle);
        ListView listView = new ListView(contextWrapper, null, 0);

        List accounts = SystemEngine.getInstance(this).getAccounts();
        CategoryManageTagClickListener clickListener = new CategoryManageTagClickListener(this);
        accountAdapter = new CategoryManageAdapter(this, this, R.layout.tristate_list_item,
                R.id.tv_name, accounts, clickListener);
        listView.setAdapter(accountAdapter);

        listView.setOnItemLongClickListener(this);
        return listView;
    }

    /**
     * Builds the flat tag list over engine.getTags, with a TagClickListener for item clicks.
     */
    final ListView createTagView() {
        ContextThemeWrapper contextWrapper = new ContextThemeWrapper(this, R.style.VeldaVioStyle_ListViewStyle);
        ListView listView = new ListView(contextWrapper, null, 0);

        List tags = SystemEngine.getInstance(this).getTags();
        TagClickListener clickListener = new TagClickListener(this);
        tagAdapter = new CheckBoxAdapter(this, this, R.layout.tristate_list_item,
                R.id.tv_name, tags, clickListener);
        listView.setAdapter(tagAdapter);

        listView.setOnItemLongClickListener(this);
        return listView;
    }

    /* ---------------------------------------------------------------------------------------------
     * Methods from superclasses
     * -------------------------------------------------------------------------------------------*/
    // BackPressListener
    @Override
    public void onBack() {
        finish();
    }

    /**
     * Hides every fragment it knows, then shows the target. On first use the target is created and
     * added with its tab number as tag, the same tag onCreate looks up after a restart.
     */
    protected void switchTab(int toTab) {
        FragmentTransaction transaction = this.fragmentManager.beginTransaction();

        Set<Integer> keys = this.fragments.keySet();
        for (int key : keys) {
            transaction.hide((Fragment)this.fragments.get(key));
        }

        Fragment frag = (Fragment)this.fragments.get(toTab);
        if (frag == null) {
            frag = new CategoryListFragment(this, toTab);
            this.fragments.put(toTab, frag);
            
            transaction.add(R.id.contents, frag, String.valueOf(toTab));
        }
        
        transaction.show(frag);
        transaction.commit();

        // currentTab is updated right after commit is requested, so later actions use the new tab
        // even before the transaction is applied.
        currentTab = toTab;
    }

    // OnFooterItemClick
    @Override
    public void onFooterItemClick(View v, int id) {
        // The footer item id is the tab index.
        switchTab(id);
    }

    // CategoryEditorListener
    @Override
    public void onCategorySaved(CategoryEditor sender, int editingId) {
        // Only the current tab is refreshed, since an editor is opened from the tab that is
        // showing.
        Log.v("CategoryManageActivity", "onDataChanged()");
        refreshAdapters();
    }

    // DialogListener
    @Override
    public void onItemSelected(ChoiceDialog dialog, int which) {
        // Only the confirm button deletes. The stored kind and id come from the last delete
        // request in handleItemAction.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            SystemEngine engine = SystemEngine.getInstance(this);
            DeleteResult r = engine.deleteCategory(deleteKind, deleteId);
            if (r == DeleteResult.SUCCEED) {
                refreshAdapters();
            } else {
                int stringId = 0;
                // HAS_RELATED_RECORD and DB_ERROR each map to their own message.
                switch (r) {
                case HAS_RELATED_RECORD:
                    stringId = R.string.err_has_related_rec;
                    break;
                case DB_ERROR:
                    stringId = R.string.g_err_database;
                    break;
                }

                Toast.makeText(this, stringId, Toast.LENGTH_LONG).show();
            }

            dialog.dismiss();
        }
    }

    // View.OnClickListener
    @Override
    public void onClick(View v) {
        // On the expense tab, the add button first offers a choice from cate_manage_add_expense.
        // The other tabs open an editor right away, with no editing id set.
        if (currentTab == 0) {
            AlertDialogBuilder alert = new AlertDialogBuilder(this);
            alert.setItems(R.array.cate_manage_add_expense, new CategoryAddDialogListener(this));
            alert.setNegativeButton(null);
            alert.build().show();
        } else {
        	CategoryEditor frag = null;
            if (currentTab == 1) {
                frag = new IncomeCategoryEditor(this);
            } else if (currentTab == 2) {
                frag = new AccountCategoryEditor(this);
            } else {
                frag = new TagCategoryEditor(this);
            }

            frag.setListener(this);
            frag.show();
        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content view is set before the action bar and footer look up their views.
		setContentView(R.layout.cate_manage);
		
		fragments = new HashMap();
		fragmentManager = this.getFragmentManager();
		// After a restart the framework has re-created the tabs' fragments; they are kept under
		// their tab, so switchTab hides and shows them instead of adding copies.
		for (int tab = 0; tab < 4; tab++) {
			// Tags are the tab numbers as strings, matching the tag given in switchTab.
			Fragment restored = fragmentManager.findFragmentByTag(String.valueOf(tab));
			if (restored != null) fragments.put(tab, restored);
		}
		
		setupActionBar();
		setupFooter();

        // Marks the first footer item as selected so the footer matches the tab that switchTab(0)
        // shows.
        footerBar.getItemView(0).setSelected(true);
		switchTab(0);
	}

    @Override
    public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {

        // For plain lists the raw position is already the item's index, and no child is involved.
        longClickPosition = position;
        longClickChildPosition = -1;

        /**
         * If this long click happened in expandableList, we need to adjust
         * the position of the long clicked item.
         * If the long clicked item is a major category, we need the major
         * category's index in the group list; if the long clicked item is a
         * sub category, we also need the sub category's index in its child list.
         */
        if (parent == expandableList) {
            /* 1. Get the packed item index in adapter */
            long expListPos = expandableList.getExpandableListPosition(position);

            /* 2. Get the unpacked item index in adapter */
            int groupPos = ExpandableListView.getPackedPositionGroup(expListPos);
            int packedChild = ExpandableListView.getPackedPositionChild(expListPos);

            /* 3. Remember the group, and the child if a child was clicked. */
            if (ExpandableListView.getPackedPositionType(expListPos) == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
                // A group hit leaves the child at -1, which handleItemAction reads as the major
                // itself.
                longClickPosition = groupPos;
            } else if (ExpandableListView.getPackedPositionType(expListPos) == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                longClickPosition = groupPos;
                longClickChildPosition = packedChild;
            }
            /* If not, someone may have clicked a place that has no ListView. We will do nothing */
        }

        // Generate an alert dialog to popup the list.
        AlertDialogBuilder alert = new AlertDialogBuilder(this);
        // CategoryFilterDialogListener is built with this activity and handles the chosen action
        // from cate_list_longclick_actions.
        alert.setItems(R.array.cate_list_longclick_actions, new CategoryFilterDialogListener(this));
        alert.setNegativeButton(null);
        alert.build().show();
        // Returning true consumes the long click, so no ordinary item click follows it.
        return true;
    }
    
    @Override
    public void onRightWidgetItemClick(View v) {
        // Invert the enabled state of all toggled items.
        if (SystemEngine.getInstance(this).invertEnabled(selectedItems) == false) {
            Toast.makeText(this, this.getText(R.string.g_err_database), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, this.getText(R.string.cate_enable_updated), Toast.LENGTH_SHORT).show();
            selectedItems.clear();

            Log.v("CategoryManageActivity", "onRightWidgetItemClick(), save all changes");
        }
    }
}
