/* Stand-in for part of the OneSDK framework (com.brimemex.onesdk, not served by any registry). */
package com.brimemex.onesdk.onesdkcore.param;

/** An order as a channel prepares it for the OneSDK order. */
public class BaseOrderParams {
}
