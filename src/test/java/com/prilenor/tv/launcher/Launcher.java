package com.prilenor.tv.launcher;

import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Plays the TV's part: starts the backend stand-in, the app's MainApplication and its launcher
 * activity under Robolectric, then presses the remote's keys given as arguments.
 * <p>
 * Arguments: UP DOWN LEFT RIGHT OK BACK MENU ENTER, wait:N, text:..., start:CLASS_OR_URI [extra:NAME=VALUE ...],
 * and as the first argument only channel:NAME.
 */
public class Launcher {

    public static void main(String[] given) {
        // Maven hands all the keys on as one argument
        String[] args = String.join(" ", given).trim().split("\\s+");
        if (args.length == 1 && args[0].isEmpty()) {
            args = new String[0];
        }
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.setProperty("launcher.args", String.join("\u0001", args));
        if (args.length > 0 && args[0].startsWith("channel:")) {
            System.setProperty("launcher.channel", args[0].substring("channel:".length()));
        }
        Result result = new JUnitCore().run(Request.method(LauncherSession.class, "run"));
        for (Failure failure : result.getFailures()) {
            System.out.println("The launcher stopped: " + failure.getMessage());
            failure.getException().printStackTrace(System.out);
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
