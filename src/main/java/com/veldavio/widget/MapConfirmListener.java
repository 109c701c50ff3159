package com.veldavio.widget;

import com.veldavio.icons.CoordinateTransform;
import com.veldavio.widget.dialog.ChoiceDialog;
import com.veldavio.widget.dialog.DialogListener;

class MapConfirmListener implements DialogListener {
    final MapLocationPresenter owner;

    private final double lon;
    private final double lat;

    /**
     * The presenter passes (x, y), so this.lon holds x and this.lat holds y, in the order moveTo
     * and toWgs84 take them.
     */
    MapConfirmListener(final MapLocationPresenter owner, final double lon, final double lat) {
        this.owner = owner;
        this.lon = lon;
        this.lat = lat;
    }

    @Override
    public void onItemSelected(final ChoiceDialog dialog, final int which) {
        dialog.dismiss();
        final MapHost host = (MapHost)this.owner.activity;
        host.moveTo(this.lon, this.lat);
        // wgs[0] is the longitude and wgs[1] the latitude.
        final double[] wgs = CoordinateTransform.toWgs84(this.lon, this.lat);
        this.owner.lon = wgs[0];
        this.owner.lat = wgs[1];
        this.owner.marked = true;
    }
}
