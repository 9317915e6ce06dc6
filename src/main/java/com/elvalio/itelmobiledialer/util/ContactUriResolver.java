/*
 * Passes a picked contact's Uri to ContactHelper.getNumberFromUri and returns that contact's first
 * phone number, or null.
 */
package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.net.Uri;

/**
 * The chat screen's name for reading a picked contact's number; ContactHelper does the work.
 */
public final class ContactUriResolver {

    /**
     * Created eagerly and holds no state. The shared instance only gives callers an object to call
     * getPhoneNumber on.
     */
    private static final ContactUriResolver instance = new ContactUriResolver();

    private ContactUriResolver() {
    }

    public static ContactUriResolver getInstance() {
        return instance;
    }

    public String getPhoneNumber(Context context, Uri contactUri) {
        return ContactHelper.getNumberFromUri(context, contactUri);
    }
}
