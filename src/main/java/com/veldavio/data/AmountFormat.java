/*
 * Converts amounts kept as integer cents into display text, and rounds a cent amount up to the
 * next whole unit.
 */
package com.veldavio.data;

public class AmountFormat {
    
    public static String formatAmount(long amount) {
        String sign;
        if (amount < 0) {
            amount = -amount;
            sign = "-";
        } else
            sign = "";
        // Whole amounts drop the fraction, so 1200 gives "12" and 1205 gives "12.05"; -5 gives
        // "-0.05" because the sign was split off first.
        if (amount % 100 == 0)
            return String.format("%s%d", sign, amount / 100);  // integral
        else
            return String.format("%s%d.%02d", sign, amount / 100, amount % 100);  // with cents
    }

    public static long roundUpToYuan(long cent) {
        long yuan, left;
        yuan = cent / 100;
        left = cent % 100;
        if (left != 0) {
            yuan += 1;
            return yuan * 100;
        }
        
        return cent;
    }
    
    
}
