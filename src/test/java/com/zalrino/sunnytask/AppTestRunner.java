/*
 * Runs each Robolectric test against a server started when the runner is built, resetting it and
 * several app singletons before each test and closing the test's screens after. Fields are reset
 * through the sandbox class loader, and Host is reached through the test's own loader, because
 * those are the copies of the classes the test code uses. The stubserver package is kept out of
 * the sandbox so the runner and the tests see one StandInServer class.
 */
package com.zalrino.sunnytask;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import stubserver.StandInServer;

/**
 * Robolectric runner that starts the stand-in server once per JVM, reseeds it before each test,
 * and keeps its package out of the sandbox, so every test talks to the same server instance.
 * The host has no native library folder, so Fresco's SoLoader is put in its test mode before the
 * application starts. Each test is a new app process: what the app and its libraries keep in
 * static fields is dropped, and every screen the test started is destroyed after it.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        StandInServer.start();
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        StandInServer.reset();
        ClassLoader app = sandbox.getRobolectricClassLoader();
        // Must happen before super.beforeTest, which brings the application up in the sandbox.
        app.loadClass("com.facebook.soloader.SoLoader").getMethod("setInTestMode").invoke(null);
        reset(app, "com.zalrino.sunnytask.utils.SharedPreferencesUtil", "preferences", null);
        reset(app, "com.zalrino.sunnytask.utils.MediaPlayerUtil", "INSTANCE", null);
        reset(app, "org.greenrobot.eventbus.EventBus", "defaultInstance", null);
        // Unlike the three nulls above, this field is put back to true, so a value left by an
        // earlier test does not carry over.
        reset(app, "butterknife.internal.DebouncingOnClickListener", "enabled", true);
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    @Override
    protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
        try {
            bootstrappedMethod.getDeclaringClass().getClassLoader().loadClass("com.zalrino.sunnytask.Host").getMethod("closeAll").invoke(null);
        } catch (ReflectiveOperationException e) {
            // A missing Host or closeAll fails the run loudly; the finally block still lets
            // Robolectric finish its own teardown.
            throw new IllegalStateException(e);
        } finally {
            super.afterTest(method, bootstrappedMethod);
        }
    }

    private static void reset(ClassLoader app, String className, String field, Object value) throws Exception {
        // getDeclaredField finds private static fields only on that exact class; setAccessible
        // opens them, and set(null, ...) writes the static value, unboxing true for a boolean
        // field.
        Field f = app.loadClass(className).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("stubserver")
                .build();
    }
}
