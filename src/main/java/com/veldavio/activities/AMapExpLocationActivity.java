/*
 * Shows a map where a long press picks a location, and passes that choice to a
 * MapLocationPresenter that onCreate builds with this activity as its host and the saved state.
 * The overridden host methods create the map view (onRestore), place the location marker, move the
 * camera and switch between satellite and normal tiles. mapView is assigned only in onRestore, so
 * that must run before onResume and the other lifecycle methods, which use it without a null
 * check. Each map operation does nothing when the map view gives no map.
 */
package com.veldavio.activities;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMap.OnMapLongClickListener;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.veldavio.R;
import com.veldavio.widget.MapHost;
import com.veldavio.widget.MapLocationPresenter;

public class AMapExpLocationActivity extends BaseActivity implements OnMapLongClickListener, MapHost {
    private MapView mapView;
    /**
     * Only moveTo adds this marker, on its first call, and later calls move it, so the map holds
     * at most one location marker.
     */
    private Marker locationMarker = null;
    private MapLocationPresenter mapHelper;
    /**
     * True until markLocation first runs and never set back, so only the first fix of an activity
     * instance resets zoom and bearing.
     */
    private boolean firstFix = true;

    @Override
    public void moveTo(double lon, double lat) {
        AMap aMap = mapView.getMap();
        if (aMap != null) {
            // Parameters arrive longitude first, while LatLng takes latitude first, hence the
            // swapped order.
            LatLng latlon = new LatLng(lat, lon);
            if (locationMarker == null) {
                locationMarker = aMap.addMarker(new MarkerOptions().position(latlon)
                        .icon(BitmapDescriptorFactory
                                .fromResource(R.drawable.ic_location_marker)));
            } else {
                // Reusing the marker avoids stacking a new one per update; invalidate asks the map
                // to redraw at the new position.
                locationMarker.setPosition(latlon);
                aMap.invalidate();
            }
        }
    }

    @Override
    public void onRestore(Bundle bundle) {
        mapView = (MapView) findViewById(R.id.mapView);
        // The map view gets the saved state before its map is fetched; its other lifecycle calls
        // follow in the methods below.
        mapView.onCreate(bundle);
        AMap aMap = mapView.getMap();
        if (aMap == null) {
            Log.e("VeldaVioTag/AMapExpLocationActivity", "amap is null");
        } else {
            aMap.setOnMapLongClickListener(this);
        }
    }

    @Override
    public void setSatellite(boolean setSatellite) {
        AMap aMap = mapView.getMap();
        if (aMap != null) {
            aMap.setMapType(setSatellite ? AMap.MAP_TYPE_SATELLITE : AMap.MAP_TYPE_NORMAL);
        }
    }

    @Override
    public boolean isSatellite() {
        AMap aMap = mapView.getMap();
        return aMap != null && aMap.getMapType() == AMap.MAP_TYPE_SATELLITE;
    }

    @Override
    public void markLocation(double lon, double lat) {
        AMap aMap = mapView.getMap();
        if (aMap != null) {
            LatLng latLng = new LatLng(lat, lon);
            CameraUpdate update;
            // The first fix jumps to zoom 16 with bearing 0 around the point; later fixes only
            // pan, keeping whatever zoom and rotation the user chose.
            if (firstFix) {
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(latLng).zoom(16).bearing(0).build();
                update = CameraUpdateFactory.newCameraPosition(cameraPosition);
                firstFix = false;
            } else {
                update = CameraUpdateFactory.changeLatLng(latLng);
            }
            aMap.moveCamera(update);
        }
    }

    @Override
    public void onBackPressed() {
        // The presenter's result must be set before super finishes the activity, because a result
        // set after finishing no longer reaches the caller.
        mapHelper.returnResult();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.location_exp_map_amap);
        // Cancelled stays the result unless setResult is called again before the activity
        // finishes.
        setResult(Activity.RESULT_CANCELED);
        mapHelper = new MapLocationPresenter(this);
        mapHelper.initialize(bundle);
    }

    // The map view follows the activity's lifecycle, so it can release what it holds.
    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onMapLongClick(LatLng coordinate) {
        // The long-pressed point goes to the presenter longitude first, the same order moveTo and
        // markLocation take.
        mapHelper.confirmSetLocation(coordinate.longitude, coordinate.latitude);
    }
}
