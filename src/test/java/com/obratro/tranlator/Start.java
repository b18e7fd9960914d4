/*
 * Runs Main as a one-off program instead of a test, reusing MainTest's helpers to translate and
 * wait. It prints the visible view tree, and when a text property is given, translates it and
 * prints the tree again. It then presses listen and lists the saved files with the state of the
 * player on each one. The service is never stopped, because the run ends with the JVM.
 */
package com.obratro.tranlator;

import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.util.List;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import translate.TranslateService;

/**
 * Starts Main as the host does and prints its screen; given -Dtext (with -Dfrom and -Dto, the
 * languages as the spinners name them), translates it, prints the screen again and presses the
 * listen icon. Not a test: README gives the command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() throws Exception {
        TranslateService.start();
        List<MediaPlayer> players = new Vector<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // Players are collected here so that each saved file can be matched to the player reading
        // it.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        print(main.findViewById(android.R.id.content), "");
        String text = System.getProperty("text");
        // Without a text property only the starting screen is printed.
        if (text == null) {
            return;
        }
        MainTest.translate(main, System.getProperty("from", "英语"), System.getProperty("to", "中文"), text);
        System.out.println("\nAfter translating \"" + text + "\":");
        print(main.findViewById(android.R.id.content), "");
        main.findViewById(R.id.sing).performClick();
        MainTest.waitForWorker();
        System.out.println("\nAfter pressing the listen icon:");
        File[] saved = new File(Environment.getExternalStorageDirectory(), "mp3").listFiles();
        // listFiles gives null when the mp3 folder was never created, as happens when nothing was
        // downloaded, so an empty array is used instead.
        for (File file : saved == null ? new File[0] : saved) {
            System.out.println("saved mp3/" + file.getName() + " (" + file.length() + " bytes)");
            for (MediaPlayer player : players) {
                if (shadowOf(player).getDataSource().equals(DataSource.toDataSource("/sdcard/mp3/" + file.getName()))) {
                    System.out.println("player " + shadowOf(player).getState() + " on /sdcard/mp3/" + file.getName());
                }
            }
        }
    }

    private static void print(View view, String indent) {
        // A hidden view is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String line = view.getClass().getSimpleName();
        if (view.getId() != View.NO_ID) {
            line += " " + view.getResources().getResourceEntryName(view.getId());
        }
        // A spinner shows its selected item, and its child views are not walked (see the check
        // below). Buttons and edit texts fall under TextView, so their text and any hint are
        // shown.
        if (view instanceof Spinner) {
            line += ": " + ((Spinner) view).getSelectedItem();
        } else if (view instanceof TextView) {
            TextView textView = (TextView) view;
            line += ": " + textView.getText() + (textView.getHint() == null ? "" : " (hint: " + textView.getHint() + ")");
        } else if (view instanceof ImageView) {
            line += ((ImageView) view).getDrawable() == null ? "" : ": icon";
        }
        // Line breaks become slashes so that each view prints on one line. \r\n is replaced first
        // so it gives one slash, not two: 名词\r\n book becomes 名词 /  book.
        System.out.println(indent + line.replace("\r\n", " / ").replace("\n", " / "));
        if (view instanceof ViewGroup && !(view instanceof Spinner)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
