/*
 * Brings the main screen up and paints it off-screen into a 480 by 800 PNG under target. It then
 * prints every visible non-empty text, and does the same for an alert if one is showing. Native
 * graphics mode lets draw produce real pixels for the saved picture.
 */
package com.brideria.newges;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brideria.Sample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: the host's part only. Launches MainActivity as Android does (the launcher intent
 * through create, start, resume), saves its screen to target/main.png and prints its visible texts.
 * Run: mvn -q test-compile exec:exec
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        MainActivity xMain = Sample.start();
        View xRoot = xMain.getWindow().getDecorView();
        // No real display lays this view out, so it is measured with exact specs and laid out at
        // the same 480 by 800 before drawing. Without these two steps it would have no size to
        // draw into.
        xRoot.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        xRoot.layout(0, 0, 480, 800);
        // The bitmap matches the layout size, so the whole screen fits with nothing cut off.
        Bitmap xBitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        xRoot.draw(new Canvas(xBitmap));
        File xPng = new File("target/main.png");
        try (FileOutputStream xOut = new FileOutputStream(xPng)) {
            xBitmap.compress(Bitmap.CompressFormat.PNG, 100, xOut);
        }
        System.out.println("Screen saved to " + xPng.getAbsolutePath());
        print(xRoot);
        AlertDialog xAlert = Sample.alert();
        // Sample.alert may give null, and a dismissed dialog is skipped as well.
        if (xAlert != null && xAlert.isShowing())
            print(xAlert.getWindow().getDecorView());
    }

    /**
     * Walks the tree depth first in child order, so texts print top-down as the layout nests them.
     */
    private static void print(View xView) {
        // A hidden view ends the walk for its whole subtree, so texts inside a hidden container
        // never print.
        if (xView.getVisibility() != View.VISIBLE) return;
        if (xView instanceof TextView && ((TextView) xView).getText().length() > 0)
            System.out.println(((TextView) xView).getText());
        if (xView instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) xView).getChildCount(); i++)
                print(((ViewGroup) xView).getChildAt(i));
    }
}
