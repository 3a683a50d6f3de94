package com.evdavan.sdk.api;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Result codes of a login check that are worth trying again, so the login reports them as they
 * are instead of as an invalid token: -1, the network error.
 */
public class RetryableErrorCodes {

    public static final Set<Integer> CODES = Collections.unmodifiableSet(new HashSet<>(Collections.singletonList(-1)));
}
