/*
 * result() puts this binder in an Intent under the extra key MediaProjectionManager reads.
 * queryLocalInterface answers with a dynamic IMediaProjection proxy. On that proxy, stop only adds
 * to stops and every other method returns null.
 */
package com.wellavan.insight.sta;

import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.os.Binder;
import android.os.Bundle;
import android.os.IInterface;
import java.lang.reflect.Proxy;

/** Stands in for the system's screen-capture grant: the consent result's binder, counting stop() calls. */
public final class CaptureGrant extends Binder {
    /**
     * Number of stop calls made on any proxy this grant has handed out.
     */
    public int stops;

    @Override
    public IInterface queryLocalInterface(String descriptor) {
        return (IInterface) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {IMediaProjection.class},
                (proxy, method, args) -> method.getName().equals("stop") ? (Object) (stops++) : null);
    }

    public Intent result() {
        Bundle extras = new Bundle();
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", this);
        return new Intent().putExtras(extras);
    }
}
