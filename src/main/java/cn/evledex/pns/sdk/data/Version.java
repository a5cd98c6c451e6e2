/*
 * Holds the SDK version string as one shared constant.
 */
package cn.evledex.pns.sdk.data;

public class Version {
	public static final String PNS_VERSION = "1.0.8";
}
