/*
 * Gson model holding the Transaction of a payment registration answer; the getter returns null
 * when the key is absent.
 */
package com.belrovex.kds.dto.payment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Payload of a payment registration.
 */
public class Data {

    @SerializedName("Transaction")
    @Expose
    private Transaction transaction;

    public Transaction getTransaction() {
        return transaction;
    }

}
