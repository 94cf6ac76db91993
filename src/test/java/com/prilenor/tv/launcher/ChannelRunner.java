package com.prilenor.tv.launcher;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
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
        if (properties == null || channel == null || channel.isEmpty()) {
            return properties;
        }
        try {
            Path manifest = Paths.get(properties.getProperty("android_merged_manifest"));
            String text = new String(Files.readAllBytes(manifest), StandardCharsets.UTF_8).replaceFirst(
                    "(android:name=\"UMENG_CHANNEL\"\\s+android:value=\")[^\"]*\"", "$1" + channel + "\"");
            Path copy = Files.createTempFile("AndroidManifest-" + channel, ".xml");
            Files.write(copy, text.getBytes(StandardCharsets.UTF_8));
            copy.toFile().deleteOnExit();
            properties.setProperty("android_merged_manifest", copy.toString());
        } catch (IOException e) {
            throw new IllegalStateException("cannot write the manifest of channel " + channel, e);
        }
        return properties;
    }
}
