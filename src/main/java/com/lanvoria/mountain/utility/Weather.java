/*
 * A plain mutable holder for one place's weather readings and coordinates, with every field
 * public.
 */
package com.lanvoria.mountain.utility;

public class Weather {

	public String city;
	public String temperature;
	public String humidity;
	public String weathertext;
	public String weatherCnd;
	
	public double lat;
	public double lng;
	
	public String state;
	
	public Weather() {
	}
	
	
}
