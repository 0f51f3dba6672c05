// Stand-in for the host app's ICoreManagerBase: looks up cores, and is the event bus. An event
// notifyClients(X.class, "m", args) calls, on every registered client, each method annotated
// @CoreEvent(coreClientClass = X.class) named m that takes those arguments, on the main thread,
// client by client in the order they registered.
package com.garvato.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ICoreManagerBase {
    public static Context appContext;

    /** Registered clients in the order they registered, each once (compared by identity). */
    private static final List<Object> clients = new ArrayList<>();

    public static <T> T getCore(Class<T> api) {
        return CoreFactory.getCore(api);
    }

    public static synchronized void addClient(Object client) {
        for (Object registered : clients) {
            if (registered == client) {
                return;
            }
        }
        clients.add(client);
    }

    public static synchronized void removeClient(Object client) {
        clients.removeIf(registered -> registered == client);
    }

    /** The host unloads the plug-in: no client stays registered and no core is known. */
    public static synchronized void reset() {
        clients.clear();
        CoreFactory.clear();
    }

    public static void notifyClients(Class<?> clientClass, String methodName, Object... args) {
        Object[] values = args == null ? new Object[]{null} : args;
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> dispatch(clientClass, methodName, values));
        } else {
            dispatch(clientClass, methodName, values);
        }
    }

    private static void dispatch(Class<?> clientClass, String methodName, Object[] args) {
        List<Object> receivers;
        synchronized (ICoreManagerBase.class) {
            receivers = new ArrayList<>(clients);
        }
        for (Object receiver : receivers) {
            for (Method method : receiver.getClass().getMethods()) {
                CoreEvent event = method.getAnnotation(CoreEvent.class);
                if (event != null && event.coreClientClass() == clientClass && method.getName().equals(methodName)
                        && accepts(method.getParameterTypes(), args)) {
                    invoke(receiver, method, args);
                }
            }
        }
    }

    private static boolean accepts(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            Class<?> type = types[i].isPrimitive() ? box(types[i]) : types[i];
            if (args[i] == null ? types[i].isPrimitive() : !type.isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> box(Class<?> primitive) {
        return java.lang.reflect.Array.get(java.lang.reflect.Array.newInstance(primitive, 1), 0).getClass();
    }

    private static void invoke(Object receiver, Method method, Object[] args) {
        try {
            method.setAccessible(true);
            method.invoke(receiver, args);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            throw cause instanceof RuntimeException ? (RuntimeException) cause : new IllegalStateException(cause);
        }
    }
}
