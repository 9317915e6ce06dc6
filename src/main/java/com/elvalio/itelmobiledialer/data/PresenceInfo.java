/*
 * Plain holder for one presence row; fields are set and read directly.
 */
package com.elvalio.itelmobiledialer.data;

/**
 * One row of the presence table: a user's number, state (1 online, 2 busy, 3 away, else offline)
 * and note.
 */
public class PresenceInfo {

    public int id;
    public String number;
    public int presenceState;
    public String presenceNote;
}
