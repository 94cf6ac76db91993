/*
 * An observable base for data models that holds its listeners weakly, so a model does not keep
 * screens alive. Each notify method copies the live listeners under the instance lock, then calls
 * them outside it, swallowing their exceptions. @JsonIgnore keeps the listener machinery out of
 * Jackson serialization of subclasses.
 */
package com.talrizo.core.app;

import com.talrizo.core.bean.response.BaseResponse;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;

public class ModelNotifier {
    interface ModelListener {
        void onModelUpdated();

        void onModelStatus(int status);

        void onModelError(BaseResponse response);
    }

    public ModelNotifier() {

    }

    @JsonIgnore
    List<WeakReference<ModelListener>> listeners = new ArrayList<WeakReference<ModelListener>>();

    @JsonIgnore
    public void addListener(ModelListener listener) {
        if (listener == null) {
            return;
        }

        synchronized (this) {
            boolean exist = false;
            for (WeakReference<ModelListener> ml : this.listeners) {
                if (ml == null) {
                    continue;
                }
                ModelListener lis = ml.get();
                if (lis == listener) {
                    exist = true;
                    break;
                }
            }
            if (!exist) {
                this.listeners.add(new WeakReference<ModelListener>(listener));
            }

            removeCleared();
        }
    }

    private void removeCleared() {
        int i = 0;
        // The index advances only when an entry is kept, because a removal shifts the next entry
        // into the same slot.
        while (i < this.listeners.size()) {
            if (this.listeners.get(i).get() == null) {
                this.listeners.remove(i);
            } else {
                i++;
            }
        }
    }

    @JsonIgnore
    public void notifyModelUpdate() {
        List<ModelListener> ls = new ArrayList<ModelListener>();
        synchronized (this) {
            for (WeakReference<ModelListener> ml : this.listeners) {
                ModelListener l = ml != null ? ml.get() : null;
                if (l != null) {
                    ls.add(l);
                }
            }
        }
        for (ModelListener l : ls) {
            try {
                l.onModelUpdated();
            } catch (Exception e) {
            }
        }
    }

    @JsonIgnore
    public void notifyModelUpdate(int code) {
        List<ModelListener> ls = new ArrayList<ModelListener>();
        synchronized (this) {
            for (WeakReference<ModelListener> ml : this.listeners) {
                ModelListener l = ml != null ? ml.get() : null;
                if (l != null) {
                    ls.add(l);
                }
            }
        }
        for (ModelListener l : ls) {
            try {
                l.onModelStatus(code);
            } catch (Exception e) {
            }
        }
    }

    @JsonIgnore
    public void notifyModelResponseError(BaseResponse response) {
        List<ModelListener> ls = new ArrayList<ModelListener>();
        synchronized (this) {
            for (WeakReference<ModelListener> ml : this.listeners) {
                ModelListener l = ml != null ? ml.get() : null;
                if (l != null) {
                    ls.add(l);
                }
            }
        }
        for (ModelListener l : ls) {
            try {
                l.onModelError(response);
            } catch (Exception e) {
            }
        }
    }
}
