package com.obnedor.apparcrm;

import java.io.Serializable;

/**
 * Serializable, so a docket number can travel inside a Bundle. Both accessors print the value.
 */
public class TestModel implements Serializable {
    	
	public String docketNo;
	// One ticket for the class: set by the close wizard, read by a fresh instance in its steps.
	private static String ticketNo;
	public TestModel(){
		
	}
	public TestModel(String docketNo)
	{
		
		this.docketNo=docketNo;

	}
	public String getDocketNo() {
		System.out.println("get Model docket no value="+docketNo);
		return docketNo;
	}
	public void setDocketNo(String docketNo) {
		this.docketNo = docketNo;
		System.out.println("set Model docket no value="+docketNo);
	}
	public String getTicketNo() {
		return ticketNo;
	}
	public void setTicketNo(String ticketNo) {
		TestModel.ticketNo = ticketNo;
	}

}
