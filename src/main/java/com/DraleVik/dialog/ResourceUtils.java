/*
 * Resolves resource ids at run time from a name and a type, always in the host app's package, so
 * the layouts, views, styles and colors that ship with the SDK are found under the game's package
 * name. Every other method forwards to getIdentifier, with either the type given or a fixed one.
 */
package com.DraleVik.dialog;

import android.content.Context;

/**
 * Looks resources up by name, so the SDK needs no R class of the game that carries it.
 */
public class ResourceUtils {

    public static int getIdentifier(Context context, String name, String type) {
        // Returns 0 when no resource has that name and type, and callers such as inflate or
        // findViewById then fail or find nothing.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getResourceId(Context context, String name, String type) {
        return getIdentifier(context, name, type);
    }

    public static int getResId(Context context, String name, String type) {
        return getIdentifier(context, name, type);
    }

    public static int getResId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getLayout(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getStyle(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    public static int getColorId(Context context, String name) {
        return getIdentifier(context, name, "color");
    }
}
