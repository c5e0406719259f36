/*
 * Holds only the IpType enum, with three constants: CDN, SELF and NO.
 */
package com.nearme.network.request;

public class RequestRecord {
    public enum IpType{
        CDN, SELF, NO
    }
}
