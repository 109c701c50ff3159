package com.veldavio.activities;

import android.app.Fragment;

/**
 * Menu base class with defaults: no icon and no action.
 */
public class MenuFragment extends Fragment
{
  /**
   * Icon resource for the menu item at the given position, or -1 for none.
   */
  public int getIconRes(int position)
  {
    return -1;
  }
  
  /**
   * Called when the menu item at the given position is selected.
   */
  public void onMenuItemSelected(int position)
  {
  }
}
