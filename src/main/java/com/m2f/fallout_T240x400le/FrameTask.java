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
        if (screen.paused==false && screen.state==BaseGameCanvas.STATE_GAME)
        {
            // update animations
            screen.tickCount++;
            // activeTickCount advances only while counting is neither stopped nor blocked, whereas
            // tickCount advances on every running tick.
            if ((screen.countingStopped == false) && (screen.paused == false) && (screen.countingBlocked == false))
                screen.activeTickCount++;
            // advance game time: animation, spawn timers, the bonus life's timer and the speed ramp
            screen.tick();

            // Loops once per slot of leftTopObstacles but the body does not use i, so lifeSprite
            // advances that many frames per tick.
            for (int i = 0; i < screen.leftTopObstacles.length; i++)
                if (screen.lifeSprite!= null)
                    screen.lifeSprite.nextFrame();
            for (int i = 0; i < screen.coins.length; i++)
            {
                if (screen.coins[i]!= null && screen.coins[i].isVisible())
                    screen.coins[i].nextFrame();
                // Only leftTopObstacles.length is used as the bound, so the other three obstacle arrays
                // must be at least that long.
                for (int i1 = 0; i1 < screen.leftTopObstacles.length; i1++)
                {
                    if (screen.coins[i]!= null && screen.coins[i].isVisible())
                    {
                        // a coin disappears when it hits any obstacle
                        if (screen.leftTopObstacles[i1]!= null && screen.leftTopObstacles[i1].isVisible() && screen.coins[i].collidesWith(screen.leftTopObstacles[i1], false))
                            screen.coins[i].setVisible(false);
                        // Each hit only hides the coin, and later checks in this pass still test
                        // it, so one coin can hit several obstacles.
                        if (screen.rightTopObstacles[i1]!= null && screen.rightTopObstacles[i1].isVisible() && screen.coins[i].collidesWith(screen.rightTopObstacles[i1], false))
                            screen.coins[i].setVisible(false);
                        if (screen.leftBottomObstacles[i1]!= null && screen.leftBottomObstacles[i1].isVisible() && screen.coins[i].collidesWith(screen.leftBottomObstacles[i1], false))
                            screen.coins[i].setVisible(false);
                        if (screen.rightBottomObstacles[i1]!= null && screen.rightBottomObstacles[i1].isVisible() && screen.coins[i].collidesWith(screen.rightBottomObstacles[i1], false))
                            screen.coins[i].setVisible(false);
                    }

                    // obstacles touched by the lifeBonus sprite are hidden, whether or not a coin is visible
                    if (screen.leftTopObstacles[i1]!= null && screen.leftTopObstacles[i1].isVisible() && screen.lifeBonus.isVisible() && screen.lifeBonus.collidesWith(screen.leftTopObstacles[i1], false))
                        screen.leftTopObstacles[i1].setVisible(false);
                    if (screen.rightTopObstacles[i1]!= null && screen.rightTopObstacles[i1].isVisible() && screen.lifeBonus.isVisible() && screen.lifeBonus.collidesWith(screen.rightTopObstacles[i1], false))
                        screen.rightTopObstacles[i1].setVisible(false);
                    if (screen.leftBottomObstacles[i1]!= null && screen.leftBottomObstacles[i1].isVisible() && screen.lifeBonus.isVisible() && screen.lifeBonus.collidesWith(screen.leftBottomObstacles[i1], false))
                        screen.leftBottomObstacles[i1].setVisible(false);
                    if (screen.rightBottomObstacles[i1]!= null && screen.rightBottomObstacles[i1].isVisible() && screen.lifeBonus.isVisible() && screen.lifeBonus.collidesWith(screen.rightBottomObstacles[i1], false))
                        screen.rightBottomObstacles[i1].setVisible(false);
                }
            }

        }


    }
}
