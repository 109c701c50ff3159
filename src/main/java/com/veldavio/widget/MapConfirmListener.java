package com.veldavio.widget;

import com.veldavio.icons.CoordinateTransform;
import com.veldavio.widget.dialog.ChoiceDialog;
import com.veldavio.widget.dialog.DialogListener;

class MapConfirmListener implements DialogListener {
    final MapLocationPresenter owner;

    private final double lat;
    private final double lon;

    /**
     * The presenter passes (x, y), so this.lat holds x and this.lon holds y, in the order moveTo
     * and toWgs84 take them here.
     */
    MapConfirmListener(final MapLocationPresenter owner, final double lat, final double lon) {
        this.owner = owner;
        this.lat = lat;
        this.lon = lon;
    }

    @Override
    public void onItemSelected(final ChoiceDialog dialog, final int which) {
        dialog.dismiss();
        final MapHost host = (MapHost)this.owner.activity;
        host.moveTo(this.lat, this.lon);
        // wgs[0] is the longitude and wgs[1] the latitude, matching how lon and lat are stored.
        final double[] wgs = CoordinateTransform.toWgs84(this.lat, this.lon);
        this.owner.lon = wgs[0];
        this.owner.lat = wgs[1];
        this.owner.marked = true;
    }
}
