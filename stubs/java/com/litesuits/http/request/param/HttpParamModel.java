// Replacement for lite-http's HttpParamModel: written from the app's callers.
package com.litesuits.http.request.param;

import java.io.Serializable;

/**
 * Marks a class whose declared fields are sent as request parameters.
 */
public interface HttpParamModel extends Serializable {
}
