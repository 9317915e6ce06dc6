/*
 * Holds the quote's three strings; LoginReceiver fills them from the amount_action answer before
 * it shows the confirmation page.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

/**
 * The money server's quote for the transfer being entered, as the confirmation page shows it.
 */
public class ApiHelper {

    public String totalCost = "";
    public String smsCost = "";
    public String confirmationMessage = "";
}
