/*
 * Sets the message converter on the AndServer Register, using the converter mapped to the
 * controller name or, since only a default one is stored, the same default Converter for every
 * name.
 */
package com.wellavan.insight.sta.andserver.processor.generator;

import android.content.Context;

import components.Converter;

import java.util.HashMap;
import java.util.Map;

import com.yanzhenjie.andserver.register.OnRegister;
import com.yanzhenjie.andserver.register.Register;

public final class ConverterRegister implements OnRegister {

    private Map<String, Converter> mMap = new HashMap();

    public ConverterRegister() {
        mMap.put("default", new Converter());
    }

    @Override
    public void onRegister(Context context, String controller, Register target) {
        Converter converter = mMap.get(controller);
        if (converter == null) {
            converter = mMap.get("default");
        }
        if (converter != null) {
            target.setConverter(converter);
        }
    }
}
