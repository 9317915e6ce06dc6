package com.elvalio.itelmobiledialer.mobilemoney;

/**
 * Sends the input page's requests (a country's services, the quote) from a worker thread,
 * connecting first when needed; when the server cannot be reached it says so with a toast.
 */
final class ConnectionStateHolder {

    final MoneyTransferActivity activity;

    ConnectionStateHolder(final MoneyTransferActivity param) {
        activity = param;
    }

    void send(String requestType, String requestData) {
        if (!MoneyTransferActivity.mobileMoneyManager.isConnected()) {
            MoneyTransferActivity.mobileMoneyManager.connect();
        }
        if (MoneyTransferActivity.mobileMoneyManager.isConnected()) {
            MoneyTransferUtils.sendRequest(MoneyTransferActivity.mobileMoneyManager.getConnection(), requestType, requestData);
        } else {
            if (MoneyTransferInputFragment.progressDialog != null) {
                MoneyTransferInputFragment.progressDialog.dismiss();
            }
            activity.handler.post(new ConnectionClosedToastTask(this));
        }
    }
}
