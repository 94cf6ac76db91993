package com.prilenor.tv.launcher;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric's runner, with the manifest's UMENG_CHANNEL meta-data read as the store channel
 * given in the system property "launcher.channel" (the build of that store), when it is set.
 */
public class ChannelRunner extends RobolectricTestRunner {

    public ChannelRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected Properties getBuildSystemApiProperties() {
        Properties properties = super.getBuildSystemApiProperties();
        String channel = System.getProperty("launcher.channel");
        // Without a channel, or without build properties, the stock manifest and resources are
        // used unchanged.
        if (properties == null || channel == null || channel.isEmpty()) {
            return properties;
        }
        try {
            Path manifest = Paths.get(properties.getProperty("android_merged_manifest"));
            // Only the first match is rewritten, and only where android:value follows android:name
            // with nothing but whitespace between them; any other layout leaves the channel as
            // built.
            String text = new String(Files.readAllBytes(manifest), StandardCharsets.UTF_8).replaceFirst(
                    "(android:name=\"UMENG_CHANNEL\"\\s+android:value=\")[^\"]*\"", "$1" + channel + "\"");
            Path copy = Files.createTempDirectory("channel-" + channel).resolve("AndroidManifest.xml");
            Files.write(copy, text.getBytes(StandardCharsets.UTF_8));
            // deleteOnExit removes files in reverse order of registration, so the file goes before
            // its directory and the directory is empty when deleted.
            copy.toFile().deleteOnExit();
            copy.getParent().toFile().deleteOnExit();
            properties.setProperty("android_merged_manifest", copy.toString());
            // Robolectric reads the meta-data from the manifest compiled into the resources: they
            // are made again by aapt, as the build makes them, from that store's manifest
            Path apk = Files.createTempFile("resources-" + channel, ".ap_");
            apk.toFile().deleteOnExit();
            Path aar = Paths.get(properties.getProperty("android_resource_apk")).getParent().resolve("aar");
            List<String> aapt = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "--auto-add-overlay",
                    "-M", copy.toString(), "-I", "/usr/share/android-framework-res/framework-res.apk",
                    "-F", apk.toString(), "-A", "src/main/assets", "-S", "src/main/res"));
            // The support libraries' resources are added with -S so the app's references to them
            // resolve.
            for (String library : new String[] {"appcompat-v7", "support-compat", "recyclerview-v7", "support-media-compat", "coordinatorlayout"}) {
                aapt.add("-S");
                aapt.add(aar.resolve("com.android.support." + library).resolve("res").toString());
            }
            // A failing aapt fails the whole run rather than leaving the old channel in the
            // resources.
            if (new ProcessBuilder(aapt).inheritIO().start().waitFor() != 0) {
                throw new IllegalStateException("aapt failed for channel " + channel);
            }
            properties.setProperty("android_resource_apk", apk.toString());
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("cannot write the manifest of channel " + channel, e);
        }
        return properties;
    }
}
