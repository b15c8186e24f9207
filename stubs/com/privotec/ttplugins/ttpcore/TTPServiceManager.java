// Stand-in for the host, TTPCore: the services it hands to each plug-in.
package com.privotec.ttplugins.ttpcore;

import java.util.HashMap;
import java.util.Map;

public class TTPServiceManager {
    public static class ServiceMap {
        private final Map<Class<?>, Object> mServices = new HashMap<>();

        public <T> void addService(Class<T> serviceClass, T service) {
            mServices.put(serviceClass, service);
        }

        public <T> T getService(Class<T> serviceClass) {
            return serviceClass.cast(mServices.get(serviceClass));
        }
    }
}
