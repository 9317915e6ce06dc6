/*
 * An id and name pair that is set once in the constructor and only read afterwards.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

/**
 * An entry the money server lists by id and name (the input page's country spinner).
 */
class TransactionItem {

    private final int id;
    private final String name;

    TransactionItem(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
