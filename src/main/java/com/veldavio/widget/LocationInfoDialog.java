/*
 * Shows an editable location dialog and records the outcome in result, lat, lon and address, which
 * the caller reads after dismissal. show builds the view, and button clicks route through onClick.
 * The current-position button asks LocationHelper for a fix, which arrives in onLocationResult.
 * The map buttons ask the host to start a picker activity, and the address button runs
 * NearbyAddressTask on a worker thread; that task stores nearbyResults and posts
 * MSG_NEARBY_ADDRESS to the WeakHandler, which calls applyNearbyResults to offer candidates.
 * Dialog buttons set result in onItemSelected, and dismissal is forwarded to the listener given to
 * setListener.
 */
package com.veldavio.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.veldavio.R;
import com.veldavio.activities.AMapExpLocationActivity;
import com.veldavio.activities.MapExpLocationActivity;
import com.veldavio.data.GeoUtil;
import com.veldavio.data.VeldaVioUtils;
import com.veldavio.icons.LocationCallback;
import com.veldavio.icons.LocationHelper;
import com.veldavio.icons.LocationResult;
import com.veldavio.widget.dialog.AlertDialogBuilder;
import com.veldavio.widget.dialog.ChoiceDialog;
import com.veldavio.widget.dialog.CustomDialog;
import com.veldavio.widget.dialog.DialogDismissListener;
import com.veldavio.widget.dialog.DialogListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 位置信息显示框
 */
public
class LocationInfoDialog implements View.OnClickListener, LocationCallback, DialogListener,
		DialogDismissListener {
	private static final String TAG = "VeldaVioTag/LocationInfoDialog";
	/**
	 * 附近地址搜索完成
	 */
	static final int MSG_NEARBY_ADDRESS = 1;

	private final ActivityHost host;
	private final Context context;

	/**
	 * Enabled only once a coordinate is shown, because the nearby search needs lat and lon.
	 */
	private View addrButton;
	EditText addressEdit;
	private TextView latLonText;

	private LocationHelper locationService;
	/**
	 * Written by the worker thread in NearbyAddressTask and read in applyNearbyResults; null or
	 * empty means nothing was found.
	 */
	List nearbyResults;
	/**
	 * Created in buildView; holds the entries last offered by showCandidates, which
	 * AddressChoiceListener indexes into.
	 */
	List candidates;

	/**
	 * Stays CANCEL unless a dialog button changes it; LocationButtonDismissListener reads it after
	 * dismissal.
	 */
	public LocationDialogResult result = LocationDialogResult.CANCEL;
	/**
	 * lat and lon both start at 182.0, and every validity check in this class tests lat alone
	 * through GeoUtil.isValidCoordinate.
	 */
	public double lat = 182.0;
	public double lon = 182.0;
	public String address = "";

	/**
	 * Non-null only while a nearby search is running, so searchNearby, applyNearbyResults and the
	 * cancel listener use it as the in-progress flag.
	 */
	ProgressDialog progressDialog = null;

	private CustomDialog dialog = null;
	/**
	 * Runs messages on the thread that constructed this dialog and holds the dialog only through a
	 * weak reference.
	 */
	Handler handler = new WeakHandler(this);
	private DialogDismissListener externalListener;

	public LocationInfoDialog(final ActivityHost host) {
		this.host = host;
		this.context = host.getContext();
	}

	/**
	 * Any button id other than btn_show_gmap opens the AMap picker.
	 */
	private void openMap(final int buttonId) {
		final Intent intent = new Intent();
		// Coordinates go into the extras only when lat is valid; otherwise the picker gets no
		// extras.
		if (GeoUtil.isValidCoordinate(this.lat)) {
			intent.putExtra("lat", this.lat);
			intent.putExtra("lon", this.lon);
		}

		if (buttonId == R.id.btn_show_gmap) {
			intent.setClass(this.context, MapExpLocationActivity.class);
		} else {
			intent.setClass(this.context, AMapExpLocationActivity.class);
		}

		this.host.startActivityForResult(intent, 65280);
	}

	/**
	 * Copies pois into candidates so the list picker's indexes refer to candidates alone.
	 */
	private void showCandidates(final List pois) {
		candidates.clear();
		for (CharSequence poi : (List<CharSequence>)pois) {
			candidates.add(poi);
		}

		CharSequence[] items = new CharSequence[candidates.size()];
		candidates.toArray(items);
		// Clearing the source empties nearbyResults, because applyNearbyResults passes that list
		// here.
		pois.clear();

		final AlertDialogBuilder builder = new AlertDialogBuilder(this.context);
		builder.setItems(items, new AddressChoiceListener(this));
		builder.setNegativeButton(null);
		builder.setTitle(R.string.select_address);
		builder.create().show();
	}

	/**
	 * Formats with the lat_lon_format resource without validating, then enables the nearby-address
	 * button.
	 */
	private void showLatLon(final double lat, final double lon) {
		String s = String.format(this.context.getString(R.string.lat_lon_format), lat, lon);
		this.latLonText.setText(s);
		addrButton.setEnabled(true);
	}

	/**
	 * Stores a cancelable spinner in progressDialog, which marks a search as running; the caller
	 * attaches the cancel listener.
	 */
	private void showProgress(final int progressStringId) {
		progressDialog = new ProgressDialog(this.context, R.style.VeldaVioStyle_Dialog_Picker);
		progressDialog.setMessage(this.context.getText(progressStringId));
		progressDialog.setCancelable(true);
		progressDialog.show();
	}

	/**
	 * Creates addressEdit, latLonText, addrButton and candidates, so show must run before
	 * setLocation, onLocationResult or onItemSelected touch them. When
	 * VeldaVioUtils.isMapsApiAvailable is false, the Google map button is hidden.
	 */
	private View buildView() {
		ScrollView view = (ScrollView)LayoutInflater.from(this.context)
				.inflate(R.layout.location_info_dlg, null);
		locationService = LocationHelper.getInstance(this.context);

		addrButton = view.findViewById(R.id.btn_get_addr);
		addressEdit = (EditText)view.findViewById(R.id.edt_address);
		latLonText = (TextView)view.findViewById(R.id.tv_lat_lon);
		// The saved address is shown only when lat is valid; otherwise the nearby button starts
		// disabled.
		if (GeoUtil.isValidCoordinate(this.lat)) {
			showLatLon(this.lat, this.lon);
			addressEdit.setText(this.address);
		} else {
			addrButton.setEnabled(false);
		}

		addrButton.setOnClickListener(this);

		if (VeldaVioUtils.isMapsApiAvailable()) {
			view.findViewById(R.id.btn_show_gmap).setOnClickListener(this);
		} else {
			view.findViewById(R.id.btn_show_gmap).setVisibility(View.GONE);
		}

		view.findViewById(R.id.btn_show_amap).setOnClickListener(this);

		view.findViewById(R.id.btn_my_location).setOnClickListener(this);

		candidates = new ArrayList();

		return view;
	}

	/**
	 * 开始搜索附近的地址
	 * 
	 * @param latitude 纬度
	 * @param longitude 经度
	 */
	private void searchNearby(final double latitude, final double longitude) {
		// A second tap while a search runs starts no second thread.
		if (progressDialog == null) {
			showProgress(R.string.searching_nearby_addr);
			// Cancelling nulls progressDialog, so applyNearbyResults later ignores that search's
			// results.
			progressDialog.setOnCancelListener(new LocationInfoCancelListener(this));
			new Thread(new NearbyAddressTask(this, latitude, longitude)).start();
		}
	}

	/**
	 * 通过高德地图获取附近的兴趣点名称
	 * 
	 * @param latitude 纬度
	 * @param longitude 经度
	 * @return 名称列表，获取失败时为 null
	 */
	final List searchPoiAmap(final double latitude, final double longitude) {
		// Called from NearbyAddressTask on a worker thread, not the UI thread.
		final GeocodeSearch geocodeSearch = new GeocodeSearch(this.context);
		final LatLonPoint point = new LatLonPoint(latitude, longitude);
		// Uses a radius of 2000 with coordinate type "gps"; the result holds each POI title in the
		// order returned.
		final RegeocodeQuery query = new RegeocodeQuery(point, 2000, "gps");

		RegeocodeAddress address = null;
		try {
			address = geocodeSearch.getFromLocation(query);
		} catch (AMapException e) {
			// The exception is only logged, so a failure looks like no result and the caller falls
			// back to the framework geocoder.
			Log.e(TAG, "getPOIsFromAMAP failed, error=" + e.getErrorMessage());
		}

		if (address != null) {
			final List pois = address.getPois();
			if (pois != null && pois.size() > 0) {
				List result = new ArrayList();
				for (final Object obj : pois) {
					final PoiItem item = (PoiItem)obj;
					result.add(item.getTitle());
				}

				return result;
			}
		}

		return null;
	}

	private void requestLocation() {
		// A false return means no request was started, so failure is reported at once.
		if (!this.locationService.requestLocation(this)) {
			Toast.makeText(this.context, this.context.getText(R.string.err_get_location_failed), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 通过位置框架提供的GEO服务获取附近的地址
	 * 
	 * @param latitude 纬度
	 * @param longitude 经度
	 * @return 地址列表，获取失败时为 null
	 */
	final List searchFrameworkGeocoder(final double latitude, final double longitude) {
		// Asks for at most five addresses.
		final int MAX_POI_COUNT = 5;
		List addrs;

		final Geocoder geocoder = new Geocoder(this.context, Locale.getDefault());

		try {
			addrs = geocoder.getFromLocation(latitude, longitude, MAX_POI_COUNT);
		} catch (IOException ex) {
			// An IOException is treated as no result.
			addrs = null;
			Log.d(TAG, "getPOIsFromFramework failed");
		}

		if (addrs != null && addrs.size() > 0) {
			final List result = new ArrayList();
			for (final Address addr : (List<Address>)addrs) {
				final StringBuilder buffer = new StringBuilder();
				// Joins address lines from index 0 through getMaxAddressLineIndex with ", ": lines
				// "A" and "B" give "A, B", and a maximum index of -1 gives an empty string.
				for (int i = 0; i <= addr.getMaxAddressLineIndex(); ++i) {
					if (i != 0) {
						buffer.append(", ");
					}

					buffer.append(addr.getAddressLine(i));
				}

				result.add(buffer.toString());
			}

			return result;
		}

		return null;
	}

	/**
	 * 显示搜索结果
	 */
	final void applyNearbyResults() {
		// A null progressDialog means the search was cancelled, so the results are ignored.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
			if (this.nearbyResults != null && this.nearbyResults.size() > 0) {
				showCandidates(this.nearbyResults);
			} else {
				Toast.makeText(this.context, this.context.getText(R.string.err_get_nearby_addr_failed)
						.toString(), Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * 显示位置框
	 */
	public void show() {
		// Builds a fresh view on each call, so the view fields point at the newest dialog.
		final AlertDialogBuilder builder = new AlertDialogBuilder(this.context);
		builder.setView(buildView());
		builder.setTitle(R.string.location_dlg_title);
		builder.setNegativeButton(this);
		builder.setPositiveButton(R.string.g_btn_save, this);
		// Delete is offered only when a location is already set.
		if (GeoUtil.isValidCoordinate(this.lat)) {
			builder.setNeutralButton(R.string.g_btn_del, this);
		}

		builder.setOnDismissListener(this);
		this.dialog = builder.create();
		this.dialog.show();
	}

	/**
	 * 设置位置经纬度坐标
	 * 
	 * @param latitude 纬度
	 * @param longitude 经度
	 */
	public void setLocation(final double latitude, final double longitude) {
		// Needs the view from show, because showLatLon writes to latLonText and addrButton.
		this.lat = latitude;
		this.lon = longitude;
		showLatLon(this.lat, this.lon);
	}

	@Override
	public void onLocationResult(final LocationResult locationResult) {
		// A successful fix replaces lat and lon but leaves the address field as it was.
		if (locationResult.status == LocationResult.STATUS_OK) {
			this.lat = locationResult.latitude;
			this.lon = locationResult.longitude;
			showLatLon(this.lat, this.lon);
		} else {
			Toast.makeText(this.context, this.context.getText(R.string.err_get_location_failed), Toast.LENGTH_LONG)
					.show();
		}
	}

	@Override
	public void onDismiss(final ChoiceDialog dialog) {
		if (this.externalListener != null) {
			this.externalListener.onDismiss(dialog);
		}
	}

	@Override
	public void onItemSelected(final ChoiceDialog dialog, final int which) {
		// Only the positive button calls dismiss here, and only when lat is valid; otherwise a
		// toast appears and the dialog stays open. Negative and neutral only record result.
		switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				if (GeoUtil.isValidCoordinate(this.lat)) {
					// The address text is copied only on save, so edits are not kept on cancel or
					// delete.
					this.address = addressEdit.getText().toString();
					result = LocationDialogResult.SAVED;
					this.dialog.dismiss();
				} else {
					Toast.makeText(this.context,
							this.context.getText(R.string.err_set_valid_location).toString(), Toast.LENGTH_SHORT).show();
				}
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				result = LocationDialogResult.CANCEL;
				break;
			case DialogInterface.BUTTON_NEUTRAL:
				result = LocationDialogResult.DELETED;
				break;
			default:
				break;
		}
	}

	/**
	 * 设置外部监听器
	 * 
	 * @param listener 对话框关闭监听事件
	 */
	public void setListener(final DialogDismissListener listener) {
		this.externalListener = listener;
	}

	/**
	 * 关闭显示的对话框
	 */
	public void dismissDialog() {
		// The null check makes repeated calls do nothing after the first.
		if (this.dialog != null) {
			this.dialog.dismiss();
			this.dialog = null;
		}
	}

	@Override
	public void onClick(final View view) {
		switch (view.getId()) {
			case R.id.btn_get_addr:
				searchNearby(this.lat, this.lon);
				break;
			case R.id.btn_my_location:
				requestLocation();
				break;
			case R.id.btn_show_gmap:
			case R.id.btn_show_amap:
				openMap(view.getId());
				break;
			default:
				break;
		}
	}
}
