/*
 * Adds nothing to CountryServiceTask; it reuses the same constructor, progress dialog and services
 * request.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

/**
 * Loads the account lists of the chosen country again: the same request as CountryServiceTask.
 */
final class BankListLoadTask extends CountryServiceTask {

    BankListLoadTask(MoneyTransferInputFragment fragment) {
        super(fragment);
    }
}
