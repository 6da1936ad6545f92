package com.belrovex.kds.dto.payment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The registered transaction and the portal address that its form is posted to.
 */
public class Transaction {

    @SerializedName("TransactionID")
    @Expose
    private String transactionID;
    @SerializedName("PaymentPortal")
    @Expose
    private String paymentPortal;

    public String getTransactionID() {
        return transactionID;
    }

    public String getPaymentPortal() {
        return paymentPortal;
    }

}
