/*
 * Holds a dealer with its display name and position, converting decimal degrees into the integer
 * microdegrees that GeoPoint uses.
 */
package com.lorriza.maps;

import com.google.android.maps.GeoPoint;
import com.lorriza.apph.entities.Dealer;

public class MapLocation
{

    private Dealer dealer;
	private GeoPoint point;
    private String name;
  
    public MapLocation( String name, double latitude, double longitude , Dealer dealer)
    {
    	this.name = name;
    	// The cast truncates toward zero; for example, latitude 12.5 gives 12500000.
    	point  = new GeoPoint(
                (int) (latitude * 1E6), 
                (int) (longitude * 1E6));  
    	this.dealer = dealer;
    }
    

	public GeoPoint getPoint() {
		return point;
	}
	public String getName() {
		return name;
	}


    public Dealer getDealer() {
        return dealer;
    }
}
