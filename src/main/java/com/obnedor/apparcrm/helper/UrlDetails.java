package com.obnedor.apparcrm.helper;

/**
 * Service details shared by the screens. Every SOAPAction is the namespace followed by the method
 * name.
 */
public class UrlDetails {

	public String getNameSpace() {
		return Utils.NAMESPACE;
	}
}
