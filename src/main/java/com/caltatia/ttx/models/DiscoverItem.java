/*
 * Serializable holder of a single picture string, pic.
 */
package com.caltatia.ttx.models;

import java.io.Serializable;

public class DiscoverItem implements Serializable {
    public String pic;
}
