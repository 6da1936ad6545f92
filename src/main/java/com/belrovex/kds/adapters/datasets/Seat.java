/*
 * A numbered seat whose type is one of the integer constants below: general, gender-specific,
 * booked, hostess or none.
 */
package com.belrovex.kds.adapters.datasets;

public class Seat {
    public int number;
    public int type;

    public static final int MALE = 1;
    public static final int FEMALE = 2;
    public static final int GENERAL = 0;
    public static final int BOOKED_MALE = 3;
    public static final int BOOKED_FEMALE = 4;
    public static final int HOSTESS = -1;
    public static final int NONE = -2;
}
