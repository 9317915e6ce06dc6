/*
 * Holds two parallel lists. An entry and its account types must be added and removed together so
 * the indexes stay aligned.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import java.util.ArrayList;

/**
 * The services of the chosen country: the transaction types, and in accountTypes at the same
 * index the list of account types of each.
 */
final class ServiceData {

    ArrayList serviceTypes = new ArrayList();
    ArrayList accountTypes = new ArrayList();
}
