/*
 * Declares integer codes for network categories and a default method that turns a code into its
 * constant's name.
 */
package com.ts.lib.common.util;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface Network {

    int NETWORK_TYPE_UNKNOWN = 0;

    int NETWORK_TYPE_OFFLINE = 1;

    int NETWORK_TYPE_WIFI = 2;

    int NETWORK_TYPE_2G = 3;

    int NETWORK_TYPE_3G = 4;

    int NETWORK_TYPE_4G = 5;

    /**
     * Codes are not in declaration order: the 5G values 9 and 10 follow 6 to 8, so a new category
     * needs a value none of these uses.
     */
    int NETWORK_TYPE_5G_SA = 9;

    int NETWORK_TYPE_5G_NSA = 10;

    int NETWORK_TYPE_CELLULAR_UNKNOWN = 6;

    int NETWORK_TYPE_ETHERNET = 7;

    int NETWORK_TYPE_OTHER = 8;

    /**
     * Marker annotation with source retention for ints meant to hold these codes; it is dropped at
     * compile time and checks nothing at run time.
     */
    @Documented
    @Retention(RetentionPolicy.SOURCE)
    @interface NetworkType {
    }

    /**
     * Returns the name of the matching constant; NETWORK_TYPE_UNKNOWN and any value without a
     * constant, e.g. 42, both fall to the default branch.
     */
    default String getNetworkName(@NetworkType int networkType) {
        String name;
        switch (networkType) {
            case NETWORK_TYPE_OFFLINE:
                name = "NETWORK_TYPE_OFFLINE";
                break;
            case NETWORK_TYPE_WIFI:
                name = "NETWORK_TYPE_WIFI";
                break;
            case NETWORK_TYPE_2G:
                name = "NETWORK_TYPE_2G";
                break;
            case NETWORK_TYPE_3G:
                name = "NETWORK_TYPE_3G";
                break;
            case NETWORK_TYPE_4G:
                name = "NETWORK_TYPE_4G";
                break;
            case NETWORK_TYPE_CELLULAR_UNKNOWN:
                name = "NETWORK_TYPE_CELLULAR_UNKNOWN";
                break;
            case NETWORK_TYPE_ETHERNET:
                name = "NETWORK_TYPE_ETHERNET";
                break;
            case NETWORK_TYPE_OTHER:
                name = "NETWORK_TYPE_OTHER";
                break;
            case NETWORK_TYPE_5G_SA:
                name = "NETWORK_TYPE_5G_SA";
                break;
            case NETWORK_TYPE_5G_NSA:
                name = "NETWORK_TYPE_5G_NSA";
                break;
            default:
                name = "NETWORK_TYPE_UNKNOWN";
                break;
        }
        return name;
    }

}
