// The host's part: Robolectric 4.18.1 stands in for Android here. This runner leaves org.apache.http to the normal class loader.
package com.lormerel;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric runner for this app. android-all carries 15 classes of the old Android fork of
 * Apache HttpClient (org.apache.http.conn.ssl.SSLSocketFactory, HttpParams, ...) and the sandbox
 * prefers android-all over the class path, so httpclient 4.5.x would be mixed with them
 * (IncompatibleClassChangeError: SSLSocketFactory does not implement SchemeSocketFactory).
 * Leaving org.apache.http to the normal class loader makes every such class come from httpclient/httpcore.
 * Use this runner on every test class: a different class-loader config means a second sandbox.
 */
public class AppTestRunner extends RobolectricTestRunner {
    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .build();
    }
}
