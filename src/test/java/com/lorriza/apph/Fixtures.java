/*
 * Builds the stored state that other tests start from, using the app's own classes. user() and
 * userWithCar() launch once, write the user through User.Update, then launch again so the second
 * start sees the saved data. car() writes the car's picture and logo as files, stores the car and
 * selects it.
 */
package com.lorriza.apph;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.lorriza.apph.entities.Car;
import com.lorriza.apph.entities.Code;
import com.lorriza.apph.entities.User;

import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;

/** Data that other screens store, made here through the app's own classes. */
public class Fixtures {
    static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    /** After a first start, a user of the given country is stored; the app is then started again. */
    public static App user(int countryId, String country) throws Exception {
        // The first launch comes before User.Instance is written; the launch returned afterwards
        // starts from what was stored.
        App.launch();
        User.Instance(ctx()).Update("Ada", "Lovelace", "ada@example.org", "London", "en", "English", countryId, country, "Km");
        return App.launch();
    }

    /** As user(), with a stored and selected car of that country: the app starts at the menu. */
    public static App userWithCar(int countryId, String country) throws Exception {
        App.launch();
        User.Instance(ctx()).Update("Ada", "Lovelace", "ada@example.org", "London", "en", "English", countryId, country, "Km");
        car("Sedan", "ZZZ1234567890ABCD", countryId, country);
        return App.launch();
    }

    /** A stored and selected car, with its picture and logo, as PlateActivity stores it. */
    public static Car car(String model, String vin, int countryId, String country) throws Exception {
        // The image name comes from the lower-cased VIN, and both the picture and logo file names
        // derive from it.
        String image = "img_" + vin.toLowerCase();
        // Each image is an 8x8 PNG of one colour, enough for a screen to load a drawable.
        png(Code._APP_FOLDERIMAGES + image + ".png", Color.BLUE);
        png(Code._APP_FOLDERIMAGES + "_logo_" + image + ".png", Color.RED);
        Car car = new Car();
        // The plate argument joins VIN characters 3 to 5 with the last four, so a VIN shorter than
        // 6 characters throws here.
        car.Init(model, model, "EU", countryId, country, 110, 2016, 23, 2, "A", "3.0 V6", "Pack", vin.substring(3, 6) + vin.substring(vin.length() - 4), "01/02/2016", image, vin);
        car.Store(ctx());
        // The car is selected by its stored ID, which lets screens that need a car open instead of
        // the car list.
        com.lorriza.apph.entities.Cars.SelectCar(car.getID());
        return car;
    }

    static void png(String path, int color) throws Exception {
        Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        // try-with-resources closes the stream even if compress fails.
        try (FileOutputStream out = new FileOutputStream(path)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
