/*
 * Lists the stages that the dialer's single call moves through.
 */
package com.elvalio.itelmobiledialer.util;

/**
 * The state of the one call the dialer handles at a time; READY means no call is going on.
 */
public enum CallState {
    READY, CALLING, RINGING, INCOMING, CONNECTED
}
