/*
 * Carries one registration result and, when run, passes it to DialerService.registrationChanged,
 * so a result heard on another thread is handled where the runnable is posted.
 */
package com.elvalio.itelmobiledialer.service;

final class RegistrationRunnable implements Runnable {

    final DialerService service;
    final int status;
    final String reason;

    RegistrationRunnable(DialerService service, int status, String reason) {
        this.service = service;
        this.status = status;
        this.reason = reason;
    }

    @Override
    public void run() {
        service.registrationChanged(status, reason);
    }
}
