/*
 * Drives the game loop's per-tick work through Host. Host.play() parks the spawn timers and hides
 * every sprite. Each test then sets a timer or places sprites and polls until the loop reacts.
 * Together they cover the speed ramp, spawning of new columns, and the hiding of coins and
 * obstacles that overlap.
 */
package com.m2f.fallout_T240x400le;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.game.Sprite;

import org.junit.Test;

public class FrameTaskTest {
    @Test
    public void theTicksRampTheSpeedUpAndBringNewColumns() throws Exception {
        GameScreen screen = Host.play();
        Host.await("the speed ramp", () -> (Integer) Host.get("scrollSpeed") == 8, 5000);
        assertEquals(false, Host.anyVisible(screen.leftTopObstacles));
        // play() had parked the top timer at a million. This value lets the running loop bring a
        // new left-top column within the wait.
        Host.set("topSpawnTimer", -399);
        Host.await("a new column", () -> Host.anyVisible(screen.leftTopObstacles), 5000);
    }

    @Test
    public void aCoinOnAnObstacleIsHidden() throws Exception {
        GameScreen screen = Host.play();
        // The obstacle and coin share the point (150, 300), so the next tick finds them
        // overlapping.
        Host.obstacle("rightBottom", 0, 150, 300);
        screen.coins[0].setPosition(150, 300);
        screen.coins[0].setVisible(true);
        Host.await("the coin hidden", () -> !screen.coins[0].isVisible(), 5000);
    }

    @Test
    public void anObstacleTheVisibleBonusLifeTouchesIsHidden() throws Exception {
        GameScreen screen = Host.play();
        Sprite obstacle = Host.obstacle("leftBottom", 1, 150, 300);
        screen.lifeBonus.setPosition(150, 300);
        screen.lifeBonus.setVisible(true);
        Host.await("the obstacle hidden", () -> !obstacle.isVisible(), 5000);
    }
}
