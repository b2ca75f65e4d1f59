/*
 * Holds a dealer with its display name and position, kept as a LatLng in decimal degrees.
 */
package com.lorriza.maps;

import com.google.android.gms.maps.model.LatLng;
import com.lorriza.apph.entities.Dealer;

public class MapLocation_new
{

    private Dealer dealer;
	private LatLng point;
    private String name;
  
    public MapLocation_new( String name, double latitude, double longitude , Dealer dealer)
    {
    	this.name = name;
    	// Unlike MapLocation, the coordinates are kept as given, not scaled to integers.
    	point  = new LatLng(latitude , longitude);
    	this.dealer = dealer;
    }


	public LatLng getPoint() {
		return point;
	}
	public String getName() {
		return name;
	}


	public Dealer getDealer() {
        return dealer;
    }
}
