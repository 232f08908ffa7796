package com.m2f.fallout_T240x400le;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts the real MIDlet in MicroEmulator, headless, in the test's JVM (one MIDlet a
 * JVM), and gives it the input the host gives.
 */
final class Host {
    /**
     * Values of GameScreen.state, as the tests read them.
     */
    static final int LANGUAGE = 11, LOGO = 8, SPLASH = 10, MENU = 9, GAME = 1;
    /** The colour of the selected row on the language screen and the menu. */
    static final int SELECTED = 0x22BD3A;
    static GameScreen screen;

    interface Check {
        boolean ok() throws Exception;
    }

    static Displayable current() {
        return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    }

    /** Starts the MIDlet as the phone does; its canvas is then on the language screen. */
    static GameScreen start() throws Exception {
        // The system class loader gives the MIDlet the same classes the tests use; otherwise the
        // instanceof check and the cast below would not match. 240x400 is the size all the pixel
        // math assumes.
        Headless.main(new String[]{"--appclassloader", "system", "--resizableDevice", "240", "400",
                EMidlet.class.getName()});
        await("the game's canvas is shown", () -> current() instanceof GameScreen, 5000);
        screen = (GameScreen) current();
        return screen;
    }

    /** Once a JVM: starts the MIDlet and chooses English; then, from a game or another screen, # to the menu. */
    static GameScreen menu() throws Exception {
        if (screen == null) {
            start();
            // FIRE on the language screen takes the first row, English.
            screen.keyPressed(screen.getKeyCode(Canvas.FIRE));
        } else if (state() != MENU) {
            screen.keyPressed(Canvas.KEY_POUND);
        }
        // This gets 10 s because the logo and the splash each stay at least 3 s.
        await("the menu", () -> state() == MENU, 10000);
        return screen;
    }

    /**
     * Play from the menu, then holds the spawn timers and hides every obstacle and coin, so that
     * only a test's own sprites are on the field.
     */
    static GameScreen play() throws Exception {
        menu();
        // (120, 175) is inside menu row 1, Play.
        screen.pointerPressed(120, 175);
        // A playState of 0 is a live game. The timers are then pushed far off, so nothing spawns
        // on its own during a test.
        await("a live game", () -> state() == GAME && screen.playState == 0, 5000);
        set("topSpawnTimer", 1000000);
        set("bottomSpawnTimer", 1000000);
        for (int i = 0; i < screen.leftTopObstacles.length; i++) {
            screen.leftTopObstacles[i].setVisible(false);
            screen.rightTopObstacles[i].setVisible(false);
            screen.leftBottomObstacles[i].setVisible(false);
            screen.rightBottomObstacles[i].setVisible(false);
        }
        for (int i = 0; i < screen.coins.length; i++) screen.coins[i].setVisible(false);
        return screen;
    }

    /** Makes obstacle i of a group ("leftTop", "rightTop", "leftBottom", "rightBottom") live at x, y. */
    static Sprite obstacle(String group, int i, int x, int y) throws Exception {
        ((int[]) get(group + "State"))[i] = 1;
        Sprite obstacle = ((Sprite[]) get(group + "Obstacles"))[i];
        obstacle.setPosition(x, y);
        obstacle.setVisible(true);
        return obstacle;
    }

    /**
     * Puts a sprite on a player, 30 px below its top, both on their first frame, again on each call
     * while the game moves and animates them: MicroEmulator's pixel-level collidesWith throws while
     * a sprite shows any frame but its first.
     */
    static boolean hold(Sprite sprite, Sprite player) {
        sprite.setPosition(player.getX(), player.getY() + 30);
        sprite.setFrame(0);
        player.setFrame(0);
        return true;
    }

    static int lives() throws Exception {
        return (Integer) get("lives");
    }

    static boolean anyVisible(Sprite[] sprites) {
        for (int i = 0; i < sprites.length; i++) {
            if (sprites[i].isVisible()) return true;
        }
        return false;
    }

    static Sprite player(String name) throws Exception {
        return (Sprite) get(name);
    }

    static int state() {
        return screen.state;
    }

    /** A private field of the canvas, in GameScreen or BaseGameCanvas. */
    static Field field(String name) throws Exception {
        // Walks up from the runtime class; once Object has no such field either, the exception is
        // thrown.
        for (Class c = screen.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                if (c == Object.class) throw e;
            }
        }
    }

    static Object get(String name) throws Exception {
        return field(name).get(screen);
    }

    static void set(String name, int value) throws Exception {
        // setInt works only on int fields; arrays and sprites are changed in place through get.
        field(name).setInt(screen, value);
    }

    /** Paints the canvas as the host does on a repaint; the screen's pixels, row by row. */
    static int[] frame() {
        Image image = Image.createImage(240, 400);
        screen.paint(image.getGraphics());
        // Row-major, 240 per row: pixel (x, y) sits at y * 240 + x, e.g. (30, 150) at 36030.
        int[] rgb = new int[240 * 400];
        image.getRGB(rgb, 0, 240, 0, 0, 240, 400);
        return rgb;
    }

    static int pixel(int x, int y) {
        // Alpha is masked off so results compare with 0xRRGGBB constants.
        return frame()[y * 240 + x] & 0xFFFFFF;
    }

    /** The best score as stored in RMS, or -1 when none is. */
    static int storedBest() throws Exception {
        RecordStore store = RecordStore.openRecordStore("Bestscore", true);
        try {
            // Record 1 holds the score as decimal text.
            return store.getNumRecords() == 0 ? -1 : Integer.parseInt(new String(store.getRecord(1)));
        } finally {
            store.closeRecordStore();
        }
    }

    static boolean destroyed() {
        // Once destroyed, the bridge no longer reports an EMidlet as current.
        return !(MIDletBridge.getCurrentMIDlet() instanceof EMidlet);
    }

    static void await(String what, Check check, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!check.ok()) {
            // Fails only after the time is up, and only after the check has run again.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
