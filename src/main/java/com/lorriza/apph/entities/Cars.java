/*
 * Static helpers that turn UserSQLiteDB cursors into Car objects, closing each cursor after
 * reading it.
 */
package com.lorriza.apph.entities;

import android.content.Context;
import android.database.Cursor;

import com.lorriza.apph.SQLite.UserSQLiteDB;

import java.util.ArrayList;
import java.util.List;

public final class Cars 
{
    public static Car GetSelectedCar(Context p_objContext)
    {
        Car oCar = new Car();
        Cursor c = UserSQLiteDB.Instance(p_objContext).GetSelectedCar();

        if (c.moveToFirst())
        {
            // Only the first row is read; if the cursor is empty, the caller gets an unloaded Car
            // whose id is 0.
            oCar.Load(c);
        }

        c.close();
        return oCar;
    }

    public static List<Car> GetCars(Context p_objContext)
    {
        List<Car> myCars = new ArrayList<Car>();
        Cursor c = UserSQLiteDB.Instance(p_objContext).fetchCar();

        // Each row becomes its own Car, added in the order the cursor returns them; with no rows
        // the list is empty.
        if (c.moveToFirst()) 
        {
            do 
            {
                Car oItem = new Car();
                oItem.Load(c);
                myCars.add(oItem);
            } while (c.moveToNext());
        }
        
        c.close();
        
        return myCars;
    }

    public static void SelectCar(int iID)
    {
    	UserSQLiteDB.Instance(null).SelectCar(iID);
    }

    public static Car GetCarById(int p_iCarID)
    {
        Car oCar = new Car();
        Cursor c = UserSQLiteDB.Instance(null).GetCarById(p_iCarID);

        if (c.moveToFirst())
        {
            // Like GetSelectedCar, a missing id gives an unloaded Car with id 0 rather than null.
            oCar.Load(c);
        }

        c.close();
        return oCar;
    }
}
