// Replacement for lite-http's ModelQueryBuilder: written from the app's callers.
package com.litesuits.http.request.query;

import com.litesuits.http.data.NameValuePair;
import com.litesuits.http.request.param.HttpParamModel;
import com.litesuits.http.request.param.HttpRichParamModel;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedList;

/**
 * Turns a param model's declared fields into name/value pairs: the model's class first, then its superclasses
 * up to the model base; static final and synthetic fields are skipped, and so are null values.
 */
public abstract class ModelQueryBuilder {

    /**
     * The text sent for a non-null field value.
     */
    protected abstract String buildValue(Object value);

    public LinkedList<NameValuePair> buildPrimaryPairSafely(HttpParamModel model) {
        try {
            return buildPrimaryPair(model);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public LinkedList<NameValuePair> buildPrimaryPair(HttpParamModel model) throws IllegalAccessException {
        LinkedList<NameValuePair> pairs = new LinkedList<NameValuePair>();
        if (model == null) return pairs;
        for (Class<?> c = model.getClass(); c != null && c != HttpRichParamModel.class && c != Object.class;
             c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (field.isSynthetic() || (Modifier.isStatic(mod) && Modifier.isFinal(mod))) continue;
                field.setAccessible(true);
                Object value = field.get(model);
                if (value != null) pairs.add(new NameValuePair(field.getName(), buildValue(value)));
            }
        }
        return pairs;
    }
}
