/*
 * Entry point: the constructor gets this MIDlet's Display, builds a GameScreen bound to it and
 * shows it at once; the lifecycle callbacks only log, and destroyApp also tells the platform it
 * has finished.
 */
package com.m2f.fallout_T240x400le;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class EMidlet extends MIDlet
{
    private Display display = null;
    private GameScreen gameScreen;

    public EMidlet()
    {
        display = Display.getDisplay(this);
        gameScreen = new GameScreen(this);
        display.setCurrent(gameScreen);
    }

    protected void destroyApp(boolean unconditional)
    {
        System.out.println("GameDestroyed");
        notifyDestroyed();
    }

    protected void pauseApp()
    {
        System.out.println("GamePaused");
    }

    protected void startApp()
    {
        System.out.println("GameStarted");
    }

}
