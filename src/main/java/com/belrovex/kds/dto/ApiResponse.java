/*
 * Generic envelope read by Gson: a numeric Code, a Message text and a Data payload whose type T
 * the caller picks.
 */
package com.belrovex.kds.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ApiResponse<T> {
    @SerializedName("Code")
    @Expose
    public Integer code;
    @SerializedName("Message")
    @Expose
    public String message;
    @SerializedName("Data")
    @Expose
    public T data;
}
