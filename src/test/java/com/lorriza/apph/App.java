/*
 * Keeps stack and requests in step: push and settle grow and shrink them together, so each
 * finished screen's result goes, with the intent that started it, to the screen below. started
 * only grows. reset and restart rebuild process state by deleting the app folder and clearing
 * static singletons and flags through reflection. settle, waitFor, click and back are the loop
 * through which tests let the main looper and the screen changes move forward.
 */
package com.lorriza.apph;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lorriza.apph.SQLite.CustomPubSQLiteDB;
import com.lorriza.apph.entities.Code;
import com.lorriza.apph.entities.Utils;
import com.lorriza.standin.Servers;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The app as a launcher runs it under Robolectric: SplashActivity first, then each screen that the
 * top one starts (our own screens are built, other apps' intents are kept in {@link #external}),
 * and each finished screen hands its result to the one below.
 */
public class App {
    public final List<Activity> stack = new ArrayList<Activity>();
    public final List<Intent> external = new ArrayList<Intent>();
    /** Every screen started, in order, finished ones too. */
    public final List<Activity> started = new ArrayList<Activity>();
    /**
     * Same index as stack: the intent that started each screen, handed back with its result.
     */
    private final List<Intent> requests = new ArrayList<Intent>();

    /** A fresh install: no app data, no open databases or caches, the app not started. */
    public static void reset() throws Exception {
        // The folder goes first; the cleared singletons below would otherwise still hold databases
        // opened inside it.
        deleteTree(new File(Code._APP_FOLDERROOT));
        // Each listed class's m_objInstance is set to null, so the next use builds it again from
        // the files.
        for (String name : new String[] {"SQLite.UserSQLiteDB", "SQLite.GlobalSQLiteDB", "SQLite.TipsDataDB",
                "SQLite.DocSQLiteDB", "SQLite.ARSQLiteDB", "SQLite.TempUserSQLiteDB", "SQLite.CustomPubSQLiteDB",
                "entities.User", "entities.Countries", "entities.Dealers", "entities.Language"}) {
            setStatic(Class.forName("com.lorriza.apph." + name), "m_objInstance", null);
        }
        // A static map, cleared in place rather than replaced.
        Field items = CustomPubSQLiteDB.class.getDeclaredField("m_colItems");
        items.setAccessible(true);
        ((java.util.Map<?, ?>) items.get(null)).clear();
        setStatic(DealerMapsActivity.class, "thisPoint", null);
        setStatic(DealersActivity.class, "thisPoint", null);
        setStatic(com.lorriza.apph.tips.helper.ConnectionMonitor.class, "instance", null);
        MenuActivity.arFolder = "";
        setStatic(Utils.class, "INITIALIZED", false);
        setStatic(Utils.class, "DOWNLOADING", false);
        Utils.PopUpShown = false;
        // All server addresses are blanked, so none from an earlier test carries over.
        Code._SRV_URL = Code._SRV_WEBPAGE = Code._SRV_FOLDERARDB = Code._SRV_FOLDERPUB = Code._SRV_FOLDERIMG = Code._SRV_FOLDERGLOBAL = "";
        // a device has an id of its own; Robolectric's has none
        android.provider.Settings.Secure.putString(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "3f2a9c0d5e7b1a46");
    }

    /** Restarts the process: the caches go, the data stays. */
    public static void restart() throws Exception {
        // reset deletes the app folder, so the data is first moved beside it and moved back
        // afterwards; any old copy is deleted first so the rename can succeed.
        File keep = new File(new File(Code._APP_FOLDERROOT).getParentFile(), ".apph-keep");
        deleteTree(keep);
        new File(Code._APP_FOLDERROOT).renameTo(keep);
        reset();
        keep.renameTo(new File(Code._APP_FOLDERROOT));
    }

    static void setStatic(Class<?> cls, String field, Object value) throws Exception {
        Field f = cls.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    static void deleteTree(File f) {
        File[] children = f.listFiles();
        // listFiles returns null for a plain file or a missing path, which ends the recursion.
        if (children != null) for (File c : children) deleteTree(c);
        f.delete();
    }

    /** Starts the app from the launcher and lets it run until a screen is reached (or time is up). */
    public static App launch() {
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /** Starts the app with the given intent (from the launcher, or from a notification). */
    public static App launch(Intent intent) {
        App app = new App();
        // setClass makes SplashActivity the target whatever the intent named, so a notification
        // intent keeps its extras but still starts at the splash.
        intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), SplashActivity.class);
        app.push(Robolectric.buildActivity(SplashActivity.class, intent).setup().get(), intent);
        // Waits for a second screen. The result is ignored, so a launch that never leaves the
        // splash still returns after 20 seconds.
        app.waitFor(() -> app.stack.size() > 1);
        return app;
    }

    /** Starts the app from the launcher, without waiting. */
    public static App start() {
        App app = new App();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // Nothing is settled here; the test drives the looper itself.
        app.push(Robolectric.buildActivity(SplashActivity.class, intent).setup().get(), intent);
        return app;
    }

    public static App open(Class<? extends Activity> cls, Intent intent) {
        App app = new App();
        intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), cls);
        app.push(Robolectric.buildActivity(cls, intent).setup().get(), intent);
        // Settles once and does not wait for background work.
        app.settle();
        return app;
    }

    private void push(Activity a, Intent request) {
        started.add(a);
        stack.add(a);
        requests.add(request);
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T top() {
        // The cast is unchecked; asking for the wrong type fails with ClassCastException where the
        // caller uses the result.
        return stack.isEmpty() ? null : (T) stack.get(stack.size() - 1);
    }

    public boolean at(Class<? extends Activity> cls) {
        return top() != null && top().getClass() == cls;
    }

    /** One round: the main looper's work, the screens started and finished. */
    public void settle() {
        // Repeats until a pass changes nothing. Each pass handles at most one started or one
        // finished screen, then lets the looper run again, because new screens may post work.
        boolean moved = true;
        while (moved) {
            moved = false;
            shadowOf(Looper.getMainLooper()).idle();
            Activity top = top();
            if (top == null) return;
            // getNextStartedActivityForResult removes the intent it returns, so each start is
            // handled once.
            IntentForResult next = shadowOf(top).getNextStartedActivityForResult();
            if (next != null) {
                moved = true;
                Intent intent = next.intent;
                // Only intents that name a component in this app's package are built; implicit
                // intents and other packages go to external.
                if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(top.getPackageName())) {
                    try {
                        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                        push(Robolectric.buildActivity(cls, intent).setup().get(), intent);
                    } catch (ClassNotFoundException e) {
                        throw new RuntimeException(e);
                    }
                } else {
                    external.add(intent);
                }
                // Starts are handled before finishes, and the check repeats against the new top.
                continue;
            }
            if (top.isFinishing()) {
                moved = true;
                // The screen and its starting intent are popped together, keeping both lists at
                // the same length.
                stack.remove(stack.size() - 1);
                Intent request = requests.remove(requests.size() - 1);
                Activity below = top();
                int code = shadowOf(top).getResultCode();
                Intent data = shadowOf(top).getResultIntent();
                // When nothing is below, the app is closed: top() is null and screen() reports
                // "(closed)".
                if (below != null) shadowOf(below).receiveResult(request, code, data);
            }
        }
    }

    /** Settles until the condition holds; false when 20 seconds pass first. */
    public boolean waitFor(BooleanSupplier condition) {
        return waitFor(condition, 20000);
    }

    public boolean waitFor(BooleanSupplier condition, long millis) {
        // The condition is checked after each settle, so one that already holds returns true even
        // with a deadline of 0.
        long end = System.currentTimeMillis() + millis;
        while (true) {
            settle();
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                // The pause lets background threads such as AsyncTasks progress between settles.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    public void click(int id) {
        View v = top().findViewById(id);
        // A missing view fails with its resource entry name.
        if (v == null) throw new AssertionError("no view " + top().getResources().getResourceEntryName(id));
        v.performClick();
        settle();
    }

    public void back() {
        top().onBackPressed();
        settle();
    }

    /** The rows that the list shows, as the adapter builds them. */
    public static List<View> rows(AdapterView<?> list) {
        List<View> rows = new ArrayList<View>();
        Adapter adapter = list.getAdapter();
        // getView with a null convertView builds each row fresh, so the rows are not the list's
        // own child views, and rows that are off screen are included.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) rows.add(adapter.getView(i, null, list));
        return rows;
    }

    /** Every text shown in the view, depth first. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Hidden views, whether INVISIBLE or GONE, are skipped together with everything inside
        // them.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence t = ((TextView) view).getText();
            if (t != null && t.length() > 0) texts.add(t.toString());
        }
        // Lists are read through their adapter rows in position order rather than through their
        // children.
        if (view instanceof AdapterView) {
            for (View row : rows((AdapterView<?>) view)) collect(row, texts);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** The screen the app shows, and its texts. */
    public String screen() {
        Activity top = top();
        // Used as an assertion message, so a failed check shows where the app was.
        return top == null ? "(closed)" : top.getClass().getSimpleName() + " " + texts(top.getWindow().getDecorView());
    }
}
