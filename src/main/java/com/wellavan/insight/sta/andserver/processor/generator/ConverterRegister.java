package com.wellavan.insight.sta.andserver.processor.generator;

import android.content.Context;

import components.Converter;

import java.util.HashMap;
import java.util.Map;

import errors.ErrorHandler;

import server.ContextHolder;

import registry.Registrar;
import registry.RegisterTarget;

/**
 * Sets the target's converter and an error handler built around that same converter.
 */
public final class ConverterRegister implements Registrar {

    private Map<String, Converter> mMap = new HashMap();

    public ConverterRegister() {
        mMap.put("default", new Converter());
    }

    @Override
    public void onRegister(Context context, String controller, RegisterTarget target) {
        Converter converter = mMap.get(controller);
        if (converter == null) {
            // Controllers with no entry share the single default converter instance.
            converter = mMap.get("default");
        }
        if (converter != null) {
            ContextHolder holder = (ContextHolder) target;
            holder.converter = converter;
            holder.errorHandler = new ErrorHandler(8, converter);
        }
    }
}
