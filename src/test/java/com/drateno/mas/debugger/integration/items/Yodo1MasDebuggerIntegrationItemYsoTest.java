/*
 * Checks that the Yso debugger item derives its SDK status from whether the SDK is present and
 * initialized, and that the status and version survive a Parcel round trip. The second test loads
 * the item class through a class loader that hides the SDK package, so the constructor runs as if
 * the SDK were not on the classpath.
 */
package com.drateno.mas.debugger.integration.items;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Parcel;

import com.drateno.mas.debugger.integration.items.Yodo1MasDebuggerIntegrationItem.SdkStatus;
import com.ysocorp.ysonetwork.YsoNetwork;

import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class Yodo1MasDebuggerIntegrationItemYsoTest {

    @Test
    public void reportsSdkStateAndKeepsItThroughParcel() {
        Context ctx = RuntimeEnvironment.getApplication();
        // The SDK is not initialized yet, so a fresh item reports Uninitialized.
        assertEquals(SdkStatus.Uninitialized, new Yodo1MasDebuggerIntegrationItemYso(ctx).sdkStatus);
        YsoNetwork.initialize(ctx);
        Parcel p = Parcel.obtain();
        new Yodo1MasDebuggerIntegrationItemYso(ctx).writeToParcel(p, 0);
        // Rewinds the Parcel so that createFromParcel reads from the start rather than from the
        // end of the written data.
        p.setDataPosition(0);
        Yodo1MasDebuggerIntegrationItemYso item = Yodo1MasDebuggerIntegrationItemYso.CREATOR.createFromParcel(p);
        assertEquals(SdkStatus.Initialized, item.sdkStatus);
        assertEquals(YsoNetwork.SDK_VERSION, item.sdkVersion);
    }

    @Test
    public void statusIsNullWithoutTheSdk() throws Exception {
        String yso = Yodo1MasDebuggerIntegrationItemYso.class.getName();
        // Only the item class, and nested classes whose names share its prefix, are defined again
        // from the parent's bytes. Their references to com.ysocorp then resolve through this
        // loader and fail, while every other class comes from the parent.
        ClassLoader withoutSdk = new ClassLoader(getClass().getClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (name.startsWith("com.ysocorp.")) throw new ClassNotFoundException(name);
                if (!name.startsWith(yso)) return super.loadClass(name, resolve);
                try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
                    byte[] bytes = in.readAllBytes();
                    return defineClass(name, bytes, 0, bytes.length);
                } catch (java.io.IOException e) {
                    throw new ClassNotFoundException(name, e);
                }
            }
        };
        // Reflection is needed because this Class differs from the compiled one. The cast to the
        // base type works because that name does not start with the item's name, so the base type
        // still comes from the parent loader.
        Object item = withoutSdk.loadClass(yso).getConstructor(Context.class).newInstance(RuntimeEnvironment.getApplication());
        assertEquals(SdkStatus.Null, ((Yodo1MasDebuggerIntegrationItem) item).sdkStatus);
    }
}
