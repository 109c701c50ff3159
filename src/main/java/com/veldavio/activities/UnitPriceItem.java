package com.veldavio.activities;

public class UnitPriceItem implements Comparable {
    long time;
    int unitIndex;
    String note;
    double price;
    double unitPrice;
    double ratio;
    int percentOff;
    public double longitude;
    public double latitude;
    public String locationName;
    
    public UnitPriceItem(long time, double price, int unitIndex, String note,
    		double longitude, double latitude, String locationName) {
        this.set(time, price, unitIndex, note, longitude, latitude, locationName);
    }

    /**
     * Orders by ratio ascending; NaN ratios compare as equal.
     */
    public int compareRatio(UnitPriceItem item) {
    	return item.ratio > ratio ? -1 : (item.ratio < ratio ? 1 : 0);
    }

    public void set(long time, double price, int unitIndex, String note,
    		double longitude,
    		double latitude,
    		String locationName) {
        this.time = time;
        this.price = price;
        this.unitIndex = unitIndex;
        this.note = note;
        this.longitude = longitude;
        this.latitude = latitude;
        this.locationName = locationName;
        unitPrice = this.time;
        unitPrice /= 100 * this.price;
    }

	/**
	 * Casts the argument, so a non-UnitPriceItem throws ClassCastException.
	 */
	@Override
	public int compareTo(Object another) {
		return compareRatio((UnitPriceItem) another);
	}
}
