/*
 * Adds a country code to the id and name kept by TransactionItem; the code is fixed at
 * construction and read through getCode.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

/**
 * A country the money server sends to: the input page reads it as a TransactionItem (id, name),
 * the confirmation page finds its name by code.
 */
final class Country extends TransactionItem {

    private final String code;

    Country(int id, String code, String name) {
        super(id, name);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
