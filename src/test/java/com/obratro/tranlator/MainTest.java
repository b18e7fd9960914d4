/*
 * Drives the Main activity under Robolectric against a local translation service. Each test starts
 * the service and then builds the activity, and stops the service afterwards. The tests press
 * buttons and let the worker's posts run on the main looper. They then check the text fields,
 * alerts, toasts and media players, and count the service's requests to show when no request was
 * sent.
 */
package com.obratro.tranlator;

import static android.view.KeyEvent.ACTION_DOWN;
import static android.view.KeyEvent.KEYCODE_BACK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.guohead.sdk.GHView;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import translate.TranslateService;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    private HttpServer service;
    private Main main;

    @Before
    public void start() throws Exception {
        // The service starts before the activity is built, so its proxy settings are already in
        // place when Main sends its first request.
        service = TranslateService.start();
        main = Robolectric.buildActivity(Main.class).setup().get();
    }

    @After
    public void stop() {
        service.stop(0);
    }

    /** Picks the two languages by name, types the text, presses translate and waits for the answer. */
    static void translate(Activity main, String from, String to, String text) throws InterruptedException {
        select(main.findViewById(R.id.Spinner1), from);
        select(main.findViewById(R.id.Spinner2), to);
        ((EditText) main.findViewById(R.id.input_word)).setText(text);
        main.findViewById(R.id.button1).performClick();
        // Returns once the progress dialog opened by the click has closed, so the fields are
        // filled before any assertion.
        waitForWorker();
    }

    @SuppressWarnings("unchecked")
    private static void select(Spinner spinner, String language) {
        spinner.setSelection(((ArrayAdapter<String>) spinner.getAdapter()).getPosition(language));
    }

    /** Runs what the worker thread posts until the progress dialog closes. */
    static void waitForWorker() throws InterruptedException {
        // Each pass sleeps 25 ms, so at most 400 passes wait about ten seconds. The latest dialog
        // must exist, so call this only after an action that shows one.
        for (int i = 0; i < 400 && ShadowDialog.getLatestDialog().isShowing(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void startShowsBothLanguageListsAndTheAd() {
        for (int id : new int[] {R.id.Spinner1, R.id.Spinner2}) {
            Spinner spinner = main.findViewById(id);
            assertEquals(30, spinner.getCount());
            assertEquals("中文", spinner.getSelectedItem());
        }
        // The ad view is expected as the first child of the testid container.
        assertTrue(((ViewGroup) main.findViewById(R.id.testid)).getChildAt(0) instanceof GHView);
    }

    @Test
    public void translateFillsTheFields() throws Exception {
        // For this word the service answers book, with an empty English romanisation and the
        // source romanisation shū, plus a noun entry. The five fields below come from those parts.
        translate(main, "中文", "英语", "书");
        assertEquals("书", text(R.id.strname));
        assertEquals("book", text(R.id.apptextview));
        assertEquals("", text(R.id.apptextv));
        assertEquals("书 shū", text(R.id.apptext));
        assertEquals("名词\r\n book ", text(R.id.thisjerry));

        // Good morning is not in the service's word list, so it comes back unchanged and with no
        // dictionary part, which leaves thisjerry empty.
        translate(main, "英语", "德语", "good morning");
        assertEquals("good morning", text(R.id.strname));
        assertEquals("good morning", text(R.id.apptextview));
        assertEquals("", text(R.id.thisjerry));
    }

    @Test
    public void translateWithoutTextOrAnswer() throws Exception {
        int requests = TranslateService.requests;
        main.findViewById(R.id.button1).performClick();
        assertEquals("请输入英文单词或者汉字、词", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // An unchanged count shows that empty input is rejected before any request is sent.
        assertEquals(requests, TranslateService.requests);

        // With the service stopped the connection fails. The worker must still close the progress
        // dialog and show the timeout toast.
        service.stop(0);
        translate(main, "英语", "中文", "book");
        assertEquals("请求严重超时,请检查你的网络设置是否通畅!", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void listenSavesAndPlaysTheTranslation() throws Exception {
        List<MediaPlayer> players = new Vector<>();
        // A default media info lets the shadow players accept the saved file as a data source. The
        // listener collects each player in a synchronized list.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        translate(main, "英语", "中文", "water");
        int requests = TranslateService.requests;
        // Both presses must play the same saved file. The count check below then shows that only
        // the first press downloaded it, because the downloader returns 0 when the file already
        // exists.
        for (int press = 1; press <= 2; press++) {
            main.findViewById(R.id.sing).performClick();
            waitForWorker();
            assertEquals(press, players.size());
            assertEquals(DataSource.toDataSource("/sdcard/mp3/水translate_tts.mp3"), shadowOf(players.get(press - 1)).getDataSource());
            assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(press - 1)).getState());
        }
        assertEquals(requests + 1, TranslateService.requests);
        // Advancing the clock by one second lets both players finish, after which they are
        // expected to be released.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        for (MediaPlayer player : players) {
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        }
        File saved = new File(Environment.getExternalStorageDirectory(), "mp3/水translate_tts.mp3");
        // The service's speech body is the target language and the text, so the saved file holds
        // zh-CN:水.
        assertEquals("zh-CN:水", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
    }

    @Test
    public void listenWithoutTranslationGivesTheAlert() throws Exception {
        service.removeContext("/translate_a/t");
        // This replacement handler does not count requests and answers with an empty list, so the
        // translation yields nothing that can be spoken.
        service.createContext("/translate_a/t", exchange -> TranslateService.answer(exchange, "[]"));
        translate(main, "英语", "中文", "book");
        int requests = TranslateService.requests;
        main.findViewById(R.id.sing).performClick();
        assertEquals("没有找到该单词的发音MP3文件，不能朗读！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(requests, TranslateService.requests);
    }

    @Test
    public void backKeyClosesOnTheSecondPressInARow() throws Exception {
        KeyEvent back = new KeyEvent(ACTION_DOWN, KEYCODE_BACK);
        assertTrue(main.onKeyDown(KEYCODE_BACK, back));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        // A translation between the two presses breaks the row, so the next press only warns again
        // and the press after it finishes the activity.
        translate(main, "英语", "中文", "book");
        main.onKeyDown(KEYCODE_BACK, back);
        assertFalse(main.isFinishing());
        main.onKeyDown(KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }
}
