package com.pelvivex.syncnow;

/** A UTC date and time; month runs from 1 to 12. */
public class UtcAbsoluteDateAndTime {
    public int year;
    public int month;
    public int day;
    public int hour;
    public int minute;
    public int second;
}
