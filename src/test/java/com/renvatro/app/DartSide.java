/*
 * Reads a script file line by line and turns each line into a call on AppHarness, so the app can
 * be driven step by step from a script. After the last line it lets the app run on, then waits
 * until no start holds the start mutex.
 */
package com.renvatro.app;

import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the app under Robolectric and plays the Dart side from the script named by
 * -Dscript. Lines: "call METHOD {json}", "listen CHANNEL", "broadcast ACTION", "wait MS";
 * "#" starts a comment.
 */
@RunWith(RobolectricTestRunner.class)
public class DartSide {
    @Test
    public void play() throws Exception {
        AppHarness app = new AppHarness();
        for (String line : Files.readAllLines(Path.of(System.getProperty("script")))) {
            // The limit of 3 keeps a JSON argument that contains spaces in one piece; a blank line
            // trims to one empty token and is skipped.
            String[] step = line.trim().split("\\s+", 3);
            if (step[0].isEmpty() || step[0].startsWith("#")) continue;
            System.out.println("> " + line.trim());
            switch (step[0]) {
                case "call":
                    app.call(step[1], step.length > 2 ? toMap(new JSONObject(step[2])) : null);
                    break;
                case "listen":
                    app.listen(step[1]);
                    break;
                case "broadcast":
                    app.broadcast(step[1]);
                    break;
                case "wait":
                    app.waitFor(Long.parseLong(step[1]));
                    break;
                default:
                    throw new IllegalArgumentException("unknown step: " + line);
            }
        }
        // Half a second more lets replies and events for the last step arrive before finish waits
        // on the start mutex.
        app.waitFor(500);
        app.finish();
    }

    /**
     * Nested objects become nested maps in keySet order; arrays and other values are put in as
     * org.json returns them.
     */
    private static java.util.Map<String, Object> toMap(JSONObject json) throws Exception {
        java.util.Map<String, Object> map = new java.util.LinkedHashMap<>();
        for (String key : json.keySet()) {
            Object value = json.get(key);
            map.put(key, value instanceof JSONObject ? toMap((JSONObject) value) : value);
        }
        return map;
    }
}
