/*
 * Draws a 3×3 unlock-pattern grid and turns a finger stroke into a comma-separated string of dot
 * indices. The first onDraw after construction or a layout change runs initLayout, which loads and
 * scales the bitmaps and places the nine points. onTouchEvent then appends points to the shared
 * selected list through pointStatus and addPoint, and drawPoints renders the dots, the connecting
 * segments and a trailing line to the finger. When the finger lifts, getPassword builds the result
 * for the listener; markError restyles the stroke, and reset or resetAfterDelay clears it.
 */
package com.veldavio.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.veldavio.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 图案解锁View
 */
public class GridPasswordView extends View {
	
	/**
	 * False until initLayout has run; onLayout sets it back to false so the next draw recomputes
	 * everything for the new size.
	 */
	private boolean ready = false;
	private Bitmap normalDot, selectedDot, errorDot,  line, arrow, lineEnd, lineError, arrowError, lineEndError;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnCompleteListener listener;
	/**
	 * Indexed [row][column]; initLayout gives each point an offsetY of row * 3 + column, so 0 is
	 * top left and 8 bottom right, and addPoint decodes it back with % 3 and / 3.
	 */
	private ScreenPoint[][] points = new ScreenPoint[3][3];
	/**
	 * Half the (possibly scaled) dot width, used both as the draw offset and as the touch hit
	 * radius.
	 */
	private float radius = 0;
	/**
	 * Points in the order they were entered; pointStatus keeps a point from being added twice, and
	 * this order is what getPassword reports.
	 */
	private List selected = new ArrayList();
	private boolean touching = false;
	private boolean inputEnabled = true;
	private Matrix matrix = new Matrix();
	private Handler handler;
	/**
	 * Paint alpha (out of 255) used only for connecting lines; drawPoints restores the previous
	 * alpha afterwards.
	 */
	private int lineAlpha = 50;
	
	public GridPasswordView(Context context) {
		super(context);
		initHandler();
	}
	
	public GridPasswordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHandler();
	}

	public GridPasswordView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initHandler();
	}
	
	/**
	 * 设置输入完成监听器
	 * @param l 输入完成时回调的监听器
	 */
	public void setOnCompleteListener(OnCompleteListener l) {
		this.listener = l;
	}
	
	/**
	 * 加载、缩放图片资源并计算九个点的位置
	 */	
	private void initLayout() {

		// pdl and pdd are the left and top padding that centre a square of side tool along the
		// longer dimension.
		float pdd = 0, pdl = 0;
		float toolite = 0;
		float tool = 0;
		
		float wid = getWidth();
		float hei = getHeight();
	
		Log.d("VeldaVioTag/GridPasswordView", "getWidth=" + wid + ", getHeight=" + hei);
		
		// Example: an 800×1000 view gives tool = 800, pdd = 100 and pdl = 0, so the grid is a
		// centred 800×800 square.
		if(wid > hei) {

			tool = hei;
			
			toolite = (wid - hei) / 2;
			pdl = toolite;
			
		}else{

			tool = wid;
			
			toolite = (hei - wid) / 2;
			pdd = toolite;
		}
		
		Resources r = this.getResources();
		normalDot = BitmapFactory.decodeResource(r, R.drawable.passwd_round_original);
		selectedDot = BitmapFactory.decodeResource(r, R.drawable.passwd_round_click);
		errorDot= BitmapFactory.decodeResource(r, R.drawable.passwd_round_click_error);
		
		line = BitmapFactory.decodeResource(r, R.drawable.passwd_line);
		lineEnd = BitmapFactory.decodeResource(r, R.drawable.passwd_line_semicircle);
		
		lineError = BitmapFactory.decodeResource(r, R.drawable.passwd_line_error);
		lineEndError = BitmapFactory.decodeResource(r, R.drawable.passwd_line_semicircle_error);
		
		arrow = BitmapFactory.decodeResource(r, R.drawable.passwd_arrow);
		arrowError= BitmapFactory.decodeResource(r, R.drawable.passwd_arrow_error);
		
		// Caps each dot at a quarter of the square (tool / 8 * 2); with tool = 800 the cap is 200,
		// so a 300-pixel dot gets sf ≈ 0.667, and every bitmap is scaled by the same factor so
		// lines and arrows stay in proportion.
		float MAX_RES_W = tool / (5 + 3) * 2;
		if(normalDot.getWidth() > MAX_RES_W){
			float sf = 1.0f * MAX_RES_W / normalDot.getWidth();
			
			Log.d("VeldaVioTag/GridPasswordView", "too large, MAX_RES_W=" + MAX_RES_W + ", sf=" + sf);
			
			normalDot = scaleBitmap(normalDot, sf);
			selectedDot = scaleBitmap(selectedDot, sf);
			errorDot = scaleBitmap(errorDot, sf);
			
			line = scaleBitmap(line, sf);
			lineEnd = scaleBitmap(lineEnd, sf);
			lineError = scaleBitmap(lineError, sf);
			lineEndError = scaleBitmap(lineEndError, sf);
			
			arrow = scaleBitmap(arrow, sf);
			arrowError = scaleBitmap(arrowError, sf);
		}
		
		// getWidth() / 2 is integer division before the float conversion, so an odd width drops
		// the half pixel. Outer dots sit one half-width inside the square: with tool = 800, pdd =
		// 100 and a 200-pixel dot, columns land at x = 100, 400, 700 and rows at y = 200, 500,
		// 800.
		float half = normalDot.getWidth() / 2;
		
		float h_1 = pdl + 0 + half;
		float h_2 = tool / 2 + pdl;
		float h_3 = pdl + tool - half;
		
		float y_1 = pdd + 0 + half;
		float y_2 = tool / 2 + pdd;
		float y_3 = pdd + tool - half;
		
		points[0][0] = new ScreenPoint(h_1, y_1);
		points[0][1] = new ScreenPoint(h_2, y_1);
		points[0][2] = new ScreenPoint(h_3, y_1);
		
		points[1][0] = new ScreenPoint(h_1, y_2);
		points[1][1] = new ScreenPoint(h_2, y_2);
		points[1][2] = new ScreenPoint(h_3, y_2);

		points[2][0] = new ScreenPoint(h_1, y_3);
		points[2][1] = new ScreenPoint(h_2, y_3);
		points[2][2] = new ScreenPoint(h_3, y_3);
		
		// Row-major numbering: the loops visit points[0][0..2] and then rows 1 and 2, giving 0 to
		// 8.
		int pCount = 0;
		for (ScreenPoint[] arr : points) {
			for (ScreenPoint p : arr) {
				p.offsetY = pCount;
				pCount++;
			}
		}
		
		radius = normalDot.getWidth() / 2;
		
		ready = true;
	}
	
	/**
	 * 重置输入状态并允许重新输入
	 */
	final void reset() {
		// Each selected point's offsetX goes back to MODE_NONE so drawPoints shows it as a normal
		// dot again; clearing the list alone would leave that styling in place.
		for (Object p : selected) {
			((ScreenPoint)p).offsetX = ScreenPoint.MODE_NONE;
		}
		selected.clear();
		enableInput();
	}
	
	/**
	 * 获取输入结果
	 */
	private String getPassword() {
		// Example: selecting indices 0, 4, 8 builds ",0,4,8", and deleteCharAt(0) drops the
		// leading comma, giving "0,4,8"; an empty selection returns "".
		String ret = "";
		if (selected.size() > 0) {
			StringBuffer sb = new StringBuffer();
			for (Object p : selected) {
				sb.append(",").append(((ScreenPoint)p).offsetY);
			}
			ret = sb.deleteCharAt(0).toString();
		}
		return ret;
	}

    /**
     * Argument order follows Math.atan2 (y first), so computeAngle(a, b) is the angle in degrees
     * whose tangent is a / b.
     */
    public static double angle(double a, double b) {
        return Math.toDegrees(Math.atan2(a, b));
    }
    
    public static double distance(double x1, double y1, double x2, double y2) {
    	return Math.sqrt(Math.abs(x1 - x2) * Math.abs(x1 - x2) + Math.abs(y1 - y2) * Math.abs(y1 - y2));
    }
    
    private float computeAngle(float dx, float dy) {
    	return (float)angle(dx, dy);
    }
    /**
     * 计算点p的选中状态
     * @param p     待判定点
     * @return 0：未被选中；1：已选中（为末点或选中点不超过两个）；2：已选中但不是末点
     */
    private int pointStatus(ScreenPoint p) {
    	int ret = 0;
    	if (selected.contains(p)) {
    		int sz = selected.size();
    		ScreenPoint endPoint = (ScreenPoint)selected.get(sz - 1);
    		
    		// With two or fewer points every selected point counts as 1, so touching back on the
    		// first of two points is ignored rather than drawing a trailing line.
    		if (sz <= 2 || endPoint.offsetY == p.offsetY) {
    			ret = 1;
    		}else{
    			ret = 2;
    		}
    	}
    	return ret;
    }
    
    private static Bitmap scaleBitmap(Bitmap source, float scale) {   
	    Matrix matrix = new Matrix();
	    matrix.postScale(scale, scale);
	    // Returns a new scaled bitmap; the true argument turns on filtering while resampling.
	    return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }
    
    private void drawPoints(Canvas canvas) {
    	//绘制图案
    	for(int i = 0; i < points.length; i++){
    		for(int j = 0; j < points[i].length; j++){
    			ScreenPoint p = points[i][j];
				// MODE_FIRST marks selected dots, MODE_SECOND marks dots flagged by markError, and
				// any other value draws the normal dot.
				if (p.offsetX == ScreenPoint.MODE_FIRST) {
					canvas.drawBitmap(selectedDot, p.posX - radius, p.posY - radius, paint);
				}else if (p.offsetX == ScreenPoint.MODE_SECOND) {
					canvas.drawBitmap(errorDot, p.posX - radius, p.posY - radius, paint);
				}else{
					canvas.drawBitmap(normalDot, p.posX - radius, p.posY - radius, paint);
				}
    		}
    	}
    	
    	//绘制选中的点之间的连线和箭头
    	if (selected.size() > 0) {
        	int alpha = paint.getAlpha();
	    	paint.setAlpha(lineAlpha);
	    	ScreenPoint pf = (ScreenPoint)selected.get(0);
	    	
	    	// Each consecutive pair of selected points gets one segment, so n points draw n - 1
	    	// segments.
	    	for(int i = 1; i < selected.size(); i++) {
	    		ScreenPoint pt = (ScreenPoint)selected.get(i);
	    		drawLine(canvas, pf, pt);
	    		pf = pt;
	    	}
	    	
	    	// The trailing segment runs from the last selected point to the finger position stored
	    	// by onTouchEvent; a temporary ScreenPoint carries those coordinates.
	    	if (drawToTouch) {
		    	ScreenPoint pt = new ScreenPoint((int)touchX, (int)touchY);
				drawLine(canvas, pf, pt);
	    	}
	    	
	    	paint.setAlpha(alpha);
    	}
    	
    }
    
    /**
     * Written by onTouchEvent and read by drawPoints; drawToTouch is cleared at the start of every
     * event, so the trailing line vanishes once the finger lifts or lands on a new dot.
     */
    boolean drawToTouch = false;
    float touchX, touchY;
    
    private void drawLine(Canvas canvas, ScreenPoint pf, ScreenPoint pt) {
		float len = (float)distance(pf.posX, pf.posY, pt.posX, pt.posY);
		
		// The canvas is rotated about the start point so every segment can be drawn as a
		// horizontal strip running right from pf, then rotated back by the same angle at the end.
		float angle = angleBetween(pf, pt);
		canvas.rotate(angle, pf.posX, pf.posY);
		// The start point's mode picks the style, so after markError every segment uses the error
		// bitmaps.
		boolean isError = pf.offsetX == ScreenPoint.MODE_SECOND;
		
    	Bitmap arrowBmp = isError ? arrowError : arrow;
		Bitmap lineBmp = isError ? lineError : line;
		Bitmap endBmp = isError ? lineEndError : lineEnd;
		
		//缩放线段
		matrix.setScale((len - endBmp.getWidth()) / lineBmp.getWidth(), 1);
		// The strip is stretched to len minus the end cap's width so the cap fills the rest, e.g.
		// len = 300 with a 20-pixel cap scales a 10-pixel line bitmap by 28, and it is then
		// shifted so its vertical centre lies on the start point.
		matrix.postTranslate(pf.posX, pf.posY - lineBmp.getHeight() / 2.0f);
		
		//绘制缩放后的线段、末端半圆和箭头
		canvas.drawBitmap(lineBmp, matrix, paint);
		// The cap begins at len - cap width, meeting the end of the stretched strip; the arrow is
		// drawn at the start point, centred vertically.
		canvas.drawBitmap(endBmp, pf.posX + len - endBmp.getWidth(), pf.posY - lineBmp.getHeight() / 2.0f, paint);
		canvas.drawBitmap(arrowBmp, pf.posX, pf.posY - arrowBmp.getHeight() / 2.0f, paint);
		
		// 将画布还原
	    canvas.rotate(-angle, pf.posX, pf.posY);
    }
    
    public static boolean isInCircle(float myX, float myY, float r, float outX, float outY) {
    	// Strict comparison, so a touch exactly radius away misses.
    	return Math.sqrt((myX-outX) * (myX - outX) + (myY-outY) * (myY - outY)) < r;
    }
    
    private ScreenPoint findPointAt(float x, float y) {
    	for(int i = 0; i < points.length; i++){
    		for(int j = 0; j < points[i].length; j++){
    			ScreenPoint p = points[i][j];
    			// Touch coordinates are truncated to int before the test; the first dot found in
    			// row-major order wins, and null means the touch lies between dots.
    			if (isInCircle(p.posX, p.posY, radius, (int)x, (int)y)) {
    				return p;
    			}
    		}
    	}
    	return null;
    }
    
    private void addPoint(ScreenPoint np) {
    	if (selected.size() > 0) {
    		ScreenPoint pp = (ScreenPoint)selected.get(selected.size() - 1);
    		// Column is index % 3 and row is index / 3; when both differences are even the
    		// midpoint is a grid point. From 0 to 8 the differences are 2 and 2, giving middle (1,
    		// 1) = index 4; from 0 to 2 they are 2 and 0, giving index 1; from 0 to 5 the row
    		// difference is 1, so nothing is added.
    		int dx = pp.offsetY % 3, dy = pp.offsetY / 3;
    		int ndx = np.offsetY % 3, ndy = np.offsetY / 3;
    		if ((ndx - dx) % 2 == 0 && (ndy - dy) % 2 == 0) {
    			int dx2 = dx + (ndx - dx) / 2;
    			int dy2 = dy + (ndy - dy) / 2;
    			ScreenPoint mp = points[dy2][dx2];
    			// A middle point already in the stroke is skipped, so jumping over a used dot does
    			// not repeat it.
    			if (!selected.contains(mp)) {
    				mp.offsetX = ScreenPoint.MODE_FIRST;
    				selected.add(mp);
    				Log.d("VeldaVioTag/GridPasswordView", "add middle point " + mp.offsetY);
    			}
    		}
    	}
		// np is appended without a contains check; onTouchEvent only calls this for points whose
		// pointStatus is 0.
		selected.add(np);
		Log.d("VeldaVioTag/GridPasswordView", "add point " + np.offsetY);
    }
    
    private void initHandler() {
    	this.handler = new DelayHandler(this);
    }
    
    /**
     * 计算A到B的角度（以3点钟方向为0度，顺时针）
     * @param pA 起点
     * @param pB 终点
     * @return 角度
     */
    public float angleBetween(ScreenPoint pA, ScreenPoint pB) {
        float aX = pA.posX;
        float aY = pA.posY;
        float bX = pB.posX;
        float bY = pB.posY;
    	
        float rt = 0;
        
        // Screen y grows downward, so counting up from 0 at 3 o'clock moves clockwise. From
        // A(0,0): B(100,100) gives 45, B(-100,100) gives 90 + 45 = 135, B(-100,-100) gives 270 -
        // 45 = 225, B(100,-100) gives 360 - 45 = 315; equal points give 0.
        if (bX == aX) {
            if (bY > aY) {
                rt = 90;
            } else if (bY < aY) {
                rt = 270;
            }
        } else if (bY == aY) {
            if (bX > aX) {
                rt = 0;
            } else if (bX < aX) {
                rt = 180;
            }
        } else if (bX > aX) {
            if (bY > aY) {
                rt = 0 + computeAngle(Math.abs(bY - aY), Math.abs(bX - aX));
            } else if (bY < aY) {
                rt = 360 - computeAngle(Math.abs(bY - aY), Math.abs(bX - aX));
            }
        } else if (bX < aX) {
            if (bY > aY) {
                rt = 90 + computeAngle(Math.abs(bX - aX), Math.abs(bY - aY));
            } else if (bY < aY) {
                rt = 270 - computeAngle(Math.abs(bX - aX), Math.abs(bY - aY));
            }
        }
        return rt;
    }
    
    /**
     * 将图案状态设置为错误
     */
    public void markError() {
    	// Only the point state changes here; the new colours appear on the next draw.
    	for (Object p : selected) {
    		((ScreenPoint)p).offsetX = ScreenPoint.MODE_SECOND;
    	}
    }
    
    /**
     * 延迟重置输入状态
     * @param delay     延迟时间，单位毫秒
     */
    public void resetAfterDelay(long delay) {
    	// 消息1：重置
    	handler.removeMessages(1);
    	// Removing message 1 first means a repeated call replaces the scheduled message instead of
    	// adding another; a delay of 0 or less queues it without waiting.
    	if (delay > 0) {
    		handler.sendEmptyMessageDelayed(1, delay);
    	}else{
    		handler.sendEmptyMessage(1);
    	}
    }
    
    /**
     * 允许重新输入
     */
    public void enableInput() {
    	inputEnabled = true;
    }
    
	@Override
	public void onDraw(Canvas canvas) {
		
		// Bitmaps and points are built lazily here because getWidth and getHeight only hold real
		// sizes after layout.
		if (!ready) {
			initLayout();
		}

		drawPoints(canvas);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Only an actual change of size or position forces a rebuild.
		if (changed) {
			ready = false;
		}		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false leaves the event unconsumed while input is disabled.
		if (!inputEnabled) {
			return false;
		}
		
		ScreenPoint p = null;
		boolean fin = false;
		drawToTouch = false;
		float x = event.getX();
		float y = event.getY();
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:   //首按
			// A new press cancels any pending message 1 and clears the previous stroke before
			// looking for a dot.
			handler.removeMessages(1);
			
			reset();
			
			p = findPointAt(x, y);
			// A press between dots does not start a stroke, so the moves that follow are ignored
			// until the next press.
			if (p != null) {
				touching = true;
			}
			break;
			
		case MotionEvent.ACTION_MOVE:   //移动
			if (touching) {
				p = findPointAt(x, y);
				// With the finger between dots only the trailing line is updated.
				if (p == null) {
					drawToTouch = true;
					touchX = x;
					touchY = y;
				}
			}
			break;
			
		case MotionEvent.ACTION_UP:     //末按
			touching = false;
			// Lifting ends the stroke but leaves the selection drawn until reset runs.
			fin = true;
			break;
			
		case MotionEvent.ACTION_CANCEL: //取消
			// Cancel stops the stroke without reporting a result.
			touching = false;
			break;
		}
		
		// Runs for a press on a dot and for moves over a dot; status 1 (the end point) needs no
		// action.
		if (!fin && touching && p != null) {	//中间的move或down事件
			int ps = pointStatus(p);
			
			if (ps == 2) {		//已选中但不是末点
				drawToTouch = true;
				touchX = x;
				touchY = y;
				
			}else if (ps == 0) {	//新经过的点
				p.offsetX = ScreenPoint.MODE_FIRST;
				this.addPoint(p);
			}
		}
		
		if (fin) {	//抬起手指时触发
			// Reported even for an empty stroke, as "".
			String ret = getPassword();
			Log.d("VeldaVioTag/GridPasswordView", "input with ret=" + ret);
			if (listener != null) {
				listener.onPasswordComplete(ret);
			}
		}
		
		// postInvalidate schedules a redraw and may be called from any thread.
		postInvalidate();
		
		return true;
	}

}
