/*
 * Fluent builder that collects analytics attributes into a HashMap, turning each value into text
 * with String.valueOf.
 */
package com.dramerio.quizoptions.analytics;

import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

public class AttributeBuilder {

    private Map<String, String> attributesMap;

    public AttributeBuilder(){
        attributesMap = new HashMap<>();
    }

    /**
     * Adding a key that is already present replaces its earlier value.
     */
    public AttributeBuilder add(@NonNull String key, @NonNull Object value){
        attributesMap.put(key, String.valueOf(value));
        return this;
    }

    /**
     * Returns the builder's own map, not a copy, so later add calls change maps already returned.
     */
    public Map<String, String> build(){
        return attributesMap;
    }

}
