package org.greenrobot.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Host stand-in (Robolectric): how EventBus calls a subscriber method. On a phone (ART) a public method may be
 * invoked by reflection even when its class is not public (an anonymous subscriber such as
 * {@code new ILockCallBack() {...}}); the JVM refuses that unless the method is made accessible. This shadow does
 * only that, then invokes as EventBus does. Use with {@code instrumentedPackages = "org.greenrobot.eventbus"}.
 * It touches no project class.
 */
@Implements(value = EventBus.class, isInAndroidSdk = false)
public class ShadowEventBus {

    @RealObject
    private EventBus realBus;

    @Implementation
    protected void invokeSubscriber(Subscription subscription, Object event) throws Exception {
        Method method = subscription.subscriberMethod.method;
        method.setAccessible(true);
        try {
            method.invoke(subscription.subscriber, event);
        } catch (InvocationTargetException e) {
            Method handle = EventBus.class.getDeclaredMethod("handleSubscriberException", Subscription.class, Object.class, Throwable.class);
            handle.setAccessible(true);
            handle.invoke(realBus, subscription, event, e.getCause());
        }
    }
}
