package com.m2f.fallout_T240x400le;

import java.util.TimerTask;

final class FrameTask extends TimerTask
{
    private final GameScreen screen;

    FrameTask(GameScreen screen)
    {
        this.screen = screen;
    }

    public final void run()
    {
        // state 1 is the running game
        if (((BaseScreen) screen).paused==false && ((BaseScreen) screen).gameState==1)
        {
            // update animations
            ((BaseScreen) screen).tickCount++;
            // activeTickCount advances only while counting is neither stopped nor blocked, whereas
            // tickCount advances on every running tick.
            if ((((BaseScreen) screen).countingStopped == false) && (((BaseScreen) screen).paused == false) && (((BaseScreen) screen).countingBlocked == false))
                ((BaseScreen) screen).activeTickCount++;

            // Loops once per slot of firstTargets but the body does not use i, so animSprite
            // advances that many frames per tick.
            for (int i = 0; i < screen.firstTargets.length; i++)
                if (screen.animSprite!= null)
                    screen.animSprite.nextFrame();
            for (int i = 0; i < screen.bullets.length; i++)
            {
                if (screen.bullets[i]!= null && screen.bullets[i].isVisible())
                    screen.bullets[i].nextFrame();
                // Only firstTargets.length is used as the bound, so the other three target arrays
                // and bullets must be at least that long.
                for (int i1 = 0; i1 < screen.firstTargets.length; i1++)
                    if (screen.bullets[i]!= null && screen.bullets[i].isVisible())
                    {
                        // a bullet disappears when it hits any target
                        if (screen.firstTargets[i1]!= null && screen.firstTargets[i1].isVisible() && screen.bullets[i].collidesWith(screen.firstTargets[i1], false))
                            screen.bullets[i].setVisible(false);
                        // Each hit only hides the bullet, and later checks in this pass still test
                        // it, so one bullet can hit several targets.
                        if (screen.secondTargets[i1]!= null && screen.secondTargets[i1].isVisible() && screen.bullets[i].collidesWith(screen.secondTargets[i1], false))
                            screen.bullets[i].setVisible(false);
                        if (screen.thirdTargets[i1]!= null && screen.thirdTargets[i1].isVisible() && screen.bullets[i].collidesWith(screen.thirdTargets[i1], false))
                            screen.bullets[i].setVisible(false);
                        if (screen.fourthTargets[i1]!= null && screen.fourthTargets[i1].isVisible() && screen.bullets[i].collidesWith(screen.fourthTargets[i1], false))
                            screen.bullets[i].setVisible(false);

                        // targets touched by the sweeper sprite are hidden
                        if (screen.firstTargets[i1]!= null && screen.firstTargets[i1].isVisible() && screen.sweeper.isVisible() && screen.sweeper.collidesWith(screen.firstTargets[i1], false))
                            screen.firstTargets[i1].setVisible(false);
                        if (screen.secondTargets[i1]!= null && screen.secondTargets[i1].isVisible() && screen.sweeper.isVisible() && screen.sweeper.collidesWith(screen.secondTargets[i1], false))
                            screen.secondTargets[i1].setVisible(false);
                        if (screen.thirdTargets[i1]!= null && screen.thirdTargets[i1].isVisible() && screen.sweeper.isVisible() && screen.sweeper.collidesWith(screen.thirdTargets[i1], false))
                            screen.thirdTargets[i1].setVisible(false);
                        if (screen.fourthTargets[i1]!= null && screen.fourthTargets[i1].isVisible() && screen.sweeper.isVisible() && screen.sweeper.collidesWith(screen.fourthTargets[i1], false))
                            screen.fourthTargets[i1].setVisible(false);
                    }
            }

        }


    }
}
