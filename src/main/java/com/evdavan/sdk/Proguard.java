package com.evdavan.sdk;

/**
 * Marks the SDK's public types whose names must survive code shrinking (keep rule: every class
 * implementing Proguard).
 */
public interface Proguard {
}
