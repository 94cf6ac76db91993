package com.prilenor.tv.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.dratatix.plugin.service.PluginService;
import com.prilenor.tv.server.BackendServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

/** The launcher's session inside Robolectric; see {@link Launcher}. */
@RunWith(ChannelRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class LauncherSession {

    /** One started activity and the request code its starter waits on (-1: none). */
    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        final int requestCode;

        Entry(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }

        Activity activity() {
            return controller.get();
        }
    }

    private final List<Entry> stack = new ArrayList<>();
    private Application app;
    private Toast lastToast;
    /** The source each video view was last made ready with, as the TV's decoder did. */
    private final Map<VideoView, String> videoSources = new WeakHashMap<>();

    @Test
    public void run() throws Exception {
        String joined = System.getProperty("launcher.args", "");
        List<String> args = new ArrayList<>();
        for (String arg : joined.split("\u0001")) {
            if (!arg.isEmpty() && !arg.startsWith("channel:")) {
                args.add(arg);
            }
        }
        BackendServer backend = BackendServer.start(BackendServer.configuredPort());
        // every media source plays as a one-minute stream that is ready at once
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        try {
            app = RuntimeEnvironment.getApplication();
            // a TV has no touch screen: its windows are never in touch mode, so the first focusable view takes focus
            InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
            // every TV has an Android id, which Robolectric leaves unset
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "7f3a9c21d84e5b06");
            System.out.println("Application: " + app.getClass().getName()
                    + (app.getClass() == Application.class ? " (the manifest names no application class of the app yet)" : ""));
            System.out.println("Backend stand-in on port " + backend.getPort());
            installYuemePlugin();
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
            if (launchers.isEmpty()) {
                System.out.println("The manifest names no launcher activity yet: the app's start screen is not in the build.");
            } else {
                main.setClassName(app.getPackageName(), launchers.get(0).activityInfo.name);
                launch(main, -1);
            }
            settle();
            print("start");
            for (int i = 0; i < args.size(); i++) {
                String arg = args.get(i);
                if (arg.startsWith("start:")) {
                    Intent intent = startIntent(arg.substring("start:".length()));
                    while (i + 1 < args.size() && args.get(i + 1).startsWith("extra:")) {
                        putExtra(intent, args.get(++i).substring("extra:".length()));
                    }
                    launch(intent, -1);
                } else {
                    step(arg);
                }
                settle();
                print(arg);
            }
        } finally {
            backend.stop();
        }
    }

    /** The TV's Yueme pay plugin, the service that its store's build binds by action. */
    private void installYuemePlugin() {
        ComponentName plugin = new ComponentName(app, PluginService.class);
        Intent bind = new Intent("com.dratatix.plugin.service.IMyService").setComponent(plugin);
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(plugin);
        shadowOf(app.getPackageManager()).addIntentFilterForService(plugin, new IntentFilter(bind.getAction()));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, plugin,
                Robolectric.buildService(PluginService.class).create().get().onBind(bind));
    }

    private void step(String arg) {
        if (arg.startsWith("wait:")) {
            int seconds = Integer.parseInt(arg.substring("wait:".length()));
            for (int s = 0; s < seconds; s++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                if (top() != null) {
                    playVideos(top().getWindow().getDecorView(), 1000);
                }
                settle();
            }
            return;
        }
        Activity activity = top();
        if (activity == null) {
            System.out.println("No activity is showing: " + arg + " goes nowhere.");
            return;
        }
        if (arg.startsWith("text:")) {
            View focus = activity.getWindow().getDecorView().findFocus();
            if (focus instanceof EditText) {
                ((EditText) focus).append(arg.substring("text:".length()));
            } else {
                System.out.println("The focused view takes no text.");
            }
            return;
        }
        int code = keyCode(arg);
        Dialog dialog = shownDialog(activity);
        boolean handled = false;
        Window window = dialog != null ? dialog.getWindow() : activity.getWindow();
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            KeyEvent event = new KeyEvent(action, code);
            if (dialog != null) {
                handled |= dialog.dispatchKeyEvent(event);
            } else {
                handled |= activity.dispatchKeyEvent(event);
            }
        }
        int direction = focusDirection(code);
        View focus = window.getDecorView().findFocus();
        if (!handled && direction != 0 && focus != null) {
            // what the window's view root does with an arrow that no view or screen takes
            View next = focus.focusSearch(direction);
            if (next != null) {
                next.requestFocus(direction);
            }
        }
    }

    private static int focusDirection(int code) {
        switch (code) {
            case KeyEvent.KEYCODE_DPAD_UP: return View.FOCUS_UP;
            case KeyEvent.KEYCODE_DPAD_DOWN: return View.FOCUS_DOWN;
            case KeyEvent.KEYCODE_DPAD_LEFT: return View.FOCUS_LEFT;
            case KeyEvent.KEYCODE_DPAD_RIGHT: return View.FOCUS_RIGHT;
            default: return 0;
        }
    }

    private static int keyCode(String key) {
        switch (key) {
            case "UP": return KeyEvent.KEYCODE_DPAD_UP;
            case "DOWN": return KeyEvent.KEYCODE_DPAD_DOWN;
            case "LEFT": return KeyEvent.KEYCODE_DPAD_LEFT;
            case "RIGHT": return KeyEvent.KEYCODE_DPAD_RIGHT;
            case "OK": return KeyEvent.KEYCODE_DPAD_CENTER;
            case "BACK": return KeyEvent.KEYCODE_BACK;
            case "MENU": return KeyEvent.KEYCODE_MENU;
            case "ENTER": return KeyEvent.KEYCODE_ENTER;
            default: throw new IllegalArgumentException("unknown key word: " + key);
        }
    }

    private Intent startIntent(String target) {
        if (target.contains("://")) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse(target));
        }
        String name = target.startsWith(".") ? app.getPackageName() + target : target;
        return new Intent().setClassName(app.getPackageName(), name);
    }

    /** NAME=VALUE: a whole number is an int (a long where the name says _L_), true/false a boolean, else a string. */
    private static void putExtra(Intent intent, String extra) {
        int eq = extra.indexOf('=');
        String name = extra.substring(0, eq);
        String value = extra.substring(eq + 1);
        if (value.matches("-?\\d+")) {
            if (name.contains("_L_")) {
                intent.putExtra(name, Long.parseLong(value));
            } else {
                intent.putExtra(name, Integer.parseInt(value));
            }
        } else if (value.equals("true") || value.equals("false")) {
            intent.putExtra(name, Boolean.parseBoolean(value));
        } else {
            intent.putExtra(name, value);
        }
    }

    private Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity();
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent, int requestCode) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null || info.activityInfo == null) {
                System.out.println("Outside the app (no activity of its manifest takes it): " + intent);
                return;
            }
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            intent.setComponent(component);
        }
        Class<? extends Activity> type;
        try {
            type = (Class<? extends Activity>) Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            System.out.println("Not in the build yet: " + component.getClassName());
            return;
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).activity().getClass() == type) {
                    while (stack.size() > i + 1) {
                        finishTop(false);
                    }
                    stack.get(i).controller.newIntent(intent);
                    return;
                }
            }
        }
        Entry previous = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (previous != null) {
            previous.controller.pause();
        }
        try {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            stack.add(new Entry(controller, requestCode));
            controller.setup();
            shadowOf(Looper.getMainLooper()).idle();
            showFocused(controller);
        } catch (RuntimeException e) {
            System.out.println("The screen " + type.getName() + " failed to start:");
            e.printStackTrace(System.out);
        }
        if (previous != null) {
            boolean noHistory = (previous.activity().getIntent().getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0;
            if (noHistory) {
                previous.activity().finish();
            } else {
                previous.controller.stop();
            }
        }
    }

    private void finishTop(boolean resumeBelow) {
        Entry done = stack.remove(stack.size() - 1);
        Activity activity = done.activity();
        try {
            done.controller.pause().stop().destroy();
        } catch (RuntimeException e) {
            System.out.println("Closing " + activity.getClass().getName() + " failed: " + e);
        }
        if (stack.isEmpty() || !resumeBelow) {
            return;
        }
        Entry below = stack.get(stack.size() - 1);
        if (done.requestCode >= 0) {
            ShadowActivity shadow = shadowOf(activity);
            shadowOf(below.activity()).receiveResult(activity.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        }
        if (!below.activity().isFinishing()) {
            below.controller.restart().start().resume();
            showFocused(below.controller);
        }
    }

    /**
     * What the TV's window manager does for the window on top: it gets the window focus, and, as a
     * window out of touch mode does on its first layout, the first focusable view takes the focus
     * when none has it.
     */
    private static void showFocused(ActivityController<? extends Activity> controller) {
        Activity activity = controller.get();
        if (activity.isFinishing()) {
            return;
        }
        controller.windowFocusChanged(true);
        View decor = activity.getWindow().getDecorView();
        if (!decor.hasFocus()) {
            decor.restoreDefaultFocus();
        }
    }

    /** Runs the main looper and waits for background work until nothing changes, following started and finished screens. */
    private void settle() {
        int quiet = 0;
        long end = System.currentTimeMillis() + 15000;
        while (quiet < 3 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = false;
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                int requestCode = -1;
                Activity from = top();
                if (from != null) {
                    ShadowActivity.IntentForResult forResult = shadowOf(from).getNextStartedActivityForResult();
                    if (forResult != null && forResult.intent.filterEquals(next)) {
                        requestCode = forResult.requestCode;
                    }
                }
                launch(next, requestCode);
                changed = true;
            }
            Activity shown = top();
            if (shown != null && playVideos(shown.getWindow().getDecorView(), 0)) {
                changed = true;
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                Activity activity = stack.get(i).activity();
                if (activity.isFinishing() || activity.isDestroyed()) {
                    if (i == stack.size() - 1) {
                        finishTop(true);
                    } else {
                        Entry done = stack.remove(i);
                        done.controller.stop().destroy();
                    }
                    changed = true;
                }
            }
            if (changed) {
                quiet = 0;
            } else {
                quiet++;
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    /** The latest dialog while it shows over this activity (a dialog of a screen below stays below it). */
    private static Dialog shownDialog(Activity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        Context owner = dialog.getContext();
        while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
            owner = ((ContextWrapper) owner).getBaseContext();
        }
        return owner == activity ? dialog : null;
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return String.valueOf(((TextView) view).getText());
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = texts(((ViewGroup) view).getChildAt(i));
                if (!text.isEmpty()) {
                    all.append(all.length() > 0 ? " " : "").append(text);
                }
            }
        }
        return all.toString();
    }

    /**
     * The TV's decoder for the video views on screen: a view given a source is ready at once with a
     * one-minute stream; a playing view moves on by the time passed and completes at its end.
     */
    private boolean playVideos(View view, int elapsedMs) {
        boolean changed = false;
        if (view instanceof VideoView) {
            VideoView video = (VideoView) view;
            ShadowVideoView shadow = shadowOf(video);
            String source = shadow.getVideoURIString() != null ? shadow.getVideoURIString() : shadow.getVideoPath();
            if (source != null && !source.equals(videoSources.get(video))) {
                videoSources.put(video, source);
                shadow.setDuration(60000);
                ReflectionHelpers.setField(shadow, "currentPosition", 0);
                if (shadow.getOnPreparedListener() != null) {
                    shadow.getOnPreparedListener().onPrepared(new MediaPlayer());
                }
                changed = true;
            } else if (source != null && elapsedMs > 0 && shadow.getCurrentVideoState() == ShadowVideoView.START) {
                int duration = ReflectionHelpers.getField(shadow, "duration");
                int before = ReflectionHelpers.getField(shadow, "currentPosition");
                int position = Math.min(duration, before + elapsedMs);
                ReflectionHelpers.setField(shadow, "currentPosition", position);
                if (before < duration && position >= duration && shadow.getOnCompletionListener() != null) {
                    shadow.getOnCompletionListener().onCompletion(new MediaPlayer());
                }
                changed = true;
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                changed |= playVideos(((ViewGroup) view).getChildAt(i), elapsedMs);
            }
        }
        return changed;
    }

    private void print(String step) {
        System.out.println("== after " + step);
        Toast latest = ShadowToast.getLatestToast();
        if (latest != null && latest != lastToast) {
            // a toast with a view of its own shows the texts of that view
            CharSequence text = ShadowToast.getTextOfLatestToast();
            System.out.println("toast: " + (text != null ? text : texts(latest.getView())));
            lastToast = latest;
        }
        Activity activity = top();
        if (activity == null) {
            System.out.println("activity: none (the app has closed)");
            return;
        }
        System.out.println("activity: " + activity.getClass().getName());
        // the window's focused view (Robolectric's Activity.getCurrentFocus answers only what a test set)
        View focus = activity.getWindow().getDecorView().findFocus();
        System.out.println("focused: " + (focus == null ? "none" : describe(focus)));
        Dialog dialog = shownDialog(activity);
        if (dialog != null && dialog.getWindow() != null) {
            System.out.println("dialog:");
            tree(dialog.getWindow().getDecorView(), 1, dialog.getWindow().getDecorView().findFocus());
        }
        tree(activity.findViewById(android.R.id.content), 0, focus);
    }

    private void tree(View view, int depth, View focus) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < depth; i++) {
            line.append("  ");
        }
        line.append(describe(view));
        if (view == focus) {
            line.append(" [focused]");
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                tree(group.getChildAt(i), depth + 1, focus);
            }
        }
    }

    private String describe(View view) {
        StringBuilder text = new StringBuilder(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                text.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                text.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(" \"").append(((TextView) view).getText()).append('"');
        } else if (view.getContentDescription() != null) {
            text.append(" (").append(view.getContentDescription()).append(')');
        }
        return text.toString();
    }
}
