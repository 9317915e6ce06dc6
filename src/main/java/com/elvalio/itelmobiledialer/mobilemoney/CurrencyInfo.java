/*
 * Holds one currency code string, which stays empty until a login answer sets it.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

/**
 * The currency of the money account, which the login answer names.
 */
final class CurrencyInfo {

    String code = "";
}
