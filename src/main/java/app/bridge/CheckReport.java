/*
 * Handles an uncaught exception by forwarding it, only on API levels below 28, to the thread
 * pre-handler returned by a reflective static method on Thread. The method is looked up on first
 * use and the outcome, a Method or null, is cached in a volatile field so later calls skip
 * reflection. On API 28 and later, or when no handler is obtained, the exception is not passed
 * anywhere.
 */
package app.bridge;

import async.ExceptionHandler;
import async.ExceptionHandlerKey;

import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import scope.BaseContextElement;

public final class CheckReport extends BaseContextElement implements ExceptionHandler {
    /**
     * Holds this instance as a marker meaning the lookup has not run yet; afterwards it holds the
     * Method or null, and a cached null means a failed lookup is not retried.
     */
    private volatile Object _preHandler = this;

    public CheckReport() {
        super(ExceptionHandlerKey.INSTANCE);
    }

    @Override
    public final void handleUncaught(Throwable exception) throws IllegalAccessException, InvocationTargetException {
        Object result;
        if (Build.VERSION.SDK_INT < 28) {
            // Looks up Thread.getUncaughtExceptionPreHandler once and caches the method (or null)
            Object pre = this._preHandler;
            Method method;
            if (pre != this) {
                method = (Method) pre;
            } else {
                try {
                    Class cls = Thread.class;
                    method = cls.getDeclaredMethod("getUncaughtExceptionPreHandler", null);
                    int modifiers = method.getModifiers();
                    // A method that is not both public and static counts as unavailable, because
                    // it is invoked below with a null receiver.
                    if (!Modifier.isPublic(modifiers) || !Modifier.isStatic(modifiers)) {
                        method = null;
                    }
                } catch (Throwable ignored) {
                    method = null;
                }
                this._preHandler = method;
            }
            if (method != null) {
                result = method.invoke(null);
            } else {
                result = null;
            }
            // Null when the method is missing, returned null, or returned something other than an
            // UncaughtExceptionHandler.
            Thread.UncaughtExceptionHandler handler = result instanceof Thread.UncaughtExceptionHandler
                    ? (Thread.UncaughtExceptionHandler) result
                    : null;
            if (handler != null) {
                Thread t = Thread.currentThread();
                handler.uncaughtException(t, exception);
            }
        }
    }
}
