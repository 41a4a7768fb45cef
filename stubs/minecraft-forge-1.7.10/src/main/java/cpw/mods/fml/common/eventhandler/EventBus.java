// Stand-in for FML 1.7.10's cpw.mods.fml.common.eventhandler.EventBus: @SubscribeEvent methods of registered objects receive the events of their parameter type.
package cpw.mods.fml.common.eventhandler;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Unlike FML, handlers run in registration order, with no priorities and no filtering on
 * cancellation.
 */
public class EventBus {
    private final Map<Object, List<Method>> listeners = new LinkedHashMap<Object, List<Method>>();

    public void register(Object target) {
        List<Method> methods = new ArrayList<Method>();
        for (Method method : target.getClass().getMethods()) {
            if (method.isAnnotationPresent(SubscribeEvent.class) && method.getParameterTypes().length == 1) methods.add(method);
        }
        listeners.put(target, methods);
    }

    public boolean post(Event event) {
        for (Map.Entry<Object, List<Method>> listener : new ArrayList<Map.Entry<Object, List<Method>>>(listeners.entrySet())) {
            for (Method method : listener.getValue()) {
                if (!method.getParameterTypes()[0].isInstance(event)) continue;
                try {
                    method.invoke(listener.getKey(), event);
                } catch (Exception e) {
                    throw new RuntimeException("Event handler failed: " + method, e);
                }
            }
        }
        // This always answers false. FML answers whether a cancelable event was canceled.
        return false;
    }
}
