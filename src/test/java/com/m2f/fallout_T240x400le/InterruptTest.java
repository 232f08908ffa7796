/*
 * Checks hideNotify during a game: it pauses and marks the game interrupted, drops the timer,
 * stores the score as best and shows the popup. Star then resumes the game, while pound on a
 * second interrupt ends the MIDlet.
 */
package com.m2f.fallout_T240x400le;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class InterruptTest {
    @Test
    public void hideNotifyPausesSavesAndShowsTheExitDialogStarResumesPoundExits() throws Exception {
        GameScreen screen = Host.play();
        screen.score = 7;
        screen.hideNotify();
        assertTrue(screen.paused && screen.interrupted);
        assertNull(screen.timer);
        assertEquals(7, Host.storedBest());
        assertEquals(GameScreenTest.POPUP, Host.pixel(30, 150));

        screen.keyPressed(Canvas.KEY_STAR);
        assertFalse(screen.paused || screen.interrupted);
        assertTrue(screen.timer != null);

        // A second interrupt brings the dialog back so that pound can end the MIDlet.
        screen.hideNotify();
        screen.keyPressed(Canvas.KEY_POUND);
        Host.await("the MIDlet's end", Host::destroyed, 5000);
    }
}
