/*
 * Stand-in for the in-app billing library's purchase record (a billing service, not rebuilt here).
 * The billing stand-in never hands one out, as no purchase is ever made.
 */
package com.anjlab.android.iab.v3;

public class TransactionDetails {
}
