/*
 * Declares an empty public class in the adapter package with no members.
 */
package com.obnedor.apparcrm.adapter;

public class SpareConsumeAdapterNew
{

}
