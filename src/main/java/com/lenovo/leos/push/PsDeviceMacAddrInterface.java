package com.lenovo.leos.push;

/**
 * Supplied by the caller of PsUserServerToolkitL.loginUserST: gives the wired network card's MAC
 * address, which PsDeviceInfo uses as the device id when there is no Wi-Fi MAC.
 */
public interface PsDeviceMacAddrInterface {
	/**
	 * The returned string serves as the device id, so it should stay the same from call to call.
	 */
	String getEthernetMacAddress();
}
