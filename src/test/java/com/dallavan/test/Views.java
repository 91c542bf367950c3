package com.dallavan.test;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** What a screen shows, and taps on it, as a user sees them: by text. */
public final class Views {
    private Views() {
    }

    /** The texts of the shown TextViews under root, in order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        walk(root, null, out, null);
        return out;
    }

    /** Clicks the shown view whose text is the given one (or its nearest clickable parent). */
    public static void tap(View root, String text) {
        List<View> found = new ArrayList<>();
        walk(root, text, null, found);
        if (found.isEmpty()) {
            throw new AssertionError("nothing shows \"" + text + "\" in " + texts(root));
        }
        View v = found.get(0);
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void walk(View v, String text, List<String> texts, List<View> found) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            String t = ((TextView) v).getText().toString();
            if (texts != null) {
                texts.add(t);
            } else if (t.equals(text)) {
                found.add(v);
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                walk(((ViewGroup) v).getChildAt(i), text, texts, found);
            }
        }
    }
}
