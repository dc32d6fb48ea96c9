/*
 * Supplies HTTP handler adapters to the AndServer Register: for a controller name it combines any
 * adapters mapped to that name with the default list, which holds two AdapterImpl instances, and
 * adds each to the target.
 */
package com.wellavan.insight.sta.andserver.processor.generator;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.yanzhenjie.andserver.framework.handler.HandlerAdapter;

import com.yanzhenjie.andserver.register.OnRegister;
import com.yanzhenjie.andserver.register.Register;

public final class AdapterRegister implements OnRegister {

    private Map<String, List<HandlerAdapter>> mMap = new HashMap();

    public AdapterRegister() {
        List<HandlerAdapter> list = new ArrayList<>();
        list.add(new handlers.AdapterImpl(0));
        list.add(new handlers.AdapterImpl(1));
        mMap.put("default", list);
    }

    @Override
    public void onRegister(Context context, String controller, Register target) {
        // For any name other than default the map has no entry, so a fresh list is used and the
        // stored default list is left unchanged by the addAll below.
        List<HandlerAdapter> adapters = mMap.get(controller);
        if (adapters == null) {
            adapters = new ArrayList<>();
        }
        List<HandlerAdapter> defAdapters = mMap.get("default");
        if (defAdapters != null && !defAdapters.isEmpty()) {
            adapters.addAll(defAdapters);
        }
        if (!adapters.isEmpty()) {
            for (HandlerAdapter item : adapters) {
                target.addAdapter(item);
            }
        }
    }
}
