/*
 * Declares an empty class with no fields, methods or superclass beyond Object.
 */
package com.caltatia.ttx.activities.widgets;

public class ShadowLinearLayout {
}
