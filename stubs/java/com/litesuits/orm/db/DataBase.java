// Replacement for lite-orm's DataBase: written from the app's callers.
package com.litesuits.orm.db;

import java.util.ArrayList;

public interface DataBase {

    /**
     * Stores the object as a new row of its class's table; returns the row id.
     */
    long save(Object entity);

    /**
     * Removes every stored object of the class; returns how many there were.
     */
    <T> int deleteAll(Class<T> claxx);

    /**
     * Every stored object of the class, oldest first.
     */
    <T> ArrayList<T> query(Class<T> claxx);
}
