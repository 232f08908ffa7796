package com.m2f.fallout_T240x400le;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
    @Test
    public void theMidletShowsTheLanguageScreenWithSixLanguages() throws Exception {
        Host.start();
        assertEquals(Host.LANGUAGE, Host.state());
        // six rows of 30 px from a quarter of the height, the first one selected
        assertEquals(Host.SELECTED, Host.pixel(60, 112));
        for (int row = 1; row < 6; row++) {
            assertEquals(0xFFB70F, Host.pixel(60, 112 + row * 30));
        }
        // Below the sixth row there is only background, so exactly six rows are drawn.
        assertEquals(0x1E7F6E, Host.pixel(60, 112 + 6 * 30));
    }
}
