/*
 * Keeps a process-wide registry of running WApplication objects keyed by their exact runtime
 * class, so callers can ask whether one is running and fetch it; every static method goes through
 * one lazily created instance.
 */
package dalvalin;

import java.util.HashMap;
import java.util.Map;

import org.jdesktop.application.Application;

/**
 * tento singleton je urceny na kontrolu nad spustenym applikaci.
 */

public final class ApplicationManager {

    private final Map<Class<? extends WApplication>,WApplication> instances
            = new HashMap<Class<? extends WApplication>, WApplication>(7);

    private static ApplicationManager instance;

    private ApplicationManager(){}

    public static void registerApplication(WApplication application) {
        // Registering a second object of the same class replaces the first, and lookups match only
        // the exact class, so a subclass is not found under its superclass.
        getInstance().instances.put(application.getClass(),application);
    }

    public static void unRegisterApplication(WApplication application) {
        getInstance().instances.remove(application.getClass());
    }

    public static boolean isApplicationRunning(Class<? extends Application> appClass) {
        return getInstance().instances.containsKey(appClass);
    }

    public static Application getInstance(Class<? extends Application> appClass) {
        return getInstance().instances.get(appClass);
    }

    private static ApplicationManager getInstance() {
        if (instance == null) {
            instance = new ApplicationManager();
        }
        return instance;
    }
}
