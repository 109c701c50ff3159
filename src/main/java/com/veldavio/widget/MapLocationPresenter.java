/*
 * Drives a map-picking screen whose activity must also implement MapHost, since each map operation
 * casts the activity and delegates to it. initialize gets the LocationHelper, builds the action
 * bar and a three-item footer, then restores or acquires a starting location. lat and lon are kept
 * in WGS-84 and converted to GCJ-02 before drawing. MapConfirmListener converts a confirmed map
 * point back and sets marked, and returnResult hands lat and lon to the caller only after such a
 * confirmation.
 */
package com.veldavio.widget;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.veldavio.R;
import com.veldavio.data.GeoUtil;
import com.veldavio.icons.CoordinateTransform;
import com.veldavio.icons.LocationCallback;
import com.veldavio.icons.LocationHelper;
import com.veldavio.icons.LocationResult;
import com.veldavio.widget.dialog.AlertDialogBuilder;

/**
 * 地图选取界面控制器
 */
public
class MapLocationPresenter implements LocationCallback, BackPressListener,
		OnFooterItemClickListener {
	/**
	 * Must implement MapHost; every map call casts it.
	 */
	final Activity activity;

	private LocationHelper locator;

	/**
	 * Held in WGS-84; starts from the intent extras and is replaced only when a map point is
	 * confirmed.
	 */
	double lon;
	double lat;

	private FooterBarView footer;

	/**
	 * Set only by MapConfirmListener, and gates returnResult.
	 */
	boolean marked = false;
	/**
	 * Mirrors the host's satellite mode: read from the host in restoreState, flipped by
	 * toggleSatellite.
	 */
	private boolean satelliteOn = false;

	public MapLocationPresenter(final Activity activity) {
		this.activity = activity;
	}

	/**
	 * Needs locator and footer already set, which is why initialize calls it last.
	 */
	private void restoreState(final Bundle saved) {
		final MapHost host = (MapHost)activity;
		// 复原主机信息
		host.onRestore(saved);

		LocationResult lastLocation = null;
		final Intent intent = this.activity.getIntent();
		// 182.0 is used when an extra is absent.
		lat = intent.getDoubleExtra("lat", 182.0);
		lon = intent.getDoubleExtra("lon", 182.0);
		if (!GeoUtil.isValidCoordinate(this.lat)) {
			lastLocation = this.locator.getCachedLocation();
			if (lastLocation == null) {
				lastLocation = this.locator.getLastKnownLocation();
			}

			requestLocation();
		}

		double[] gcj;
		// This branch is reached only without valid extras: the last fix is marked without moveTo,
		// and lat, lon and marked stay unchanged.
		if (lastLocation != null) {
			// 标记上次的位置
			gcj = CoordinateTransform.toGcj02(lastLocation.longitude, lastLocation.latitude);
		} else if (GeoUtil.isValidCoordinate(this.lat)) {
			// With valid extras the map moves to the point, and the point is then marked.
			gcj = CoordinateTransform.toGcj02(this.lon, this.lat);
			// 从已保存位置启动
			host.moveTo(gcj[0], gcj[1]);
		} else {
			// 默认，无任何坐标值
			gcj = null;
		}

		if (gcj != null) {
			// 标记坐标
			host.markLocation(gcj[0], gcj[1]);
		}

		// Read after onRestore so the label matches a restored satellite setting.
		this.satelliteOn = host.isSatellite();
		// 更新“卫星”文本
		updateSatelliteLabel();
	}

	/**
	 * 设置标题条
	 */
	private void setupActionBar() {
		final ActionBarView actionbar = (ActionBarView)this.activity.findViewById(R.id.actionbar);
		actionbar.setTitle(this.activity.getText(R.string.mapview_title));
		// Passes this as the back listener, so onBack runs the activity's back handling.
		actionbar.setBackButton(true, this);
	}

	/**
	 * 设置底部菜单条
	 */
	private void setupFooter() {
		// Item indexes 0, 1 and 2 must match onFooterItemClick, and updateSatelliteLabel rewrites
		// index 0.
		final FooterBarView bar = (FooterBarView)this.activity.findViewById(R.id.footer);
		final Resources resources = this.activity.getResources();
		bar.addItem(0, this.activity.getText(R.string.loc_map_menu_satellite_on),
				resources.getDrawable(R.drawable.map_satellite_icon));
		bar.addItem(1, this.activity.getText(R.string.loc_map_menu_center_me),
				resources.getDrawable(R.drawable.map_mylocation_icon));
		bar.addItem(2, this.activity.getText(R.string.loc_map_menu_center_exp),
				resources.getDrawable(R.drawable.map_marked_location_icon));
		bar.buildItems();
		bar.setOnFooterItemClick(this);
		bar.setSelectedMode(false);

		final ColorStateList colors = resources.getColorStateList(R.color.tag_text_color);
		for (int i = 0; i < 3; ++i) {
			bar.setItemTextColor(i, colors);
		}

		// Stored last; updateSatelliteLabel needs it, so this must run before restoreState.
		this.footer = bar;
	}

	/**
	 * Marks the stored point after conversion to GCJ-02; without a valid lat it only shows a
	 * toast.
	 */
	private void centerOnMarked() {
		if (GeoUtil.isValidCoordinate(this.lat)) {
			final double[] gcj = CoordinateTransform.toGcj02(this.lon, this.lat);
			final MapHost host = (MapHost)activity;
			host.markLocation(gcj[0], gcj[1]);
		} else {
			final Toast tipToast = Toast.makeText(this.activity, this.activity
					.getText(R.string.err_marked_loc_not_exist).toString(), Toast.LENGTH_SHORT);
			tipToast.show();
		}
	}

	/**
	 * 卫星试图开关
	 */
	private void toggleSatellite() {
		this.satelliteOn = !this.satelliteOn;

		final MapHost host = (MapHost)activity;
		host.setSatellite(this.satelliteOn);

		// 更新“卫星”文本
		updateSatelliteLabel();
	}

	/**
	 * 更新菜单“卫星”项的文本
	 */
	private void updateSatelliteLabel() {
		// The label offers the opposite action: while satellite is on, item 0 shows the "off"
		// string.
		final int res = this.satelliteOn ? R.string.loc_map_menu_satellite_off
				: R.string.loc_map_menu_satellite_on;
		this.footer.setItemText(0, this.activity.getText(res));
	}

	/**
	 * 请求获取位置信息
	 */
	private void requestLocation() {
		// A false return means no request started, so failure is reported at once.
		if (!this.locator.requestLocation(this)) {
			// 定位请求失败
			final Toast toast = Toast.makeText(this.activity,
					this.activity.getText(R.string.err_get_location_failed), Toast.LENGTH_LONG);
			toast.show();
		}
	}

	@Override
	public void onBack() {
		this.activity.onBackPressed();
	}

	/**
	 * 初始化界面
	 * 
	 * @param saved 已保存实例状态
	 */
	public void initialize(final Bundle saved) {
		// locator must exist before restoreState, which may read cached locations and request a
		// new one.
		this.locator = LocationHelper.getInstance(activity);

		setupActionBar();
		setupFooter();

		restoreState(saved);

		final Toast tipToast = Toast.makeText(this.activity, this.activity
				.getText(R.string.loc_map_enter_hint).toString(), Toast.LENGTH_LONG);
		tipToast.show();
	}

	/**
	 * 弹出对话框，确认是否将该位置设置为目标位置
	 * 
	 * @param x 经度
	 * @param y 纬度
	 */
	public void confirmSetLocation(final double x, final double y) {
		final AlertDialogBuilder builder = new AlertDialogBuilder(this.activity);
		builder.setTitle(R.string.confirm_set_loc_title);
		builder.setNegativeButton(null);
		// x and y go unchanged to MapConfirmListener, which moves the marker there and stores
		// their toWgs84 conversion.
		builder.setPositiveButton(new MapConfirmListener(this, x, y));
		builder.setMessage(R.string.confirm_set_loc_msg);

		builder.create().show();
	}

	@Override
	public void onFooterItemClick(final View clickItem, final int itemIndex) {
		// Indexes match setupFooter; any other index is ignored.
		switch (itemIndex) {
			case 0: // 切换显示卫星试图
				toggleSatellite();
				break;
			case 1: // 中心定位到我的位置
				requestLocation();
				break;
			case 2: // 中心定位到记录的位置
				centerOnMarked();
				break;
		}
	}

	@Override
	public void onLocationResult(final LocationResult result) {
		// A fix is only drawn; lat, lon and marked stay unchanged, so returnResult does not report
		// it.
		if (result.status == LocationResult.STATUS_OK) {
			final double[] gcj = CoordinateTransform.toGcj02(result.longitude, result.latitude);
			final MapHost host = (MapHost)activity;
			host.markLocation(gcj[0], gcj[1]);
		} else {
			Toast.makeText(this.activity,
					this.activity.getText(R.string.err_get_location_failed), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 返回Activity结果，如果操作成功
	 */
	public void returnResult() {
		// Without a confirmed point nothing is set here.
		if (this.marked) {
			final Intent returnIntent = new Intent();
			returnIntent.putExtra("lat", this.lat);
			returnIntent.putExtra("lon", this.lon);
			this.activity.setResult(Activity.RESULT_OK, returnIntent);
		}
	}
}
