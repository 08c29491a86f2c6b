/*
 * Drives the app by hand from one test thread. The AWT listeners only add items to the shared
 * input queue. The loop drains that queue into Android touch and key events, moves the paused main
 * looper forward, redraws the decor view and refreshes the window. Mouse presses queue int arrays
 * of action, x and y; typed characters queue Characters; Escape queues the back key code as an
 * Integer.
 */
package fr.torrolix.grandlac;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import fr.torrolix.grandlac.document.PdfHost;
import fr.torrolix.grandlac.mvp.main.MainActivity;
import fr.torrolix.standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start for a person (README): runs the stand-in server and the app in its host, Robolectric,
 * shows the screen in a window that takes mouse presses and typed keys, and writes the screen to
 * app/target/screen.png. Without a DISPLAY it runs for a few seconds and only writes the PNG.
 * Chosen by the Maven profile "start"; left out of the normal test run. The host's part that
 * Robolectric lacks (writing and drawing PDF pages) comes from the tests' PdfHost.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(shadows = {PdfHost.Writer.class, PdfHost.Reader.class, PdfHost.Page.class})
public class AppStart {

    // Swing's event thread fills this queue and the test thread drains it, so it must be a
    // concurrent queue.
    private final ConcurrentLinkedQueue<Object> input = new ConcurrentLinkedQueue<>();

    @Test
    public void start() throws Exception {
        boolean windowed = System.getenv("DISPLAY") != null;
        // Set before any AWT work, since AWT reads the headless flag once, when it first starts.
        System.setProperty("java.awt.headless", String.valueOf(!windowed));
        StandInServer server = StandInServer.start(Integer.getInteger("standin.port", 8089));
        // RestRetrofitClient.rebase reads this property, so it must be set before the activity
        // starts and makes its first calls.
        System.setProperty("standin.url", "http://localhost:" + server.getPort());

        // The host's part: a device starts the manifest's content providers before any activity, has
        // mounted storage, Android's Base64 for jjwt, and plays the app's sounds.
        Robolectric.setupContentProvider(com.facebook.internal.FacebookInitProvider.class);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        AppTestBase.androidVm();
        // Every media source reports a 500 ms length and no preparation delay, so sounds can play.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(500, 0));
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View decor = activity.getWindow().getDecorView();
        File png = new File("target/screen.png");
        JLabel label = new JLabel();
        // A one-element array, so the lambda on the Swing thread can set the frame that the loop
        // reads later.
        JFrame[] frame = new JFrame[1];
        if (windowed) {
            BufferedImage first = draw(decor);
            // invokeAndWait makes sure frame[0] exists before the loop calls isDisplayable on it.
            SwingUtilities.invokeAndWait(() -> {
                frame[0] = new JFrame(activity.getString(R.string.app_name));
                // Closing the window disposes the frame, which makes isDisplayable false and ends
                // the loop.
                frame[0].setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
                frame[0].add(label);
                label.setIcon(new ImageIcon(first));
                label.addMouseListener(new java.awt.event.MouseAdapter() {
                    @Override public void mousePressed(java.awt.event.MouseEvent e) { input.add(new int[]{MotionEvent.ACTION_DOWN, e.getX(), e.getY()}); }
                    @Override public void mouseReleased(java.awt.event.MouseEvent e) { input.add(new int[]{MotionEvent.ACTION_UP, e.getX(), e.getY()}); }
                });
                frame[0].addKeyListener(new java.awt.event.KeyAdapter() {
                    @Override public void keyTyped(java.awt.event.KeyEvent e) { input.add(e.getKeyChar()); }
                    @Override public void keyPressed(java.awt.event.KeyEvent e) {
                        if (e.getKeyCode() == java.awt.event.KeyEvent.VK_ESCAPE) input.add(KeyEvent.KEYCODE_BACK);
                    }
                });
                frame[0].pack();
                frame[0].setVisible(true);
            });
        }
        long end = SystemClock.uptimeMillis() + Long.getLong("start.seconds", 8) * 1000;
        // Kept across passes, so an ACTION_UP carries the time of its own press.
        long downTime = 0;
        long written = 0;
        // Each pass moves the looper clock forward by 40 ms, so a headless run with the default 8
        // s takes about 200 passes.
        while (windowed ? frame[0].isDisplayable() : SystemClock.uptimeMillis() < end) {
            Object in;
            while ((in = input.poll()) != null) {
                if (in instanceof int[]) {
                    int[] m = (int[]) in;
                    long now = SystemClock.uptimeMillis();
                    // A press starts a gesture, and its time is used as downTime for every later
                    // event until the next press.
                    if (m[0] == MotionEvent.ACTION_DOWN) downTime = now;
                    MotionEvent ev = MotionEvent.obtain(downTime, now, m[0], m[1], m[2], 0);
                    activity.getWindow().getDecorView().dispatchTouchEvent(ev);
                    ev.recycle();
                } else if (in instanceof Integer) {
                    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, (Integer) in));
                    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, (Integer) in));
                } else {
                    char c = (Character) in;
                    // Backspace and newline become DEL and ENTER presses. Any other character is
                    // marked -1 and turned into key events by the virtual keyboard map.
                    int code = c == '\b' ? KeyEvent.KEYCODE_DEL : c == '\n' ? KeyEvent.KEYCODE_ENTER : -1;
                    KeyEvent[] events = code >= 0
                            ? new KeyEvent[]{new KeyEvent(KeyEvent.ACTION_DOWN, code), new KeyEvent(KeyEvent.ACTION_UP, code)}
                            : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(new char[]{c});
                    // getEvents returns null for a character the map cannot type, and that
                    // character is dropped.
                    if (events != null) for (KeyEvent k : events) activity.dispatchKeyEvent(k);
                }
            }
            // Runs the posted work and animations that fall due within the next 40 ms of the
            // paused looper's clock.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(40));
            // A real-time pause as well, so the window refreshes at most about 25 times a second.
            Thread.sleep(40);
            BufferedImage image = draw(activity.getWindow().getDecorView());
            if (windowed) {
                SwingUtilities.invokeLater(() -> label.setIcon(new ImageIcon(image)));
            }
            // Writes to disk at most about once a second of the looper's clock.
            if (SystemClock.uptimeMillis() - written > 1000) {
                ImageIO.write(image, "png", png);
                written = SystemClock.uptimeMillis();
            }
        }
        // A last draw after the loop, so the PNG shows the final screen even if the one-second
        // limit skipped it.
        ImageIO.write(draw(decor), "png", png);
        server.stop();
    }

    // Draws the view into an ARGB bitmap and copies its pixels into an AWT image of the same size.
    // A zero width or height is raised to 1, because a bitmap cannot be empty.
    private static BufferedImage draw(View view) {
        int w = Math.max(1, view.getWidth()), h = Math.max(1, view.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, w, h, pixels, 0, w);
        return image;
    }
}
