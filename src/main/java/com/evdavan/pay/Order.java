package com.evdavan.pay;

/**
 * An order handed to BasePayManager.startPay; EvdavanOrder is the one this SDK pays.
 */
public class Order {
}
