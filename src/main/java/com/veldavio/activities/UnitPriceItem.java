/*
 * Holds one price record for comparison: price, quantity, unit index, note and location, plus a
 * unitPrice derived from them. The ratio and percentOff fields are not computed in this class.
 * Items sort by ratio in ascending order.
 */
package com.veldavio.activities;

public class UnitPriceItem implements Comparable {
    long price;
    int unitIndex;
    String note;
    double quantity;
    double unitPrice;
    double ratio;
    int percentOff;
    public double latitude;
    public double longitude;
    public String locationName;
    
    public UnitPriceItem(long price, double quantity, int unitIndex, String note,
    		double latitude, double longitude, String locationName) {
        this.set(price, quantity, unitIndex, note, latitude, longitude, locationName);
    }

    public int compareRatio(UnitPriceItem item) {
    	// Returns -1 when this item's ratio is smaller, so sorting puts the lowest ratio first.
    	return item.ratio > ratio ? -1 : (item.ratio < ratio ? 1 : 0);
    }

    public void set(long price, double quantity, int unitIndex, String note,
    		double latitude,
    		double longitude,
    		String locationName) {
        this.price = price;
        this.quantity = quantity;
        this.unitIndex = unitIndex;
        this.note = note;
        this.latitude = latitude;
        this.longitude = longitude;
        this.locationName = locationName;
        // unitPrice is price / (100 * quantity); for example, 250 and 2 give 1.25. A quantity of 0
        // gives Infinity, or NaN when the price is also 0.
        unitPrice = this.price;
        unitPrice /= 100 * this.quantity;
    }

	@Override
	public int compareTo(Object another) {
		return compareRatio((UnitPriceItem) another);
	}
}
