/*
 * Plays real games on the MIDlet's canvas through Host, covering movement, hits and lives,
 * scoring, the bonus life, coin lanes, pausing and the return to the menu. Tests send keys and
 * taps straight to the canvas and read or set its fields, some of them by reflection. They then
 * poll until the running game loop shows the expected effect. Pause checks read the pixel at (30,
 * 150) from a fresh paint.
 */
package com.m2f.fallout_T240x400le;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import org.junit.Test;

public class GameScreenTest {
    /**
     * The colour the pause popup shows at pixel (30, 150).
     */
    static final int POPUP = 0x303060;

    @Test
    public void playStartsALiveGameAndKeysOrTapsMoveEachPlayerAcrossItsHalf() throws Exception {
        GameScreen screen = Host.play();
        assertTrue(screen.timer != null);
        Sprite left = Host.player("playerLeft"), right = Host.player("playerRight");
        assertEquals(0, left.getX());
        // On the 240 px screen the left half is x 0 to 119. Key 4 sends the left player from 0 to
        // that half's inner edge, 120 minus its width, and a tap at x 60 returns it to 0.
        screen.keyPressed(Canvas.KEY_NUM4);
        assertEquals(120 - left.getWidth(), left.getX());
        screen.pointerPressed(60, 200);
        assertEquals(0, left.getX());

        assertEquals(120, right.getX());
        // The right half is x 120 to 239. Key 6 moves the right player from 120 to 240 minus its
        // width, and a tap at x 180 brings it back to 120.
        screen.keyPressed(Canvas.KEY_NUM6);
        assertEquals(240 - right.getWidth(), right.getX());
        screen.pointerPressed(180, 200);
        assertEquals(120, right.getX());
    }

    @Test
    public void eachHitCostsALifeTheThirdEndsTheGameAndFiveOrATapStartsANewOne() throws Exception {
        GameScreen screen = Host.play();
        Sprite left = Host.player("playerLeft"), right = Host.player("playerRight");
        // Host.hold keeps re-placing the obstacle 30 px below the player on every poll, because
        // the game moves both between polls. Each hit should take lives from 3 to 2, then 1, then
        // 0.
        Sprite first = Host.obstacle("rightTop", 0, left.getX(), left.getY() + 30);
        Host.await("the first hit", () -> Host.hold(first, left) && Host.lives() == 2, 5000);
        Sprite second = Host.obstacle("leftBottom", 0, right.getX(), right.getY() + 30);
        Host.await("the second hit", () -> Host.hold(second, right) && Host.lives() == 1, 5000);
        assertFalse(screen.gameOver);
        Sprite third = Host.obstacle("leftTop", 1, left.getX(), left.getY() + 30);
        Host.await("the game over", () -> Host.hold(third, left) && screen.gameOver, 5000);
        assertEquals(0, Host.lives());

        // Key 5 on the game-over screen starts a new game with all three lives.
        screen.keyPressed(Canvas.KEY_NUM5);
        assertFalse(screen.gameOver);
        assertEquals(3, Host.lives());

        // With one life left, the next hit ends the game. Adding 76 to the best score makes this
        // game's score beat it, so the end must store it.
        Host.set("lives", 1);
        // a game that ends counts toward the best score
        int best = screen.score = screen.bestScore + 76;
        Sprite fourth = Host.obstacle("rightBottom", 0, right.getX(), right.getY() + 30);
        Host.await("the game over", () -> Host.hold(fourth, right) && screen.gameOver, 5000);
        // A tap at the centre also starts a new game. The ended game's score must now be the best
        // score, both in the field and in RMS.
        screen.pointerPressed(120, 200);
        assertFalse(screen.gameOver);
        assertEquals(3, Host.lives());
        assertEquals(best, screen.bestScore);
        assertEquals(best, Host.storedBest());
    }

    @Test
    public void eachCoinAddsFiveOnceAStarTenAndThePickupIsHidden() throws Exception {
        GameScreen screen = Host.play();
        Sprite left = Host.player("playerLeft"), right = Host.player("playerRight");
        // new pickups as spawnCoins makes them: a coin or a star, told apart by the frame width
        Image coin = Image.createImage("/coin.png"), star = Image.createImage("/star.png");
        // the game loop and the host's paint both run renderState: no coin may score on both
        for (int n = 1; n <= 40; n++) {
            // Forty coins at 5 each: after coin n the score is exactly 5n, for example 200 after
            // the fortieth.
            int score = 5 * n;
            Sprite next = screen.coins[0] = new Sprite(coin, coin.getWidth() / 4, coin.getHeight());
            // The wait accepts any score at or above the target. The assertEquals that follows is
            // what catches a coin counted twice.
            Host.await("a coin's pickup", () -> Host.hold(next, left) && !next.isVisible() && screen.score >= score, 5000);
            assertEquals(score, screen.score);
        }

        // A star laid on the right player adds 10 to the 200 from the coins, giving 210.
        Sprite second = screen.coins[1] = new Sprite(star, star.getWidth() / 4, star.getHeight());
        Host.await("the star's pickup", () -> Host.hold(second, right) && !second.isVisible() && screen.score >= 210, 5000);
        assertEquals(210, screen.score);
    }

    @Test
    public void theBonusLifeComesAtSevenHundredTicksWithFewerThanThreeLivesAndAddsALife() throws Exception {
        GameScreen screen = Host.play();
        // At 699 the timer passes 700 within the wait while the player still has all 3 lives, so
        // no bonus may appear.
        Host.set("lifeSpawnTimer", 699);
        Host.await("700 ticks", () -> (Integer) Host.get("lifeSpawnTimer") > 700, 5000);
        assertFalse(screen.lifeBonus.isVisible());
        Host.set("lives", 2);
        // With 2 lives, 1399 lets the timer reach its next 700-tick mark within the wait, so the
        // bonus life shows.
        Host.set("lifeSpawnTimer", 1399);
        Host.await("the bonus life", () -> screen.lifeBonus.isVisible(), 5000);
        Sprite left = Host.player("playerLeft");
        Host.await("the bonus life's pickup", () -> Host.hold(screen.lifeBonus, left) && !screen.lifeBonus.isVisible(), 5000);
        // Picking up the bonus life takes the lives from 2 back to 3.
        assertEquals(3, Host.lives());
    }

    @Test
    public void newCoinsComeOnTheInnerEdgesOfBothHalvesAndTheRightEdge() throws Exception {
        GameScreen screen = Host.play();
        boolean[] lanes = new boolean[3];
        // Each of up to 40 rounds hides every coin, forces a top spawn and records the lanes the
        // new coins use. The loop stops early once all three lanes have been seen.
        for (int round = 0; round < 40 && !(lanes[0] && lanes[1] && lanes[2]); round++) {
            for (int i = 0; i < screen.coins.length; i++) screen.coins[i].setVisible(false);
            Host.set("topSpawnTimer", -399);
            Host.await("new coins", () -> Host.anyVisible(screen.coins), 5000);
            for (int i = 0; i < screen.coins.length; i++) {
                if (!screen.coins[i].isVisible()) continue;
                // the inner edge of the left half, the inner edge of the right half, the right edge
                int x = screen.coins[i].getX();
                // Any x other than 100 or 120 counts as the right-edge lane.
                lanes[x == 100 ? 0 : x == 120 ? 1 : 2] = true;
            }
        }
        assertTrue(lanes[0] && lanes[1] && lanes[2]);
    }

    @Test
    public void starAndThePauseButtonPauseWithThePopupAndResume() throws Exception {
        GameScreen screen = Host.play();
        // Star toggles the pause, and the popup is drawn only while paused.
        screen.keyPressed(Canvas.KEY_STAR);
        assertTrue(screen.paused);
        assertEquals(POPUP, Host.pixel(30, 150));
        screen.keyPressed(Canvas.KEY_STAR);
        assertFalse(screen.paused);
        assertTrue(Host.pixel(30, 150) != POPUP);

        // A tap at (230, 10), near the top right corner, toggles the pause the same way star does.
        screen.pointerPressed(230, 10);
        assertTrue(screen.paused);
        assertEquals(POPUP, Host.pixel(30, 150));
        screen.pointerPressed(230, 10);
        assertFalse(screen.paused);
        assertTrue(Host.pixel(30, 150) != POPUP);
    }

    @Test
    public void poundAndTheBackCornerReturnToTheMenuAndSaveTheBestScore() throws Exception {
        GameScreen screen = Host.play();
        // The score is set 42 above the best, so leaving the game must raise both the best score
        // and the stored one.
        int best = screen.score = screen.bestScore + 42;
        screen.keyPressed(Canvas.KEY_POUND);
        assertEquals(Host.MENU, Host.state());
        assertEquals(best, screen.bestScore);
        assertEquals(best, Host.storedBest());

        // play() returns the same canvas, so this sets the score of the new game 8 above the last
        // best.
        Host.play().score = best + 8;
        // A tap at (235, 395), the bottom right corner, leaves the game like pound does.
        screen.pointerPressed(235, 395);
        assertEquals(Host.MENU, Host.state());
        assertEquals(best + 8, screen.bestScore);
        assertEquals(best + 8, Host.storedBest());
    }
}
