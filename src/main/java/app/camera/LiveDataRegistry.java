/*
 * Process-wide registry that hands out one MutableLiveData per string key, created on first
 * request; getInstance lazily creates the single registry with double-checked locking on the
 * volatile instance field.
 */
package app.camera;

import androidx.lifecycle.MutableLiveData;

import java.util.HashMap;
import java.util.Map;

public class LiveDataRegistry {
    public static volatile LiveDataRegistry instance;

    public Map<String, MutableLiveData<?>> liveDataMap = new HashMap<>();

    public static LiveDataRegistry getInstance() {
        if (instance == null) {
            synchronized (LiveDataRegistry.class) {
                if (instance == null) {
                    instance = new LiveDataRegistry();
                }
            }
        }
        return instance;
    }

    /**
     * Repeated calls with the same key return the same object.
     */
    public MutableLiveData getLiveData(String key) {
        if (!liveDataMap.containsKey(key)) {
            liveDataMap.put(key, new MutableLiveData<>());
        }
        return liveDataMap.get(key);
    }
}
