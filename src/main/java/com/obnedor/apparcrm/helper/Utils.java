package com.obnedor.apparcrm.helper;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Locale;

public class Utils {

	/** The service namespace; SOAPAction = NAMESPACE + method name. */
	public static final String NAMESPACE = "Synergy.CRM/";

	/**
	 * The first non-loopback address of the device, IPv4 or IPv6 as asked; "" when there is none.
	 */
	public static String getIPAddress(boolean useIPv4) {
		try {
			for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress addr : Collections.list(intf.getInetAddresses())) {
					if (addr.isLoopbackAddress()) {
						continue;
					}
					String sAddr = addr.getHostAddress();
					boolean isIPv4 = sAddr.indexOf(':') < 0;
					if (useIPv4 && isIPv4) {
						return sAddr;
					}
					if (!useIPv4 && !isIPv4) {
						int delim = sAddr.indexOf('%');
						return delim < 0 ? sAddr.toUpperCase(Locale.ROOT) : sAddr.substring(0, delim).toUpperCase(Locale.ROOT);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * "dd/MM/yyyy" to "dd MMM yyyy" in the default locale, which is how the callers parse it back.
	 * Text that is not such a date is returned as it is.
	 */
	public static String dateFormat(String date) {
		try {
			return new SimpleDateFormat("dd MMM yyyy").format(new SimpleDateFormat("dd/MM/yyyy").parse(date.trim()));
		} catch (ParseException e) {
			e.printStackTrace();
			return date;
		}
	}
}
