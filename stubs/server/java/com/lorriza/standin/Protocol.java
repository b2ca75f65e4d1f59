// Stand-in for the app's servers: what each request is answered, from the stand-in's own data.
package com.lorriza.standin;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Protocol {
    static final String EOF = "--EOF--";

    /** vin → device uid, as the notification server recorded them (command=vinUid). */
    public static final Map<String, String> vinUids = new ConcurrentHashMap<String, String>();

    /** The answer's bytes, or null for "not found". */
    static byte[] answer(String host, String path, Map<String, String> params) throws Exception {
        if (path.equals("/_mobile.php")) return text(documents(params));
        if (path.equals("/_mobileNotify.php")) return text(notifications(params));
        if (path.startsWith("/car_png/")) return file("car_png", path.substring("/car_png/".length()));
        return null;
    }

    /** _mobile.php: REPLYDATA;record;record--EOF--, or REPLYNULL. */
    static String documents(Map<String, String> params) throws Exception {
        String command = params.getOrDefault("command", "");
        List<String> records = new ArrayList<String>();
        switch (command) {
            case "vin": {
                String[] car = Catalog.find("vin", params.getOrDefault("in_vin", ""));
                records.add(car == null ? "INVALID" : String.join("|", Arrays.copyOfRange(car, 1, car.length)));
                break;
            }
            case "lang": {
                // in_prefix: the model code; in_pattern: eng.gear.opt
                for (String[] market : Catalog.records("market")) {
                    if (market[0].equals(params.get("in_prefix")) && market[1].equals(params.get("in_pattern"))) {
                        for (int i = 2; i < market.length; i++) {
                            String[] country = market[i].split("=", 2);
                            records.add(country[1] + "|" + country[0]);
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
        return reply(records);
    }

    /** _mobileNotify.php: records what it is told; the app reads no answer. */
    static String notifications(Map<String, String> params) {
        if ("vinUid".equals(params.get("command"))) vinUids.put(params.get("vin"), params.get("uid"));
        return "OK";
    }

    static String reply(List<String> records) {
        return records.isEmpty() ? "REPLYNULL" : "REPLYDATA;" + String.join(";", records) + EOF;
    }

    /** A file of the data folder, or null; no path leaves the folder. */
    static byte[] file(String folder, String name) throws Exception {
        if (name.contains("..") || name.contains("/")) return null;
        File f = new File(new File(Catalog.dir(), folder), name);
        return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
    }

    static byte[] text(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }
}
