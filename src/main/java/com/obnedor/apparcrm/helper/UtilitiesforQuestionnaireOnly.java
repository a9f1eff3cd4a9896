package com.obnedor.apparcrm.helper;

import java.util.Date;

/** Date arithmetic for the questionnaire and attachment times. */
public class UtilitiesforQuestionnaireOnly {

	/** The current instant (a Date holds no time zone; it is formatted in GMT or locally by the caller). */
	public static Date getGMTDate() {
		return new Date();
	}

	/** The date moved on by the given number of minutes (back when negative). */
	public static Date addMinutesToDate(long minutes, Date beforeTime) {
		return new Date(beforeTime.getTime() + minutes * 60 * 1000);
	}
}
