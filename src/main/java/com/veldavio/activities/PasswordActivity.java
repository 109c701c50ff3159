/*
 * Password keypad screen with two modes, chosen by the setting-mode extra. In verify mode the
 * entry is checked against the stored lock password, and a match unlocks the app and opens the
 * target page. With target page 0 the screen acts as the lock screen: it closes itself on resume
 * when no lock is active, and back presses go to the home screen. In setting mode the user enters
 * a new password twice, and a matching pair of at least seven characters goes back to the caller
 * as ret-password with RESULT_OK.
 */
package com.veldavio.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.veldavio.R;
import com.veldavio.data.AppSession;
import com.veldavio.data.MyApplication;
import com.veldavio.widget.GridPasswordView;
import com.veldavio.widget.OnCompleteListener;

public class PasswordActivity extends BaseActivity implements OnCompleteListener
{
  private GridPasswordView passwordView;

  private TextView         hintText;

  private boolean          settingMode  = false;

  /**
   * First entry in setting mode; null while that entry is still awaited.
   */
  private String           firstPassword = null;

  /**
   * Page to open after a successful verify; only 1 opens a screen, and 0 opens none.
   */
  private int              targetPage   = 0;

  private void openSecurityPage(int id)
  {
    switch (id) {
    case 1:
      startActivity(new Intent(this, SecurityActivity.class));
      break;
    }
  }

  private void setHintFirst(boolean firstTime)
  {
    hintText.setText(firstTime ? R.string.passwd_settting_first
        : R.string.passwd_settting_second);
  }

  private void verifyPassword(String password)
  {
    final MyApplication app = (MyApplication) getApplication();
    final AppSession pc = app.getLockConfig();
    
    String cpwd = pc.password;

    // A match releases the lock, opens the target page if there is one and closes this screen. A
    // miss marks the error, clears the grid after half a second and stays.
    if (cpwd.equals(password)) {
      app.requestLock(false);
      openSecurityPage(targetPage);
      finish();
    } else {
      passwordView.markError();
      passwordView.resetAfterDelay(500L);
      Toast.makeText(this, R.string.err_invalid_passwd, Toast.LENGTH_SHORT).show();
    }
  }

  private void confirmNewPassword(String password)
  {
    // Rule: seven or more characters. Any failure, too short or a different second entry, drops
    // firstPassword and restarts at the first prompt. Example: seven characters are stored and
    // asked for again; the same seven return them, different ones start over.
    if (password == null || password.length() < 7) {
      Toast.makeText(this, R.string.err_passwd_too_short, Toast.LENGTH_SHORT)
          .show();
      passwordView.markError();
      passwordView.resetAfterDelay(500L);
      this.firstPassword = null;
      setHintFirst(true);
    } else {
      if (firstPassword == null) {
        firstPassword = password;
        passwordView.resetAfterDelay(500L);
        setHintFirst(false);
      } else {
        if (firstPassword.equals(password)) {
          Intent intent = new Intent();
          intent.putExtra("ret-password", firstPassword);
          setResult(RESULT_OK, intent);
          finish();
        } else {
          Toast.makeText(this, R.string.err_different_passwd,
              Toast.LENGTH_SHORT).show();
          passwordView.markError();
          passwordView.resetAfterDelay(500L);
          this.firstPassword = null;
          setHintFirst(true);
        }
      }
    }
  }

  @Override
  public boolean shouldCheckPassword()
  {
    return false;
  }
  
  @Override
  public void onBackPressed()
  {
    // Only the plain lock screen (page 0, verify mode) launches the home screen before finishing,
    // so back leaves the app instead of returning to the screen underneath.
    if(targetPage == 0 && settingMode == false){
      Intent intent = new Intent();
      intent.setAction(Intent.ACTION_MAIN);
      intent.addCategory(Intent.CATEGORY_HOME);
      startActivity(intent);
    }
    super.onBackPressed();
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.passwd_dlg);
    // Backing out before a confirmed pair reports cancel.
    setResult(RESULT_CANCELED);
    
    passwordView = (GridPasswordView) findViewById(R.id.password_view);
    passwordView.setOnCompleteListener(this);
        
    hintText = (TextView) findViewById(R.id.text);
    
    final Intent intent = getIntent();
    final Bundle extras = intent.getExtras();
    if(extras != null){
      targetPage = extras.getInt("target-page", 0);
      settingMode = extras.getBoolean("setting-mode", false);
      if(settingMode) {
        hintText.setVisibility(View.VISIBLE);
        setHintFirst(true);
      }
    }
  }
  
  @Override
  public void onResume()
  {
    super.onResume();
    // The lock screen closes itself when the app reports no active lock.
    if(targetPage == 0 && settingMode == false){
      MyApplication app = (MyApplication) getApplication();
      if (!app.isLockActive()) {
        finish();
      }
    }
  }

  @Override
  public void onPasswordComplete(String password)
  {
    if (!settingMode) {
      verifyPassword(password);
    } else {
      confirmNewPassword(password);
    }
  }
}
