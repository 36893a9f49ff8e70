package com.welnetia.microhid;

import java.lang.reflect.Method;

import org.junit.jupiter.api.extension.ExtensionContext;
import org.junit.jupiter.api.extension.InvocationInterceptor;
import org.junit.jupiter.api.extension.ReflectiveInvocationContext;

import standin.Boot;

/**
 * Runs each test method inside the one game that the stand-in loader boots from fabric.mod.json
 * for the whole run, so the mixins apply to what the test touches.
 */
public final class InGame implements InvocationInterceptor {
    private static ClassLoader game;

    private static synchronized ClassLoader game() {
        if (game == null) game = Boot.start();
        return game;
    }

    @Override
    public void interceptTestMethod(Invocation<Void> invocation, ReflectiveInvocationContext<Method> context,
            ExtensionContext extension) throws Throwable {
        invocation.skip();
        Method method = context.getExecutable();
        Boot.run(game(), method.getDeclaringClass().getName(), method.getName(), method.getParameterTypes(),
                context.getArguments().toArray());
    }
}
