package com.m2f.fallout_T240x400le;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class LanguageTest {
    @Test
    public void keysWalkTheListAndATapLoadsTheLanguageThenLogoSplashAndMenu() throws Exception {
        GameScreen screen = Host.start();
        int down = screen.getKeyCode(Canvas.DOWN), up = screen.getKeyCode(Canvas.UP);
        // Labels follow the row order: one step down from English is German.
        screen.keyPressed(down);
        assertEquals("Spielen", BaseGameCanvas.labels[0]);
        for (int i = 0; i < 5; i++) {
            screen.keyPressed(down);
        }
        assertEquals("Play", BaseGameCanvas.labels[0]);
        screen.keyPressed(up);
        assertEquals("Gioca", BaseGameCanvas.labels[0]);
        // Six downs wrap back to row 0, and up wraps to row 5, drawn at 112 + 5 * 30 = 262.
        assertEquals(Host.SELECTED, Host.pixel(60, 112 + 5 * 30));

        // as found with only the English and French files: the keys wrap within the two rows, and a
        // tap below them selects nothing
        Host.set("count", 2);
        int[] available = (int[]) Host.get("langAvailable");
        // -1 marks an empty slot beyond count.
        System.arraycopy(new int[]{0, 4, -1, -1, -1, -1}, 0, available, 0, 6);
        screen.keyPressed(down);
        screen.keyPressed(up);
        assertEquals("Jouer", BaseGameCanvas.labels[0]);
        screen.keyPressed(down);
        assertEquals("Play", BaseGameCanvas.labels[0]);
        // Row 3 is past the two available rows, so the state stays on the language screen.
        screen.pointerPressed(120, 100 + 3 * 30 + 15);
        assertEquals(Host.LANGUAGE, Host.state());
        // Restores all six languages, so later taps in this JVM see the full list.
        Host.set("count", 6);
        System.arraycopy(new int[]{0, 1, 2, 3, 4, 5}, 0, available, 0, 6);

        long start = System.currentTimeMillis();
        screen.pointerPressed(120, 100 + 2 * 30 + 15);
        assertEquals("Jugar", BaseGameCanvas.labels[0]);
        assertEquals(Host.LOGO, Host.state());
        Host.await("the splash screen", () -> Host.state() == Host.SPLASH, 10000);
        long splash = System.currentTimeMillis();
        Host.await("the menu", () -> Host.state() == Host.MENU, 10000);
        long menu = System.currentTimeMillis();
        // the logo and then the splash stay at least 3 s each; a slow machine only adds to that
        assertTrue(splash - start >= 3000);
        assertTrue(menu - start >= 6000);
    }
}
