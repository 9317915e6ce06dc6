/*
 * A plain mutable holder whose public fields all start as empty strings. toRequest turns the
 * fields the server needs into a JSON object.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The transfer being entered: the input page fills it, the quote and the transfer requests carry
 * it and the confirmation page shows it.
 */
public class TransferData {

    public String countryId = "";
    public String countryCode = "";
    public String transactionType = "";
    public String accountType = "";
    public String transactionId = "";
    public String transactionNumber = "";
    public String amount = "";
    public String notificationNumber = "";

    /** The request data of a quote or a transfer. */
    String toRequest() {
        // Sends six fields under short keys; countryCode and transactionId are not part of it.
        // Example: countryId 7 and amount 50 give an object with "country":"7" and "amount":"50"
        // beside the other four keys.
        try {
            return new JSONObject().put("country", countryId).put("service", transactionType)
                    .put("account", accountType).put("number", transactionNumber).put("amount", amount)
                    .put("notification", notificationNumber).toString();
        } catch (JSONException e) {
            // A JSON failure is rethrown unchecked, so callers need no try block.
            throw new IllegalStateException(e);
        }
    }
}
