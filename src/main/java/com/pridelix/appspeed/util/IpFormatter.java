package com.pridelix.appspeed.util;

public final class IpFormatter {

    /**
     * Dotted form of an IPv4 address held big-endian in an int, as ByteBuffer.getInt reads it.
     */
    public static String intToIp(int ip) {
        return ((ip >>> 24) & 0xff) + "." + ((ip >>> 16) & 0xff) + "." + ((ip >>> 8) & 0xff) + "." + (ip & 0xff);
    }
}
