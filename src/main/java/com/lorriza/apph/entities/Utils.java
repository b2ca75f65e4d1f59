/*
 * Static helpers grouped in one class. They hold process-wide start and download flags, copy an
 * asset into a folder under the app's private data path, and delete files. They also compute a
 * distance in kilometres and choose an image scale factor from the screen height. The click
 * helpers change a view's look at once and undo it 250 ms later. A Timer waits on its own thread,
 * and a Handler posts the undo back to the thread that made the change.
 */
package com.lorriza.apph.entities;

import android.content.Context;
import android.content.res.AssetManager;
import android.location.Location;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lorriza.apph.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;

public class Utils {

    /**
     * Plain static flags; ApplicationStart sets this once, and nothing shown resets it.
     */
    private static boolean INITIALIZED = false;
    private static boolean DOWNLOADING = false;

    public static boolean PopUpShown = false;

    public static void ApplicationStart() { INITIALIZED = true; }

    public static void DownloadStart() { DOWNLOADING = true; }

    public static void DownloadEnd() { DOWNLOADING = false; }

    public static boolean IsAppStarted() { return INITIALIZED; }

    public static boolean IsDownloading() { return DOWNLOADING; }

    /**
     * The target is a hard-coded data path plus folder and filetarget; if folder does not exist,
     * FileOutputStream throws, and the error is only logged, so callers cannot tell failure from
     * success.
     */
    public static void CopyAsset(Context ctx, String folder, String filesource, String filetarget) {
        AssetManager am = ctx.getAssets();
        try (InputStream in = am.open(filesource);
             OutputStream out = new FileOutputStream("/data/data/com.lorriza.apph/" + folder + "/"+filetarget)) {
            copyFile(in, out);
            out.flush();
        } catch (Exception e) {
            Log.e("tag", e.toString());
        }
    }

    /**
     * Copies in 1 KB chunks until read returns -1; neither stream is closed here, so the caller
     * owns both.
     */
    public static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1){
            out.write(buffer, 0, read);
        }
    }

    // Coordinates are given in degrees; the result is the distance in kilometres
    public static double GetDistance(double lon1, double lat1, double lon2, double lat2)
    {
        // The provider string is only a label; distanceTo uses just the coordinates.
        Location locationA = new Location("point A");

        locationA.setLatitude(lat1);
        locationA.setLongitude(lon1);

        Location locationB = new Location("point B");

        locationB.setLatitude(lat2);
        locationB.setLongitude(lon2);

        float distance = locationA.distanceTo(locationB);

        // distanceTo returns metres as a float.
        return distance / 1000.0f;
    }

    /**
     * Returns quietly when the file is missing, and the result of delete is ignored.
     */
    public static void DeleteFile(String filename) {
        File target = new File(filename);

        if (target.exists()) {
            target.delete();
        }
    }

    public static void DeleteImageFile(String filename) {

        String path = "/data/data/com.lorriza.apph/images/" + filename;

        DeleteFile(path);
    }

    /**
     * Height 480 gives 2, 600 gives 3, 1920 gives 4; the bounds are inclusive.
     */
    public static int GetImgFactor(DisplayMetrics dm) {

        int factor;
        if (dm.heightPixels <= 480) {
            factor = 2;
        } else if (dm.heightPixels <= 640) {
            factor = 3;
        } else {
            factor = 4;
        }

        return factor;
    }


    // Briefly highlights the clicked view, then restores its original look
    public static void ButtonClicked(View v, Context ctx) {

        // The anonymous Runnables can only capture final locals, hence these copies.
        final View caller = v;
        final int oldColor;
        final int oldTextColor;
        final Context context = ctx;


        // The cast throws for views that are not Buttons, and the empty catch skips this block, so
        // each block acts only on its own view type.
        try {
            oldColor = ((Button)v).getTextColors().getDefaultColor();
            ((Button) v).setTextColor(context.getResources().getColor(R.color.light_grey));

            // The Handler binds to the calling thread's Looper, so this must run on a thread that
            // has one; the post moves the restore off the Timer thread.
            final Handler handler = new Handler();
            Timer t = new Timer();

            t.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        public void run() {
                        ((Button) caller).setTextColor(oldColor);
                        }
                    });
                }
            }, 250);

        } catch (Exception e) {
        }

        // Alpha drops to 30 of 255 and is restored to 255, not to whatever alpha the view had
        // before.
        try {
            ((ImageButton) v).setAlpha(30);

            final Handler handler = new Handler();
            Timer t = new Timer();

            t.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        public void run() {
                            ((ImageButton) caller).setAlpha(255);
                        }
                    });
                }
            }, 250);

        } catch (Exception e) {
        }

        // A Button is a TextView too, and the first block has already greyed it and keeps its
        // colour to restore.
        if (v instanceof Button)
            return;

        // Reached only for non-Button views; a TextView's colour is saved before greying so it can
        // be put back.
        try {
            oldTextColor = ((TextView)v).getTextColors().getDefaultColor();
            ((TextView) v).setTextColor(context.getResources().getColor(R.color.light_grey));

            final Handler handler = new Handler();
            Timer t = new Timer();

            t.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        public void run() {
                            ((TextView) caller).setTextColor(oldTextColor);
                        }
                    });
                }
            }, 250);

        } catch (Exception e) {
        }

    }

    /**
     * The background is restored to the transparent colour, not to the view's previous background,
     * and any view type works since no cast is needed.
     */
    public static void ItemSelected(View v, Context ctx) {

        final View caller = v;
        final int oldColor;
        final Handler handler;
        final Timer t;
        final Context context = ctx;


        oldColor = context.getResources().getColor(R.color.transparent);

        v.setBackgroundColor(context.getResources().getColor(R.color.light_grey));

        handler = new Handler();
        t = new Timer();

        t.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        caller.setBackgroundColor(oldColor);
                    }
                });
            }
        }, 250);

    }

}
