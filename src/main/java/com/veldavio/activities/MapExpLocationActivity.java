/*
 * Map screen that marks a location on a map and lets MapLocationPresenter drive it through the
 * MapHost methods. onCreate sets the layout, marks the result cancelled by default and hands the
 * saved state to the presenter. onRestore builds the map view, marker overlay and controller that
 * moveTo, markLocation and the satellite methods depend on. Back lets the presenter return its
 * result before the activity finishes.
 */
package com.veldavio.activities;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.veldavio.R;
import com.veldavio.icons.AnalyticsWrapper;
import com.veldavio.widget.MapHost;
import com.veldavio.widget.MapLocationPresenter;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class MapExpLocationActivity extends MapActivity implements MapHost
{
  MapView            mapView;
  
  private MapController    mapController;
  private LocationOverlay  locationOverlay;
  
  MapLocationPresenter locationHelper;
  
  @Override
  public void moveTo(double longitude, double latitude)
  {
    // GeoPoint takes latitude first, then longitude, in integer millionths of a degree: 31.2
    // degrees becomes 31200000, and the cast truncates any remaining fraction. This only replaces
    // the overlay's item; markLocation is what moves the view.
    GeoPoint point = new GeoPoint((int) (latitude * 1e6), (int) (longitude * 1e6));
    locationOverlay.setItem(new OverlayItem(point, null, null));
  }
  
  @Override
  public void onRestore(Bundle savedInstanceState)
  {
    mapView = (MapView) findViewById(R.id.mapView);
    mapView.setBuiltInZoomControls(true);
    
    Drawable marker = getResources().getDrawable(R.drawable.ic_location_marker);
    // These bounds put the marker's bottom centre on the point, so the tip of the image marks the
    // location.
    marker.setBounds(-marker.getIntrinsicWidth() / 2, -marker.getIntrinsicHeight(),
        marker.getIntrinsicWidth() / 2, 0);
    locationOverlay = new LocationOverlay(this, marker);
    List mapOverlays = mapView.getOverlays();
    mapOverlays.add(locationOverlay);
    mapController = mapView.getController();
    mapController.setZoom(18);
  }
  
  @Override
  public void setSatellite(boolean isSatellite)
  {
    mapView.setSatellite(isSatellite);
  }
  
  /**
   * @see com.veldavio.widget.MapHost#isSatellite()
   */
  @Override
  public boolean isSatellite()
  {
    return mapView.isSatellite();
  }
  
  /**
   * @param longitude degree
   * @param latitude degree
   * @see com.veldavio.widget.MapHost#markLocation(double, double)
   */
  @Override
  public void markLocation(double longitude, double latitude)
  {
    GeoPoint point = new GeoPoint((int) (latitude * 1e6), (int) (longitude * 1e6));
    mapController.animateTo(point);
    mapView.invalidate();
  }
  
  /**
   * @see com.google.android.maps.MapActivity#isRouteDisplayed()
   */
  @Override
  protected boolean isRouteDisplayed()
  {
    return false;
  }
  
  /**
   * @see android.app.Activity#onBackPressed()
   */
  @Override
  public void onBackPressed()
  {
    // Runs before super.onBackPressed finishes the activity, while a result can still be set.
    locationHelper.returnResult();
    super.onBackPressed();
  }
  
  /**
   * @see com.google.android.maps.MapActivity#onCreate(android.os.Bundle)
   */
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.location_exp_map);
    // Default result until something sets another one.
    setResult(RESULT_CANCELED);
    
    locationHelper = new MapLocationPresenter(this);
    locationHelper.initialize(savedInstanceState);
  }
  
  /**
   * @see com.google.android.maps.MapActivity#onPause()
   */
  @Override
  public void onPause()
  {
    super.onPause();
    
    AnalyticsWrapper.pageLeave(this);
    MobclickAgent.onPause(this);
  }
  
  /**
   * @see com.google.android.maps.MapActivity#onResume()
   */
  @Override
  public void onResume()
  {
    super.onResume();
    
    AnalyticsWrapper.pageEnter(this);
    MobclickAgent.onResume(this);
  }
}
