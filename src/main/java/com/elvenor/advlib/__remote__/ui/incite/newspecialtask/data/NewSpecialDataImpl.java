/*
 * Counts a list's items, treating a null list as empty, size 0.
 */
package com.elvenor.advlib.__remote__.ui.incite.newspecialtask.data;

import java.util.List;

public class NewSpecialDataImpl {
    public static int getListSize(List<?> list) {
        return list == null ? 0 : list.size();
    }
}
