/*
 * Launches the app, takes the activity the splash asked to start, builds it fully with Robolectric
 * and prints its class name, then walks its view tree depth-first printing each shown TextView's
 * text, with its hint when it has one.
 */
package com.torvalio.mmt.liebher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The README's start example: launches the app as Android's launcher would, with the stand-ins
 * running, and prints the screen it shows after the splash.
 */
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        // Robolectric only records the splash's request for the next screen, so that screen is
        // built here from the recorded intent's component class name.
        Intent intent = shadowOf(launch()).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
    }

    private static void print(View view) {
        // isShown is false for a view inside a hidden parent, so hidden texts are skipped;
        // TextView is not a ViewGroup, so the walk stops there.
        if (view instanceof TextView && view.isShown()) {
            TextView text = (TextView) view;
            System.out.println("  [" + text.getText() + "]" + (text.getHint() == null ? "" : " hint: " + text.getHint()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
