// Stand-in for the AdHub SDK's JSON helper: holds a Gson-backed type token that captures a generic type.
package com.adhub.ads.model;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public final class JsonResolver {

    private JsonResolver() {
    }

    /** Subclass anonymously (new TypeToken<List<X>>() {}) to capture List<X> for Gson. */
    public abstract static class TypeToken<T> {
        private final Type type;

        protected TypeToken() {
            Type superclass = getClass().getGenericSuperclass();
            if (!(superclass instanceof ParameterizedType)) {
                throw new IllegalStateException("TypeToken must be created with a type argument");
            }
            Type captured = ((ParameterizedType) superclass).getActualTypeArguments()[0];
            // Gson's own token gives the canonical, comparable form of the type.
            type = com.google.gson.reflect.TypeToken.get(captured).getType();
        }

        public Type getType() {
            return type;
        }
    }
}
