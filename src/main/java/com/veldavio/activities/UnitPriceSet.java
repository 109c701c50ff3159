package com.veldavio.activities;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the items compared under one unit type. Item ratios are prices per base unit, so items
 * entered in different units compare directly.
 */
public class UnitPriceSet {
    public UnitPriceSet(UnitType unitType) {
        this.unitType = unitType;
        this.latestUindex = 0;
        this.items = new ArrayList();
        // -1 means each item is shown in its own unit.
        this.uniformUindex = -1;
    }

    // Converts a price per base unit (g, ml or mm) into the price per unit at the given index.
    // EACH keeps the value; unknown indexes and types give 0.
    private double convert(double value, int index) {
        // These factors are the inverses of those in computeBasePrice. Change both together, or
        // formatted prices drift from what was entered.
        switch (unitType) {
        case LENGTH:
            switch (index) {
            case 0: return value;           // mm
            case 1: return value * 10;      // cm
            case 2: return value * 1000;    // m
            case 3: return value * 25.4;    // in
            case 4: return value * 304.8;   // ft
            case 5: return value * 914.4;   // yd
            default: return 0;
            }
        case WEIGHT:
            switch (index) {
            case 0: return value;           // g
            case 1: return value * 1000;    // kg
            case 2: return value * 28.3495; // oz
            case 3: return value * 453.592; // lb
            default: return 0;
            }
        case VOLUME:
            switch (index) {
            case 0: return value;               // ml
            case 1: return value * 10;          // cl
            case 2: return value * 1000;        // l
            case 3: return value * 29.5735;     // fl oz
            case 4: return value * 3785.411784; // gal
            default: return 0;
            }
        case EACH:
            return value;
        default: return 0;
        }
    }

    // Format displaying text for unit price
    public String formatItem(int position) {
        UnitPriceItem item = (UnitPriceItem)items.get(position);
        double p = item.unitPrice;
        int u = item.unitIndex;
        // Items already in the uniform unit keep their entered price. Example: ratio 0.002 per g
        // with uniformUindex 1 (kg) shows 2.00/kg.
        if (uniformUindex >= 0 && uniformUindex != item.unitIndex) {
            p = convert(item.ratio, uniformUindex);
            u = uniformUindex;
        }
        return String.format("%.2f/%s", p,
                ((String[]) UnitPriceCompareActivity.unitTypeNames.get(unitType))[u]);
    }

    // Calculate the price difference in percent compared with the first item
    public void computeSavings() {
        // An empty set has nothing to compare.
        if (items.size() <= 0) {
            return;
        }
        UnitPriceItem item = (UnitPriceItem)items.get(0);
        item.percentOff = 0;
        double baseRatio = item.ratio;
        for (int i = 1; i < items.size(); ++i) {
            item = (UnitPriceItem)items.get(i);
            double ratio = item.ratio;
            // Example: first item 0.50, this one 0.40 per base unit gives -20. A negative value
            // means cheaper than the first item.
            item.percentOff = (int)Math.round(((ratio - baseRatio) / baseRatio * 100));
        }
    }

    // Calculate the price per base unit:
    // for volume, ml; weight, g; length, mm
    public void computeBasePrice(UnitPriceItem item) {
        // An unknown unit index leaves ratio unchanged. Example: 3.00 per kg becomes 0.003 per g.
        switch (unitType) {
        case EACH:
            item.ratio = item.unitPrice;
            break;
        case VOLUME:
            switch (item.unitIndex) {
            case 0: item.ratio = item.unitPrice; break;
            case 1: item.ratio = item.unitPrice / 10; break;
            case 2: item.ratio = item.unitPrice / 1000; break;
            case 3: item.ratio = item.unitPrice / 29.5735; break;
            case 4: item.ratio = item.unitPrice / 3785.411784; break;
            default: break;
            }
            break;
        case WEIGHT:
            switch (item.unitIndex) {
            case 0: item.ratio = item.unitPrice; break;
            case 1: item.ratio = item.unitPrice / 1000; break;
            case 2: item.ratio = item.unitPrice / 28.3495; break;
            case 3: item.ratio = item.unitPrice / 453.592; break;
            default: break;
            }
            break;
        case LENGTH:
            switch (item.unitIndex) {
            case 0: item.ratio = item.unitPrice; break;
            case 1: item.ratio = item.unitPrice / 10; break;
            case 2: item.ratio = item.unitPrice / 1000; break;
            case 3: item.ratio = item.unitPrice / 25.4; break;
            case 4: item.ratio = item.unitPrice / 304.8; break;
            case 5: item.ratio = item.unitPrice / 914.4; break;
            default: break;
            }
            break;
        }
    }

    UnitType unitType;
    int latestUindex;  // Index of latest input
    int uniformUindex; // Unit index used to display all items, -1 for none
    List<UnitPriceItem> items;
}
