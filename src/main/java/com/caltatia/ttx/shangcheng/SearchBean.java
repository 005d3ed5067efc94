/*
 * Wraps the keyword strings that SearchActivity shows as labels.
 */
package com.caltatia.ttx.shangcheng;

import java.util.List;

public class SearchBean {
    public List<String> result;
}
