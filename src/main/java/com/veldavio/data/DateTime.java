/*
 * Mutable date and time value with minute precision and a 1-based month, built from fields, from a
 * copy or from a space-separated string. Setters do no range checks. Equality and ordering go
 * through the static helpers, and the format methods produce zero-padded text.
 */
package com.veldavio.data;

import java.util.StringTokenizer;

public final class DateTime {
    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;

    public DateTime(int year, int month, int day, int hour, int minute) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
    }

    public DateTime(DateTime other) {
        this.year = other.year;
        this.month = other.month;
        this.day = other.day;
        this.hour = other.hour;
        this.minute = other.minute;
    }

    public DateTime(String dateTime) {
        parse(dateTime);
    }
    
    public static boolean isSameDateTime(DateTime d1, DateTime d2) {
        boolean same = true;
        // Identical references, including two nulls, count as equal; a single null counts as
        // different.
        if (d1 != d2) {
            if (d1 == null || d2 == null) {
                same = false;
            } else {
                same = d1.year == d2.year && d1.month == d2.month && d1.day == d2.day &&
                       d1.hour == d2.hour && d1.minute == d2.minute;
            }
        }
        return same;
    }
    
    public static boolean isBefore(DateTime d1, DateTime d2) {
        // Compares the zero-padded formatted text. This orders the same way as the fields while
        // the year stays within 0..9999 and the other fields stay in their usual ranges. Both
        // arguments must be non-null.
        return d1.formatDateTime().compareTo(d2.formatDateTime()) < 0;
    }
    
    public int getYear() { return this.year; }
    public void setYear(int year) { this.year = year; }
    public void setHourMinute(int hour, int minute) {
        this.hour = hour;
        this.minute = minute;
    }
    public void setDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }
    
    public void parse(String dateTime) {
        // Expects five space-separated integers in year, month, day, hour, minute order, as
        // strftime('%Y %m %d %H %M') produces, and leading zeros such as 05 parse fine. Fewer
        // tokens throw NoSuchElementException, and non-numeric tokens throw NumberFormatException.
        StringTokenizer st = new StringTokenizer(dateTime, " ");
        this.year = Integer.parseInt(st.nextToken());
        this.month = Integer.parseInt(st.nextToken());
        this.day = Integer.parseInt(st.nextToken());
        this.hour = Integer.parseInt(st.nextToken());
        this.minute = Integer.parseInt(st.nextToken());
    }
    
    public int getMonth() { return this.month; }
    public void setMonth(int month) { this.month = month; }
    public int getDay() { return this.day; }
    public void setDay(int day) { this.day = day; }
    public int getHour() { return this.hour; }
    public void setHour(int hour) { this.hour = hour; }
    public int getMinute() { return this.minute; }
    public void setMinute(int minute) { this.minute = minute; }

    public String formatDate() {
        return String.format("%04d-%02d-%02d", year, month, day);
    }

    public String formatTime() {
        return String.format("%02d:%02d", hour, minute);
    }

    public String formatDateTime() {
        return String.format("%04d-%02d-%02d %02d:%02d", 
                year, month, day, hour, minute);
    }
}
