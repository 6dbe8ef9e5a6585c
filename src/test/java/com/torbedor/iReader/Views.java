package com.torbedor.iReader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds views as a user sees them: by type, by text, and the confirm button of the app's dialogs;
 * draws them to PNG files.
 */
final class Views {

    private Views() {
    }

    /** Draws view to a PNG file (NATIVE graphics) and reads the file back. */
    static Bitmap png(View view, String path) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(path);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        return BitmapFactory.decodeFile(path);
    }

    /** Draws window to a PNG file; true when view shows there as it is drawn alone, nothing beneath it showing. */
    static boolean covers(View view, View window, String path) throws IOException {
        Bitmap alone = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(alone));
        Bitmap shown = png(window, path);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return alone.sameAs(Bitmap.createBitmap(shown, at[0], at[1], view.getWidth(), view.getHeight()));
    }

    /** The first view of the type, depth first. */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The text views, depth first. */
    static List<TextView> texts(View view) {
        List<TextView> texts = new ArrayList<TextView>();
        collect(view, texts);
        return texts;
    }

    /** The first text view whose text starts with the text. */
    static TextView text(View view, String text) {
        for (TextView found : texts(view)) {
            if (found.getText().toString().startsWith(text)) {
                return found;
            }
        }
        return null;
    }

    /** The first text view whose whole text is the text. */
    static TextView withText(View view, String text) {
        for (TextView found : texts(view)) {
            if (found.getText().toString().equals(text)) {
                return found;
            }
        }
        return null;
    }

    /** Taps the right (confirming) button of the app's latest dialog. */
    static void confirmDialog() {
        List<TextView> buttons = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        buttons.get(buttons.size() - 1).performClick();
    }

    private static void collect(View view, List<TextView> texts) {
        if (view instanceof TextView) {
            texts.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
