/*
 * Editor host with four fragments: expense, income, transfer and template at indexes 0 to 3. It
 * opens the index given by the target-id extra. readIntentExtras takes the open mode, target
 * index, multi-add flag and from-widget flag, and setupActionBar adds a right-side arrow widget
 * only for multi-add. Every showFragment call retitles the action bar from the current fragment.
 * Widget launches may skip the password check and, at the HIGH level with the lock off, request
 * the lock again when the editor is destroyed.
 */
package com.veldavio.activities;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import com.veldavio.R;
import com.veldavio.data.AppSession;
import com.veldavio.data.MyApplication;
import com.veldavio.data.SecurityLevel;
import com.veldavio.icons.KeyValueStore;
import com.veldavio.icons.TitleProvider;
import com.veldavio.widget.ActionBarView;
import com.veldavio.widget.BackPressListener;
import com.veldavio.widget.Refreshable;

public class RecordControllerActivity extends BaseFragmentActivity implements KeyValueStore, BackPressListener
{
  private ActionBarView          actionBar;
  
  private RecordEditMode         openMode;
  private int                    targetId;
  private boolean                multiAdd = false;
  /**
   * True for widget launches; it changes the password check and what onDestroy does.
   */
  private boolean fromWidget  = false;
  
  private Handler handler          = new RecordControllerHandler(this);
  
  private Refreshable rightWidgetListener = new RecordAddMenuHost(this);
  
  private void readIntentExtras()
  {
    Bundle bundle = getIntent().getExtras();
    openMode = (RecordEditMode) bundle.getSerializable("open-mode");
    
    // When open-mode is missing the other extras are skipped: targetId keeps its default 0 and
    // both flags stay false, so the expense tab opens.
    if (openMode == null) {
      Log.e("VeldaVio/RecordControllerActivity", "OPEN_MODE is null");
    } else {
      targetId = bundle.getInt("target-id", -1);
      
      if (targetId == -1) {
        Log.e("VeldaVio/RecordControllerActivity", "TARGET_ID is null");
      } else {
        if (openMode == RecordEditMode.ADD_REC) {
          // multi-add is read only when adding; in edit mode multiAdd stays false and no right
          // widget is added.
          multiAdd = bundle.getBoolean("multi-add", false);
        }
        fromWidget = bundle.getBoolean("from-widget", false);
      }
    }
  }
  
  private void setupActionBar()
  {
    ActionBarView bar = (ActionBarView) findViewById(R.id.actionbar);
    bar.setBackButton(true, this);
    if(multiAdd){
      ImageView iv = new ImageView(this);
      iv.setImageResource(R.drawable.down_arrow_icon);
      bar.setRightWidget(iv);
      bar.setOnRightWidgetItemClickListener(rightWidgetListener);
    }
    actionBar = bar;
  }
  
  final void updateTitle()
  {
    // Every fragment shown here must implement TitleProvider, or this cast fails.
    TitleProvider provider = (TitleProvider) getCurrentFragment();
    actionBar.setTitle(provider.getTitle(this));
  }
  
  /**
   * @see com.veldavio.icons.KeyValueStore
   */
  @Override
  public Object getValue(String key)
  {
    // Reports true only for the quick-add template key; every other key yields null.
    return "ctrl-cfg-template-quickadd".equals(key) ? Boolean.valueOf(true) : null;
  }
  
  /**
   * @see com.veldavio.widget.BackPressListener#onBack()
   */
  @Override
  public void onBack()
  {
    finish();
  }
  
  /**
   * @see com.veldavio.activities.BaseFragmentActivity#showFragment(int)
   */
  @Override
  protected void showFragment(int index)
  {
    super.showFragment(index);
    // updateTitle needs actionBar, which is why onCreate runs setupActionBar before the first
    // showFragment.
    updateTitle();
  }
  
  /**
   * @see com.veldavio.activities.BaseFragmentActivity#createFragment(int)
   */
  @Override
  protected Fragment createFragment(int position)
  {
    Fragment frag = null;
    switch (position){
    case 0:
        frag = new ExpenseDetailFragment();
      break;
    case 1:
        frag = new IncomeDetailFragment();
      break;
    case 2:
        frag = new TransferDetailFragment();
      break;
    case 3:
      frag = new TemplateFragment();
      break;
    }
    return frag;
  }
  
  /**
   * Posts message 1 to the handler.
   */
  @Override
  public void clear()
  {
    handler.sendEmptyMessage(1);
  }
  
  /**
   * Records opened from the widget skip the password check when no lock
   * config exists or its level is low.
   */
  @Override
  public boolean shouldCheckPassword()
  {
    if(fromWidget){
      MyApplication app = (MyApplication)getApplication();
      AppSession pc = app.getLockConfig();
      if (pc != null && pc.level != SecurityLevel.LOW) {
        return true;
      }
      return false;
    }
    return true;
  }
  
  /**
   * @see com.veldavio.activities.BaseFragmentActivity#onCreate(android.os.Bundle)
   */
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.record_controller);
    setResult(RESULT_CANCELED);
    
    readIntentExtras();
    
    // Must follow readIntentExtras, since multiAdd decides whether the right widget is added.
    setupActionBar();
    
    int[] targetIds = { 0, 1, 2, 3 };
    String[] tabNames = { "tab_expense", "tab_income", "tab_transfer", "tab_templage" };
    
    initFragments(targetIds, tabNames);
    showFragment(targetId);
  }
  
  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    MyApplication app = (MyApplication)getApplication();
    // Only widget launches made while the lock is disabled, with a HIGH level, request the lock on
    // the way out.
    if (fromWidget && !app.isLockEnabled()) {
      AppSession pc = app.getLockConfig();
      if (pc != null && pc.level == SecurityLevel.HIGH) {
        app.requestLock(true);
      }
    }
  }
}
