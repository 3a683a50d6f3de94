package com.evdavan.sdk.bean;

/**
 * The latest system message of one kind (1 system, 2 app, 3 user) as getLatestMsg returns it.
 */
public class SystemSession extends SystemMessage {
}
