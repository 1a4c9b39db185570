/*
 * Returns fixed device strings plus the mode and route a test sets; routes and request ignore
 * their type and serviceId.
 */
package com.qq.sms;

import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the SMS billing SDK, which is not to be had here. It hands out the fee mode and
 * the route ({command, number}) that only a test sets: by default fee mode 0 and no route.
 */
public class SmsGateway {

    public static int mode = 0;
    public static String[] route = null;
    /** The purchase type of the last request, for a test to read. */
    public static byte requestedType = -1;

    public SmsGateway(MIDlet midlet) {
    }

    public static int feeMode() {
        return mode;
    }

    public static String imsi() {
        return "460000000000000";
    }

    public static String imei() {
        return "350000000000000";
    }

    public static String productId() {
        return "600";
    }

    public static String platform() {
        return "midp2";
    }

    public static String version() {
        return "1.0";
    }

    public static String[] routes(int type) {
        return route;
    }

    public String[] request(byte type, int serviceId) {
        requestedType = type;
        return route;
    }
}
