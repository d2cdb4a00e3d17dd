package app.camera;

import b.p.m;

import java.util.HashMap;
import java.util.Map;

public class LiveDataRegistry {
    public static volatile LiveDataRegistry instance;

    public Map<String, m<?>> liveDataMap = new HashMap<>();

    /**
     * Double-checked locking; volatile makes the instance built inside the lock visible to other
     * threads.
     */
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
     * Creates an entry on first request, so later calls with the same key return the same object.
     */
    public m getLiveData(String key) {
        if (!liveDataMap.containsKey(key)) {
            liveDataMap.put(key, new m<>());
        }
        return liveDataMap.get(key);
    }
}
