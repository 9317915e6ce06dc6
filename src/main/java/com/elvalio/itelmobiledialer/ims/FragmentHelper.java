package com.elvalio.itelmobiledialer.ims;

/** The type of SendMessageActivity's fragmentHelper field, which nothing sets or reads. */
final class FragmentHelper {
}
