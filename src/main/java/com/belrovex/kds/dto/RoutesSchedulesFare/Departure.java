/*
 * Gson-mapped departure entry holding a source city, an id, a terminal mask string and its list of
 * Destination records, with plain accessors over private fields.
 */
package com.belrovex.kds.dto.RoutesSchedulesFare;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Departure {

    @SerializedName("FromCity")
    @Expose
    private String fromCity;
    @SerializedName("Id")
    @Expose
    private Integer id;
    @SerializedName("TerminalMask")
    @Expose
    private String terminalMask;
    /**
     * Left null when the JSON has no Destinations key, so callers must check before iterating.
     */
    @SerializedName("Destinations")
    @Expose
    private List<Destination> destinations = null;

    public String getFromCity() {
        return fromCity;
    }

    public void setFromCity(String fromCity) {
        this.fromCity = fromCity;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getTerminalMask() {
        return terminalMask;
    }

    public void setTerminalMask(String terminalMask) {
        this.terminalMask = terminalMask;
    }

    /**
     * Returns the stored list itself rather than a copy, so changes made through it show up in
     * this object.
     */
    public List<Destination> getDestinations() {
        return destinations;
    }

    public void setDestinations(List<Destination> destinations) {
        this.destinations = destinations;
    }

}
