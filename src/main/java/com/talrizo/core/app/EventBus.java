/*
 * A process-wide publish and subscribe hub keyed by event name, holding listeners through weak
 * references. A listener that nothing else holds strongly stops receiving events once it is
 * collected. register and unregister change the lists under the instance lock. post prunes
 * collected entries and copies the live listeners under that lock, then calls them outside it, so
 * listeners may register or unregister during delivery. Exceptions from listeners are swallowed.
 */
package com.talrizo.core.app;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EventBus {

    public static interface EventListener {
        void onEvent(String event, Object data);
    }

    private static final EventBus instance = new EventBus();

    public static EventBus getInstance() {
        return instance;
    }

    /**
     * The map is concurrent, but the lists inside are plain ArrayLists, and this lock guards them.
     */
    private Map<String, List<WeakReference<EventListener>>> listeners = new ConcurrentHashMap<String, List<WeakReference<EventListener>>>();

    /**
     * A listener may register for several events. Registering it again for the same event is
     * ignored.
     */
    public synchronized void register(EventListener listener, String event) {
        List<WeakReference<EventListener>> ls = listeners.get(event);
        if (!containsReference(ls, listener)) {
            if (ls == null) {
                listeners.put(event, ls = new ArrayList<WeakReference<EventListener>>());
            }
            ls.add(new WeakReference<EventListener>(listener));
        }
    }

    /**
     * Removes the listener from every event. Lists left empty stay in the map.
     */
    public synchronized void unregister(EventListener listener) {
        for (Map.Entry<String, List<WeakReference<EventListener>>> e : listeners.entrySet()) {
            removeReference(e.getValue(), listener);
        }
    }

    public void post(String event, Object data) {
        List<EventListener> nls;
        synchronized (this) {
            List<WeakReference<EventListener>> ls = listeners.get(event);
            // Collected entries are dropped before the emptiness check, so an event whose
            // listeners were all collected returns early.
            purgeCleared(ls);
            if (ls == null || ls.size() == 0) {
                return;
            }
            nls = new ArrayList<EventListener>(toStrongList(ls));
        }
        // Listeners are called in registration order on the posting thread.
        for (EventListener ls : nls) {
            try {
                ls.onEvent(event, data);
            } catch (Exception e) {

            }
        }
    }

    private <T> List<T> toStrongList(List<WeakReference<T>> list) {
        List<T> ls = new ArrayList<T>();
        if (list != null) {
            for (WeakReference<T> wk : list) {
                T t = wk.get();
                if (t != null) {
                    ls.add(t);
                }
            }
        }
        return ls;
    }

    private <T> void removeReference(List<WeakReference<T>> list, T object) {
        if (list != null && object != null) {
            // Walks backwards so removing an entry does not skip the next one. Matching is by
            // identity, not equals.
            for (int i = list.size() - 1; i >= 0; i--) {
                WeakReference<T> wk = list.get(i);
                if (wk.get() == object) {
                    list.remove(wk);
                }
            }
        }
    }

    private <T> boolean containsReference(List<WeakReference<T>> list, T object) {
        if (list != null && object != null) {
            for (WeakReference<T> wk : list) {
                if (wk.get() == object) {
                    return true;
                }
            }
        }
        return false;
    }

    private <T> void purgeCleared(List<WeakReference<T>> list) {
        if (list != null) {
            // Iterates backwards so that removing by index leaves earlier positions unchanged.
            for (int i = list.size() - 1; i >= 0; i--) {
                WeakReference<T> wk = list.get(i);
                if (wk.get() == null) {
                    list.remove(i);
                }
            }
        }
    }

}
