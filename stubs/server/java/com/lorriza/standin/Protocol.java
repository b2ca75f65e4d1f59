// Stand-in for the app's servers: what each request is answered, from the stand-in's own data.
package com.lorriza.standin;

import java.nio.charset.StandardCharsets;
import java.util.Map;

public class Protocol {
    static final String EOF = "--EOF--";

    /** The answer's bytes, or null for "not found". */
    static byte[] answer(String host, String path, Map<String, String> params) throws Exception {
        if (path.equals("/_mobile.php")) return text(documents(params));
        if (path.equals("/_mobileNotify.php")) return text("OK");
        return null;
    }

    /** _mobile.php: REPLYDATA;record;record--EOF--, or REPLYNULL. */
    static String documents(Map<String, String> params) throws Exception {
        String command = params.getOrDefault("command", "");
        switch (command) {
            default:
                return "REPLYNULL";
        }
    }

    static byte[] text(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }
}
