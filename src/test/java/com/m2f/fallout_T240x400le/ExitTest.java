/*
 * Checks that choosing the menu's fifth row stores the current best score in RMS and ends the
 * MIDlet.
 */
package com.m2f.fallout_T240x400le;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ExitTest {
    @Test
    public void theExitRowSavesTheBestScoreAndDestroysTheMidlet() throws Exception {
        GameScreen screen = Host.menu();
        screen.bestScore = 25;
        MenuTest.tapRow(5);
        Host.await("the MIDlet's end", Host::destroyed, 5000);
        assertEquals(25, Host.storedBest());
    }
}
