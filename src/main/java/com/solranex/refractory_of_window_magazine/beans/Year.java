/*
 * Holds a year with its months both as one semicolon-separated string like "1;2;3" and as a split
 * array.
 */
package com.solranex.refractory_of_window_magazine.beans;

/**
 * 年份及其月份：month 形如 "1;2;3"，mounths 为拆分后的月份。
 */
public class Year {
    private String year;
    private String month;
    /**
     * Not derived from month here. Whoever sets month also sets this, e.g. "1;2;3" gives
     * {"1","2","3"}.
     */
    private String[] mounths;

    public String getYear() { return year; }
    public void setYear(String year) { this.year = year; }
    public String getMonth() { return month; }
    public void setMonth(String month) { this.month = month; }
    public String[] getMounths() { return mounths; }
    public void setMounths(String[] mounths) { this.mounths = mounths; }
}
