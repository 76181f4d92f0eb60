/*
 * Holds the title and kind, SDK or PASSENGER, of one pager page.
 */
package net.jp.kts.figure_counter;

public class PageItem {
    public static final int SDK = 0;
    public static final int PASSENGER = 1;
    public int fragmentKind;
    public String title;
}
