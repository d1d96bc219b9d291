/*
 * Wraps Gson to convert objects to and from JSON, building a new Gson on each call with the date
 * pattern "MMddyyyy HH:mm:ssZ". The Type overload of fromJson handles generic targets, such as a
 * List<ChapterConceptModel> built with a TypeToken.
 */
package com.calsara.learning.util;

import com.google.gson.ExclusionStrategy;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

public class JsonUtils {
    /**
     * Serializes the object as theType and skips the fields or classes rejected by the given
     * exclusion strategies.
     */
    public static <Data, TYPE> String toJson(Data object, Class<TYPE> theType, ExclusionStrategy... excludeStrategy) {
        return new GsonBuilder()
                .setExclusionStrategies(excludeStrategy)
                .setDateFormat("MMddyyyy HH:mm:ssZ")
                .create()
                .toJson(object, theType);
    }
    public static <TYPE> TYPE fromJson(String json, Class<TYPE> classOfT){
        return new GsonBuilder()
                .setDateFormat("MMddyyyy HH:mm:ssZ")
                .setPrettyPrinting()
                .create()
                .fromJson(json, classOfT);
    }
    /**
     * Use this overload for generic types, because a Class cannot carry the element type of a
     * List.
     */
    public static <TYPE> TYPE fromJson(String json, Type typeOfT){
        return new GsonBuilder()
                .setDateFormat("MMddyyyy HH:mm:ssZ")
                .setPrettyPrinting()
                .create()
                .fromJson(json, typeOfT);
    }
}
