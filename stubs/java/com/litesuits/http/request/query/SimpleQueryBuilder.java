// Replacement for lite-http's SimpleQueryBuilder: written from the app's callers.
package com.litesuits.http.request.query;

/**
 * Sends every field value as its toString().
 */
public class SimpleQueryBuilder extends ModelQueryBuilder {

    @Override
    protected String buildValue(Object value) {
        return value.toString();
    }
}
