package com.pingplusplus.nocard.util;

import android.content.Context;

/**
 * Finds resources by name, so that the library needs no R class of its own.
 */
public class MResource {

    /**
     * @return the id of the resource of that type and name in the context's package, 0 if none
     */
    public static int getIdByName(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
