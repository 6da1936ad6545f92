/*
 * One dated schedule: a date string, a date mask string and the DeptTime slots for that date,
 * mapped by Gson with plain accessors.
 */
package com.belrovex.kds.dto.RoutesSchedulesFare;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Schedule {

    /**
     * Date and DateMask are both stored as raw strings; this class parses neither.
     */
    @SerializedName("Date")
    @Expose
    private String date;
    @SerializedName("DateMask")
    @Expose
    private String dateMask;
    /**
     * Null when the JSON omits DeptTimes; the getter hands back this same list, not a copy.
     */
    @SerializedName("DeptTimes")
    @Expose
    private List<DeptTime> deptTimes = null;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDateMask() {
        return dateMask;
    }

    public void setDateMask(String dateMask) {
        this.dateMask = dateMask;
    }

    public List<DeptTime> getDeptTimes() {
        return deptTimes;
    }

    public void setDeptTimes(List<DeptTime> deptTimes) {
        this.deptTimes = deptTimes;
    }

}
