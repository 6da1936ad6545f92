/*
 * Holds a bus seat layout as a list of rows, each row a list of seats.
 */
package com.belrovex.kds.adapters.datasets;

import java.util.ArrayList;
import java.util.List;

public class Bus {
    public List<List<Seat>> rows;

    public Bus() {
        rows = new ArrayList<>();
    }
}
