/*
 * Tests the menu and the screens it opens, reading what is drawn rather than the menu's fields.
 * selectedRow finds the highlight by sampling the selected-row colour in each 30 px row from y
 * 163. tapRow taps inside a row. The tests cover key navigation with wraparound, scrolling of the
 * text screens, the three ways back to the menu, and the volume bar with its effect on music.
 */
package com.m2f.fallout_T240x400le;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.media.Player;

import org.junit.Test;

public class MenuTest {
    /**
     * ABOUT, INSTRUCTIONS and VOLUME are both the screen states and the menu rows that open them.
     * ARROW and BAR are the colours sampled for the scroll arrows and the volume bar.
     */
    static final int ABOUT = 2, INSTRUCTIONS = 3, VOLUME = 4, ARROW = 0xF0F0F0, BAR = 0x20C020;

    /** The highlighted row of the menu as drawn, 1 to 5. */
    static int selectedRow() {
        // Samples x 58, 3 px into each row; row 3, for example, is read at y 163 + 60 + 3 = 226.
        // The method returns 0 when no row shows the selected colour.
        for (int row = 1; row <= 5; row++) {
            if (Host.pixel(58, 163 + (row - 1) * 30 + 3) == Host.SELECTED) return row;
        }
        return 0;
    }

    static void tapRow(int row) {
        // Taps 10 px into the row at the centre x; row 5 is tapped at y 163 + 120 + 10 = 293.
        Host.screen.pointerPressed(120, 163 + (row - 1) * 30 + 10);
    }

    @Test
    public void keysMoveTheSelectionAndWrapAndFireOrATapOpensTheRow() throws Exception {
        GameScreen screen = Host.menu();
        while (selectedRow() != 1) screen.keyPressed(Canvas.KEY_NUM2);
        // Once the selection is on row 1, one more key 2 wraps it to row 5, and DOWN then wraps it
        // back to 1.
        screen.keyPressed(Canvas.KEY_NUM2);
        assertEquals(5, selectedRow());
        screen.keyPressed(screen.getKeyCode(Canvas.DOWN));
        assertEquals(1, selectedRow());
        screen.keyPressed(Canvas.KEY_NUM8);
        assertEquals(2, selectedRow());
        screen.keyPressed(screen.getKeyCode(Canvas.UP));
        assertEquals(1, selectedRow());
        // Key 8 moves to row 2, and FIRE opens it, the about screen, state 2.
        screen.keyPressed(Canvas.KEY_NUM8);
        screen.keyPressed(screen.getKeyCode(Canvas.FIRE));
        assertEquals(ABOUT, Host.state());

        screen.keyPressed(Canvas.KEY_POUND);
        tapRow(VOLUME);
        assertEquals(VOLUME, Host.state());
        screen.keyPressed(Canvas.KEY_POUND);
        assertEquals(Host.MENU, Host.state());
    }

    @Test
    public void theTextScreensScrollToTheLastLineAndBackAndReturnToTheMenu() throws Exception {
        GameScreen screen = Host.menu();
        tapRow(INSTRUCTIONS);
        assertEquals(INSTRUCTIONS, Host.state());
        // At the top there is no up arrow at (120, 40). The down arrow shows at (120, 390) because
        // the text has more lines than fit.
        assertTrue(Host.pixel(120, 40) != ARROW);
        int cLines = (Integer) Host.get("cLines"), visibleLines = (Integer) Host.get("visibleLines");
        assertTrue(cLines > visibleLines);
        assertEquals(ARROW, Host.pixel(120, 390));
        // Pressing key 8 cLines times must stop the offset at its maximum, cLines minus
        // visibleLines, with no overshoot.
        for (int i = 0; i < cLines; i++) screen.keyPressed(Canvas.KEY_NUM8);
        assertEquals(cLines - visibleLines, Host.get("scrollOffset"));
        assertEquals(ARROW, Host.pixel(120, 40));
        assertTrue(Host.pixel(120, 390) != ARROW);
        // the last line is drawn: white text in its row
        int step = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL).getHeight() + 1;
        // Lines start at y 50 and are one small bold font height plus 1 apart. The last line sits
        // at its index minus the offset; with 20 lines, 15 visible and a step of 14, that is 50 +
        // (19 - 5) * 14 = 246.
        int top = 50 + (cLines - 1 - (cLines - visibleLines)) * step;
        int[] frame = Host.frame();
        boolean text = false;
        // Looks for any pure white pixel in the last line's band, from its top to one row short of
        // the next line.
        for (int i = top * 240; i < (top + step - 1) * 240; i++) text |= (frame[i] & 0xFFFFFF) == 0xFFFFFF;
        assertTrue(text);
        for (int i = 0; i < cLines; i++) screen.keyPressed(screen.getKeyCode(Canvas.UP));
        assertEquals(0, Host.get("scrollOffset"));

        int[] screens = {INSTRUCTIONS, ABOUT};
        for (int s = 0; s < screens.length; s++) {
            // Three ways back, each tried on both text screens: a tap on the bottom right corner,
            // pound, and FIRE.
            for (int way = 0; way < 3; way++) {
                Host.menu();
                tapRow(screens[s]);
                assertEquals(screens[s], Host.state());
                if (way == 0) screen.pointerPressed(235, 395);
                if (way == 1) screen.keyPressed(Canvas.KEY_POUND);
                if (way == 2) screen.keyPressed(screen.getKeyCode(Canvas.FIRE));
                assertEquals(Host.MENU, Host.state());
            }
        }
    }

    @Test
    public void volumeStepsBetweenZeroAndFiveAndZeroTurnsTheSoundOff() throws Exception {
        GameScreen screen = Host.menu();
        tapRow(VOLUME);
        // Six presses, alternating key 4 and LEFT, bring the volume to 0 from any level up to 5.
        // The bar's first segment must then be gone.
        for (int i = 0; i < 6; i++) screen.keyPressed(i % 2 == 0 ? Canvas.KEY_NUM4 : screen.getKeyCode(Canvas.LEFT));
        assertTrue(Host.pixel(106, 200) != BAR);
        assertFalse(screen.musicOn);
        // With the player cleared, playMusic has to build a new one, and at volume 0 it must not
        // start it.
        screen.musicPlayer = null;
        screen.playMusic();
        assertTrue(screen.musicPlayer.getState() != Player.STARTED);

        // One step up fills the bar up to x 106 but not to 120, and the music turns back on.
        screen.keyPressed(screen.getKeyCode(Canvas.RIGHT));
        assertEquals(BAR, Host.pixel(106, 200));
        assertTrue(Host.pixel(120, 200) != BAR);
        assertTrue(screen.musicOn);
        screen.playMusic();
        assertEquals(Player.STARTED, screen.musicPlayer.getState());

        // A tap near the right edge raises the volume one step, so the bar now reaches x 130.
        screen.pointerPressed(235, 210);
        assertEquals(BAR, Host.pixel(130, 200));
        // Five more presses of key 6 stop at the top level: the bar reaches x 178 and never x 190.
        for (int i = 0; i < 5; i++) screen.keyPressed(Canvas.KEY_NUM6);
        assertEquals(BAR, Host.pixel(178, 200));
        assertTrue(Host.pixel(190, 200) != BAR);
        // A tap near the left edge lowers the volume one step, clearing the bar at x 170.
        screen.pointerPressed(5, 210);
        assertTrue(Host.pixel(170, 200) != BAR);
        screen.keyPressed(Canvas.KEY_POUND);
        assertEquals(Host.MENU, Host.state());
    }
}
