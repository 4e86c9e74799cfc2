/*
 * Holds three ad identifier strings as public static constants, read through the class.
 */
package com.evrario.piano;

public class ads {
    public static final String adbanner = "ca-app-pub-0000000000000000/0000000000"; // banner id
    public static final String adinter = "ca-app-pub-0000000000000000/0000000001"; // interstitial id
    public static final String adunit = "ca-app-pub-0000000000000000~0000000000"; // app id


}
