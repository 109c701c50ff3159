/*
 * Applies changes to an action bar's left, middle and right layouts and its title from messages,
 * with handleMessage dispatching on msg.what to one private helper per operation. msg.obj carries
 * the payload (a View, a CharSequence, a Boolean or an Integer). For the middle and right layouts
 * a nonzero msg.arg1 makes the added view clickable, while views added on the left are always made
 * non-clickable. The Context and every view are held through WeakReferences, so the handler does
 * not keep them reachable, and the layout-add and title helpers do nothing once their target has
 * been collected. Messages run on the Looper of the thread that created the handler.
 */
package com.veldavio.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldavio.R;

import java.lang.ref.WeakReference;

final class ActionBarHandler extends Handler
{
    /**
     * Each reference is read with get() at the moment of use; a collected view yields null, which
     * the layout-add and title helpers check before touching it.
     */
    private final WeakReference<Context> contextRef;
    private final WeakReference<ActionBarView> actionBarRef;
    private final WeakReference<LinearLayout> leftLayoutRef;
    private final WeakReference<LinearLayout> middleLayoutRef;
    private final WeakReference<LinearLayout> rightLayoutRef;
    private final WeakReference<TextView> titleRef;
        
    /**
     * Wraps each argument in its own WeakReference; the arguments themselves are not checked for
     * null here.
     */
    ActionBarHandler(Context context, ActionBarView actionBarRef, LinearLayout leftLayoutRef,
            LinearLayout middleLayoutRef, LinearLayout rightLayoutRef, TextView titleRef)
    {
        this.contextRef = new WeakReference<Context>(context);
        this.actionBarRef = new WeakReference<ActionBarView>(actionBarRef);
        this.leftLayoutRef = new WeakReference<LinearLayout>(leftLayoutRef);
        this.middleLayoutRef = new WeakReference<LinearLayout>(middleLayoutRef);
        this.rightLayoutRef = new WeakReference<LinearLayout>(rightLayoutRef);
        this.titleRef = new WeakReference<TextView>(titleRef);
    }
    
    /**
     * Creates a non-clickable ImageButton with the back icon as its background and adds it through
     * addToLeftLayout, so it gets the same id 4098 as any other view added on the left.
     */
    private void addBackButton() {
        ImageButton backButton = new ImageButton(this.contextRef.get());
        backButton.setBackgroundResource(R.drawable.actionbar_back_icon);
        backButton.setClickable(false);
        this.addToLeftLayout(backButton, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT),
                4098);
    }
    
    /**
     * setTextColor takes a color value, not a resource id; nothing happens if the TextView has
     * been collected.
     */
    private void setTitleColor(int color) {
        if(this.titleRef.get() != null){
            this.titleRef.get().setTextColor(color);
        }
    }
    
    /**
     * Adds view at the end of the left layout with the fixed id 4098, then makes the layout
     * visible. The null check on view comes after the layout check, so a null view throws only
     * while the layout is still reachable. Clickability is turned off on the view and its direct
     * children, not deeper descendants; when view is not a ViewGroup the cast throws
     * ClassCastException, the empty catch swallows it and only the view itself is changed.
     */
    private void addToLeftLayout(View view, LinearLayout.LayoutParams params, int id) {
        if(this.leftLayoutRef.get() != null) {
            if (view == null) {
                throw new RuntimeException("<HW ActionBarView> the added view is null!!");
            }
            
            view.setClickable(false);
            try {
                ViewGroup v = (ViewGroup) view;
                int count = v.getChildCount();
                for(int i = 0; i < count; i++) {
                    View subView = v.getChildAt(i);
                    if (subView != null) {
                        subView.setClickable(false);
                    }
                }
            } catch(Exception e) {
                
            }
            
            // Every view added here receives the same id, so an id lookup on the layout finds only
            // the first match.
            view.setId(id);
            this.leftLayoutRef.get().addView(view, params);
            this.leftLayoutRef.get().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same steps as addToLeftLayout for the middle layout with id 4099, except that clickable is
     * applied to the view and its direct children instead of always false.
     */
    private void addToMiddleLayout(View view, LinearLayout.LayoutParams params, int id, boolean clickable)
    {
        if(this.middleLayoutRef.get() != null) {
            if (view == null) {
                throw new RuntimeException("<HW ActionBarView> the added view is null!!");
            }
            
            view.setClickable(clickable);
            
            try {
                ViewGroup v = (ViewGroup)view;
                int count = v.getChildCount();
                for(int i = 0; i < count; i++) {
                    View subView = v.getChildAt(i);
                    if (subView != null) {
                        subView.setClickable(clickable);
                    }
                }

            } catch(Exception e) {
                
            }
            
            view.setId(id);
            this.middleLayoutRef.get().addView(view, params);
            this.middleLayoutRef.get().setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Same steps again for the right layout with id 4100; clickable comes from msg.arg1 in
     * handleMessage.
     */
    private void addToRightLayout(View view, LinearLayout.LayoutParams params, int id, boolean clickable)
    {
        if(this.rightLayoutRef.get() != null) {
            if (view == null) {
                throw new RuntimeException("<HW ActionBarView> the added view is null!!");
            }
            
            view.setClickable(clickable);
            
            try {
                ViewGroup v = (ViewGroup) view;
                int count = v.getChildCount();
                for(int i = 0; i < count; i++) {
                    View subView = v.getChildAt(i);
                    if (subView != null) {
                        subView.setClickable(clickable);
                    }
                }

            } catch(Exception e) {
                
            }
            
            view.setId(id);
            this.rightLayoutRef.get().addView(view, params);
            this.rightLayoutRef.get().setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Replaces the title text and clears compound drawables on all four sides, since a resource id
     * of 0 means no drawable.
     */
    private void setTitle(CharSequence titleStr) {
        if(this.titleRef.get() != null) {
            this.titleRef.get().setText(titleStr);
            this.titleRef.get().setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }
    
    /**
     * Applies enable to each direct child of the left layout and to that child's children. A
     * child that is not a ViewGroup skips the inner loop through the empty catch.
     */
    private void setLeftEnabled(boolean enable) {
        // Expects the left layout to still be reachable, as the reference is read here without a
        // null check.
        int count = this.leftLayoutRef.get().getChildCount();
        for(int i = 0; i < count; i++) {
            View subView = this.leftLayoutRef.get().getChildAt(i);
            try {
                ViewGroup v = (ViewGroup) subView;
                int viewCount = v.getChildCount();
                for(int j = 0; j < viewCount; j++) {
                    View childView = v.getChildAt(j);
                    if(childView != null) {
                        childView.setEnabled(enable);
                    }
                }
            } catch (Exception e) {
                
            }
            
            // The child itself is set after its own children, and a null entry is skipped.
            if (subView != null) {
                subView.setEnabled(enable);
            }
        }
    }

    /**
     * Mirrors setLeftEnabled for the middle layout: each direct child and that child's own
     * children get the state, and non-ViewGroup children pass through the empty catch.
     */
    private void setMiddleEnabled(boolean enable)
    {
        int count = this.middleLayoutRef.get().getChildCount();
        for(int i = 0; i < count; i++) {
            View subView = this.middleLayoutRef.get().getChildAt(i);
            try {
                ViewGroup v = (ViewGroup) subView;
                int viewCount = v.getChildCount();
                for(int j = 0; j < viewCount; j++) {
                    View childView = v.getChildAt(j);
                    if (childView != null) {
                        childView.setEnabled(enable);
                    }
                }
            } catch (Exception e) {
                
            }
            
            if (subView != null) {
                subView.setEnabled(enable);
            }
        }
    }
    
    /**
     * Mirrors setLeftEnabled for the right layout, two levels deep, with the layout reference read
     * without a null check.
     */
    private void setRightEnabled(boolean enable)
    {
        int count = this.rightLayoutRef.get().getChildCount();
        for(int i = 0; i < count; i++) {
            View subView = this.rightLayoutRef.get().getChildAt(i);
            try {
                ViewGroup v = (ViewGroup) subView;
                int viewCount = v.getChildCount();
                for(int j = 0; j < viewCount; j++) {
                    View childView = v.getChildAt(j);
                    if(childView != null) {
                        childView.setEnabled(enable);
                    }
                }
            } catch (Exception e) {
                
            }
            
            if (subView != null) {
                subView.setEnabled(enable);
            }
        }
    }

    /**
     * Casts msg.obj to the type each case expects; codes 12304 to 12306 need a Boolean and 12307
     * an Integer, which are unboxed, so the sender must supply the matching boxed type. Any other
     * what value is ignored.
     */
    @Override
    public void handleMessage(Message msg)
    {
        switch (msg.what) {
        case 12289: // add back button
            this.addBackButton();
            break;
            
        case 12290: // add view to the left layout
            this.addToLeftLayout((View)msg.obj, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT),
                    4098);
            break;
            
        case 12291: // add view to the middle layout
            // msg.arg1 != 0 turns the int into the clickable flag: arg1 = 1 leaves the view and
            // its direct children clickable, arg1 = 0 turns their clicks off.
            this.addToMiddleLayout((View)msg.obj, 
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT),
                    4099, msg.arg1!=0);
            break;

        case 12292: // add view to the right layout
            this.addToRightLayout((View) msg.obj,
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT),
                            4100, msg.arg1 != 0);
            break;
            
        case 12293: // set title text
            this.setTitle((CharSequence)msg.obj);
            break;
            
        case 12304: // enable/disable left layout
            this.setLeftEnabled((Boolean)msg.obj);
            break;
            
        case 12305: // enable/disable middle layout
            this.setMiddleEnabled((Boolean) msg.obj);
            break;
            
        case 12306: // enable/disable right layout
            this.setRightEnabled((Boolean) msg.obj);
            break;
            
        case 12307: // set title color
            this.setTitleColor((Integer)msg.obj);
            break;
            
        default:
            break;
        }
    }
}
