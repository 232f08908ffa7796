/*
 * Runs a two-player split-screen dodging game on a MIDP canvas. Each half of the screen holds one
 * player sprite that jumps between the two edges of its half, while pooled obstacles, coins, stars
 * and a bonus life scroll up from below the screen. restart() resets the counters, lays out the
 * first obstacle columns and starts a java.util.Timer that runs a FrameTask built on this screen
 * every 100 ms. tick() advances animation counters, spawn countdowns and scrollSpeed, and
 * renderState() reads those same fields to spawn, move, collide, score and draw. handleKey() moves
 * the players or restarts a finished game. onPlayerHit() plays the hit sound and removes a life;
 * on the last life it ends the game and saves the best score to the "Bestscore" record store.
 */
package com.m2f.fallout_T240x400le;

import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.MediaException;
import javax.microedition.rms.RecordStore;

/**
 * Fields it uses without declaring them, such as gameOver, paused, interrupted, frameCount,
 * screenWidth, timer, store, records and the sound players, are inherited.
 */
public final class GameScreen extends BaseGameCanvas {

    /**
     * Used only by onExit, to destroy and leave the application.
     */
    private EMidlet midlet;
    /**
     * The two player sprites, their two flames, and the two tap hints that are painted while
     * leftHeld or rightHeld is false.
     */
    private Sprite playerLeft, playerRight, leftTouchHint, rightTouchHint = null, leftFlame, rightFlame = null;


    /**
     * Icon at the top left, shown on its first frame; renderState draws the lives count just to
     * its right.
     */
    Sprite lifeSprite;
    /**
     * renderState moves it to the bottom-right corner on every frame, so its starting position has
     * no effect.
     */
    Sprite backButton;


    /**
     * Decoded once in initSprites. The frame widths of coinImage and starImage are also how a
     * picked-up sprite's kind is recognised.
     */
    private Image playerImage, player2Image, flameImage, obstacleImage, coinImage, starImage, lifeImage, wheelImage;
    private Image tapImage;

    /**
     * These countdowns are lowered by scrollSpeed in tick. When one reaches -screenHeight,
     * renderState spawns a column set and resets the countdown to screenHeight.
     */
    private int topSpawnTimer = 0;
    private int bottomSpawnTimer = 0;
    /**
     * Counts up by one per tick. The bonus life can appear only when this counter is a nonzero
     * multiple of 700 at render time.
     */
    private int lifeSpawnTimer = 0;

    /**
     * Fixed row shared by both players and both flames. An obstacle whose top edge rises above
     * playerY + scrollSpeed counts as passed.
     */
    private int playerY = 40;

    /**
     * Pixels that every moving sprite rises per rendered frame, and the amount each spawn
     * countdown drops per tick. restart sets it to 1, and tick raises it toward a cap that grows
     * with the score.
     */
    private int scrollSpeed = 1;
    /**
     * Starts at 3. A bonus life spawns only below 3, and onPlayerHit ends the game when a hit
     * lands at 1.
     */
    private int lives = 3;
    int score = 0;
    /** 0 is the live game, 1 the game being set up in restart(). */
    int playState = 0;
    /**
     * Set once per game, when the score first beats a nonzero stored best. It starts the 80-frame
     * flash of labels[2].
     */
    private boolean newBestShown = false;
    private int bestFlashCount = 0;
    /** Obstacle collisions and the flame animation run only while this is 1. */
    int touchMode = 1;
    /** The frame timer's first delay, in ms. */
    private int timerDelay = 100;

    /**
     * Counts timer ticks. The players change frame when it reaches 5, and it wraps to 0 on the
     * tick after.
     */
    private int animationTick = 0;
    /**
     * tick raises it and renderState clears it once it passes 2, which paces the wheel animation.
     */
    private int obstacleFrameTick = 0;
    /**
     * tick uses it to pace the tap-hint animation.
     */
    private int touchFrameTick = 0;
    /**
     * Points for passing an obstacle, picking up a coin, and picking up a star.
     */
    private int obstaclePoints = 3, coinPoints = 5, starPoints = 10;

    /**
     * Size of each obstacle pool. The coin pool is twice this (laneCount << 1 is 8).
     */
    private int laneCount = 4;


    /**
     * Per-slot state: 0 means passed, hit or spawned off-field; 1 is a live plain obstacle; 2 is a
     * live animated wheel; 21 is a wheel that was already hit. Only states 1 and 2 score when
     * passed or hurt on contact, so moving a slot to 0 or 21 makes it harmless for the rest of its
     * trip.
     */
    private int[] leftTopState = new int[laneCount];
    private int[] rightTopState = new int[laneCount];
    private int[] leftBottomState = new int[laneCount];
    private int[] rightBottomState = new int[laneCount];


    private int[] leftTopLane = new int[laneCount];
    private int[] rightTopLane = new int[laneCount];
    private int[] leftBottomLane = new int[laneCount];
    private int[] rightBottomLane = new int[laneCount];

    //for every screen the obstacle objects

    Sprite[] leftTopObstacles = new Sprite[laneCount];
    /**
     * spawnTopRows lays out the leftTop and rightTop pools in the left half, and renderState tests
     * both against playerLeft. spawnBottomRows lays out leftBottom and rightBottom in the right
     * half, and both are tested against playerRight.
     */
    Sprite[] rightTopObstacles = new Sprite[laneCount];
    Sprite[] leftBottomObstacles = new Sprite[laneCount];
    Sprite[] rightBottomObstacles = new Sprite[laneCount];

    /**
     * Eight slots shared by coins and stars. spawnCoins replaces a hidden slot with a new Sprite
     * on either image.
     */
    Sprite[] coins = new Sprite[laneCount << 1];

    /**
     * Ten RGB triples. After each shuffle, the rows named by colorOrder[0] and colorOrder[1] fill
     * the left and right halves.
     */
    private int[][] colorPalette = {
            {0xA2, 0x33, 0x41},
            {0x64, 0x2F, 0x9F},
            {0x31, 0x33, 0x8D},
            {0x2F, 0x76, 0x97},
            {0x40, 0x9F, 0x8E},
            {0x32, 0xA6, 0x6B},
            {0x37, 0x85, 0x14},
            {0xA9, 0x78, 0x2B},
            {0xA9, 0x76, 0x54},
            {0xB2, 0x45, 0x2B}
    };

    /**
     * Rebuilt as 0..9 and shuffled in renderState and in restart. Once shuffled it is a
     * permutation, so the two halves get different palette rows.
     */
    private int[] colorOrder = new int[10];

    private int spriteCount = 11;

    /**
     * Bonus life pickup, a second sprite on lifeImage. It stays hidden until renderState spawns it
     * at the bottom of the screen.
     */
    Sprite lifeBonus = null;
    /**
     * One generator feeds every roll: shuffles, spawn gaps, wheel and star chances, lanes and
     * flash colours.
     */
    private Random random = new Random();
    private int bonusCount = 0;
    /**
     * Field initializers run after the superclass constructor, so the inherited screenWidth is
     * read here. restart recomputes the value.
     */
    private int centerX = screenWidth / 2;


    /**
     * Builds every sprite and the first obstacle layout. The frame timer is started later, by
     * restart() or resumeGame().
     */
    public GameScreen(EMidlet midlet) {

        this.midlet = midlet;


        initSprites();


    }


    /**
     * Draws and advances one frame. Movement, spawning and scoring run only while the game is
     * live, meaning not over and not paused, and sprites are still painted otherwise. Any
     * exception inside the playState-0 block is swallowed, so the buttons and dialogs below are still
     * drawn.
     */
    public final void renderState(Graphics g) {


        try {
            if (playState == 0) {


                if (!gameOver && !paused) {

                    // frameCount is set back to 1 here. A fresh colour pair is therefore picked on
                    // the first live frame, and again whenever the inherited frameCount lands on a
                    // multiple of 500.
                    if (frameCount % 500 == 0 || frameCount == 0) {

                        frameCount = 1;
                        for (int i = 0; i < colorOrder.length; i++) {
                            colorOrder[i] = i;
                        }

                        shuffle(colorOrder);
                    }
                }

                // Both halves are filled first, so every later sprite is drawn over the
                // background.
                g.setColor(colorPalette[colorOrder[0]][0], colorPalette[colorOrder[0]][1], colorPalette[colorOrder[0]][2]);
                g.fillRect(0, 0, getWidth() / 2, getHeight()); // Left

                g.setColor(colorPalette[colorOrder[1]][0], colorPalette[colorOrder[1]][1], colorPalette[colorOrder[1]][2]);
                g.fillRect(getWidth() / 2, 0, getWidth() / 2, getHeight()); // Right


                // ---------- ANIMATE OBSTACLES ---------- //
                if (obstacleFrameTick > 2) {
                    // tick bumps this counter once per timer tick. Once it passes 2, each slot
                    // still in state 2 steps one wheel frame, so a wheel that was hit (state 21)
                    // freezes on its current frame.
                    obstacleFrameTick = 0;

                    for (int i = 0; i < leftTopObstacles.length; i++) {
                        if (leftTopState[i] == 2) leftTopObstacles[i].nextFrame();
                        if (rightTopState[i] == 2) rightTopObstacles[i].nextFrame();
                    }

                    for (int i = 0; i < leftBottomObstacles.length; i++) {
                        if (leftBottomState[i] == 2) leftBottomObstacles[i].nextFrame();
                        if (rightBottomState[i] == 2) rightBottomObstacles[i].nextFrame();
                    }
                }


                // Each flame is painted before it is repositioned, so it shows where the previous
                // frame put it. It goes half a flame width left of its player's x when the player
                // is in the left part of its half, and half a width right of it otherwise.
                if (leftFlame != null) {
                    leftFlame.paint(g);
                    // Adjust flame position to match player
                    if (playerLeft.getX() < screenWidth / 4) {
                        leftFlame.setPosition(playerLeft.getX() - leftFlame.getWidth() / 2, playerY);
                    } else {
                        leftFlame.setPosition(playerLeft.getX() + leftFlame.getWidth() / 2, playerY);
                    }
                }

                if (rightFlame != null) {
                    rightFlame.paint(g);
                    // Adjust flame position to match player
                    if (playerRight.getX() < (screenWidth / 2 + screenWidth / 4)) {
                        rightFlame.setPosition(playerRight.getX() - rightFlame.getWidth() / 2, playerY);
                    } else {
                        rightFlame.setPosition(playerRight.getX() + rightFlame.getWidth() / 2, playerY);
                    }
                }


                // The players are painted after their flames, so each player covers its own flame.
                if (playerLeft != null) {
                    playerLeft.paint(g);
                }
                if (playerRight != null) {
                    playerRight.paint(g);
                }


                // Top side
                if (!gameOver && !paused) {

                    // With screenHeight 400 after restart, topSpawnTimer goes from 0 to -400 after
                    // 400 units of scroll. bottomSpawnTimer goes from 398 to -400 after 798. Each
                    // then resets to 400 and fires every 800 units, so the two column sets
                    // alternate roughly 400 units apart. Countdown 1 refills leftTop and
                    // leftBottom, countdown 2 refills rightTop and rightBottom, and each also
                    // spawns a coin group.
                    if (topSpawnTimer <= -screenHeight) {
                        topSpawnTimer = screenHeight;
                        spawnTopRows(1);
                        spawnBottomRows(1);
                        spawnCoins();
                    }

                    // Bottom side
                    if (bottomSpawnTimer <= -screenHeight) {
                        bottomSpawnTimer = screenHeight;
                        spawnTopRows(2);
                        spawnBottomRows(2);
                        spawnCoins();


                    }
                }


                // Sprites move only during live, uninterrupted play but are painted in every case,
                // so a paused field stays on screen. All four pools are laneCount long, so one
                // index walks them together.
                for (int i = 0; i < leftTopObstacles.length; i++) {
                    if (!gameOver && !paused && !interrupted) {
                        leftTopObstacles[i].setPosition(leftTopObstacles[i].getX(), leftTopObstacles[i].getY() - scrollSpeed);
                        rightTopObstacles[i].setPosition(rightTopObstacles[i].getX(), rightTopObstacles[i].getY() - scrollSpeed);
                        leftBottomObstacles[i].setPosition(leftBottomObstacles[i].getX(), leftBottomObstacles[i].getY() - scrollSpeed);
                        rightBottomObstacles[i].setPosition(rightBottomObstacles[i].getX(), rightBottomObstacles[i].getY() - scrollSpeed);

                    }
                    leftTopObstacles[i].paint(g);
                    rightTopObstacles[i].paint(g);
                    leftBottomObstacles[i].paint(g);
                    rightBottomObstacles[i].paint(g);
                }


                // Award points for obstacles that scrolled past the players
                for (int i = 0; i < leftTopObstacles.length; i++) {
                    // A slot scores once its top edge has risen above playerY + scrollSpeed while
                    // it is still in state 1 or 2. Setting it to 0 stops repeat scoring and also
                    // makes the collision pass below ignore it. Because of the else, a leftTop
                    // slot and the rightTop slot with the same index cannot both score in one
                    // frame; the second one scores on the next frame.
                    if (leftTopObstacles[i] != null && leftTopObstacles[i].isVisible() && leftTopObstacles[i].getY() < playerY + scrollSpeed
                            && (leftTopState[i] == 1 || leftTopState[i] == 2)) {
                        // If the obstacle is passed without being hit and was active
                        score += obstaclePoints; // Award points
                        leftTopState[i] = 0; // Mark as inactive
                    } else if (rightTopObstacles[i] != null && rightTopObstacles[i].isVisible() && rightTopObstacles[i].getY() < playerY + scrollSpeed
                            && (rightTopState[i] == 1 || rightTopState[i] == 2)) {
                        // If the obstacle is passed without being hit and was active
                        score += obstaclePoints; // Award points
                        rightTopState[i] = 0; // Mark as inactive
                    }

                    if (leftBottomObstacles[i] != null && leftBottomObstacles[i].isVisible() && leftBottomObstacles[i].getY() < playerY + scrollSpeed
                            && (leftBottomState[i] == 1 || leftBottomState[i] == 2)) {
                        // If the obstacle is passed without being hit and was active
                        score += obstaclePoints; // Award points
                        leftBottomState[i] = 0; // Mark as inactive
                    } else if (rightBottomObstacles[i] != null && rightBottomObstacles[i].isVisible() && rightBottomObstacles[i].getY() < playerY + scrollSpeed
                            && (rightBottomState[i] == 1 || rightBottomState[i] == 2)) {
                        // If the obstacle is passed without being hit and was active
                        score += obstaclePoints; // Award points
                        rightBottomState[i] = 0; // Mark as inactive
                    }
                }

                if (lifeSprite != null) lifeSprite.paint(g);


                // ---------- BONUS LIFE HANDLE ---------- //


                if (lifeBonus != null && !gameOver && !paused) {
                    // The spawn fires only on a render that sees the counter at exactly 700, 1400
                    // and so on, with the bonus hidden and fewer than 3 lives. If any of these
                    // fails, the counter keeps climbing toward the next multiple. At one tick per
                    // 100 ms, 700 ticks is about 70 seconds.
                    if (lifeSpawnTimer != 0 && lifeSpawnTimer % 700 == 0 && !lifeBonus.isVisible() && lives < 3) {
                        lifeSpawnTimer = 0;
                        lifeBonus.setVisible(true);

                        // nextInt may be negative, so the remainder runs from -3 to 3, and
                        // Math.abs folds it into 0 to 3, picking one of four start columns. The
                        // offsets use the whole lifeImage width, while the sprite shows only a
                        // third of it.
                        int position = Math.abs(random.nextInt() % 4);

                        if (position == 0) {
                            lifeBonus.setPosition(centerX - lifeImage.getWidth() / 2, screenHeight);
                        } else if (position == 1) {
                            lifeBonus.setPosition(centerX + lifeImage.getWidth() / 4, screenHeight);
                        } else if (position == 2) {
                            lifeBonus.setPosition(screenWidth - lifeImage.getWidth() / 2, screenHeight);
                        } else {
                            lifeBonus.setPosition(lifeImage.getWidth() / 4, screenHeight);
                        }
                    }

                    if (lifeBonus != null && lifeBonus.isVisible())
                        lifeBonus.setPosition(lifeBonus.getX(), lifeBonus.getY() - scrollSpeed);
                    // The frame height equals the full image height, so the bonus is hidden once
                    // it has fully left the top of the screen.
                    if (lifeBonus.getY() < -lifeImage.getHeight()) lifeBonus.setVisible(false);

                    lifeBonus.paint(g);
                }


                // Each coin first settles overlaps before it moves: coin i hides any visible coin
                // it touches, and a visible bonus life hides a coin lying under it. Because i
                // counts upward, when two coins overlap the one with the lower index survives.
                for (int i = 0; i < coins.length; i++) {

                    if (coins[i] != null) {
                        // Check coin-to-coin overlap
                        for (int j = 0; j < coins.length; j++) {
                            if (i != j && coins[i] != null && coins[i].isVisible() && coins[j] != null && coins[j].isVisible()) {
                                if (coins[i].collidesWith(coins[j], false)) {
                                    coins[j].setVisible(false);
                                }
                            }
                        }

                        // Coin-to-life-bonus overlap
                        if (lifeBonus != null && lifeBonus.isVisible() && coins[i].isVisible()) {
                            if (lifeBonus.collidesWith(coins[i], false)) {
                                coins[i].setVisible(false);
                            }
                        }
                        // A coin whose top is already above 0 is hidden instead of moved, so it
                        // disappears as soon as it starts to leave the top edge.
                        if (!gameOver && !paused && !interrupted) {
                            // Movement and cleanup
                            if (coins[i].isVisible() && coins[i].getY() < 0) {
                                coins[i].setVisible(false);
                            } else if (coins[i].isVisible()) {
                                coins[i].setPosition(coins[i].getX(), coins[i].getY() - scrollSpeed);


                            }
                        }


                        coins[i].paint(g);

                    }
                }

                // Divider
                g.setColor(0, 0, 0);
                // These black outlines are drawn after the moving sprites, so the centre divider
                // stays on top of anything crossing it.
                g.drawRect(getWidth() / 2 - 1, 0, getWidth() / 2 + 2, screenHeight);
                g.drawRect(-5, 0, 2, screenHeight);

                g.drawRect(getWidth() / 2 - 2, 0, getWidth() + 5, screenHeight);


                // Either player can take the bonus life. The first one to touch it hides it, so
                // the right player's check below fails in the same frame and lives rises by one.
                // This test uses bounding boxes, while obstacles and coins use pixel-level tests.
                if (
                        playerLeft != null && lifeBonus != null &&
                                playerLeft.isVisible() && lifeBonus.isVisible() &&
                                playerLeft.collidesWith(lifeBonus, false)) {
                    lives++;
                    lifeBonus.setVisible(false); // hide after collection
                }

                // === RIGHT PLAYER ===
                if (
                        playerRight != null && lifeBonus != null &&
                                playerRight.isVisible() && lifeBonus.isVisible() &&
                                playerRight.collidesWith(lifeBonus, false)) {
                    lives++;
                    lifeBonus.setVisible(false); // hide after collection
                }

                // Obstacle hits count only while touchMode is 1. playerLeft is tested against its
                // leftTop slot and, only if that misses, against the rightTop slot with the same
                // index. playerRight is tested the same way against leftBottom and then
                // rightBottom.
                for (int i = 0; i < leftTopObstacles.length; i++) {

                    if (touchMode == 1) {
                        if (
                                playerLeft != null && leftTopObstacles[i] != null &&
                                        leftTopObstacles[i].isVisible() &&
                                        playerLeft.collidesWith(leftTopObstacles[i], true)

                        ) {
                            // After a hit, a plain obstacle goes to state 0 and a wheel to 21.
                            // Both stay visible and keep scrolling, but neither hurts again or
                            // scores as passed. Example: with lives at 3, a hit on a state-1 slot
                            // leaves 2 lives and the slot at 0.
                            if (leftTopState[i] == 1) {
                                onPlayerHit();

                                leftTopState[i] = 0;
                            } else if (leftTopState[i] == 2) {
                                onPlayerHit();

                                leftTopState[i] = 21;

                            }
                        } else if (
                                playerLeft != null && rightTopObstacles[i] != null
                                        && rightTopObstacles[i].isVisible() && playerLeft.collidesWith(rightTopObstacles[i], true)

                        ) {
                            if (rightTopState[i] == 1) {
                                onPlayerHit();

                                rightTopState[i] = 0;
                            } else if (rightTopState[i] == 2) {
                                onPlayerHit();

                                rightTopState[i] = 21;

                            }
                        }


                        // === RIGHT PLAYER ===
                        if (
                                playerRight != null && leftBottomObstacles[i] != null &&
                                        leftBottomObstacles[i].isVisible() &&
                                        playerRight.collidesWith(leftBottomObstacles[i], true)

                        ) {

                            if (leftBottomState[i] == 1) {
                                onPlayerHit();

                                leftBottomState[i] = 0;
                            } else if (leftBottomState[i] == 2) {
                                onPlayerHit();

                                leftBottomState[i] = 21;

                            }
                        } else if (
                                playerRight != null && rightBottomObstacles[i] != null
                                        && rightBottomObstacles[i].isVisible() && playerRight.collidesWith(rightBottomObstacles[i], true)

                        ) {
                            if (rightBottomState[i] == 1) {
                                onPlayerHit();

                                rightBottomState[i] = 0;
                            } else if (rightBottomState[i] == 2) {
                                onPlayerHit();

                                rightBottomState[i] = 21;

                            }
                        }
                    }
                }


                // playerRight is tested only when playerLeft missed, so a coin touching both
                // players counts once, for the left player.
                for (int i = 0; i < coins.length; i++) {
                    if (
                            playerLeft != null && coins[i] != null &&
                                    playerLeft.isVisible() && coins[i].isVisible() &&
                                    playerLeft.collidesWith(coins[i], true)) {
                        // Coins and stars share one sprite pool. The type is recognised by frame
                        // width: a quarter of coinImage means coin, a quarter of starImage means
                        // star. If both images had the same frame width, every star would score as
                        // a coin.
                        // The coin is hidden first, even when neither width matches, so a
                        // collected sprite is never counted twice.
                        coins[i].setVisible(false); // Hide the coin after collection
                        if (coins[i].getWidth() == coinImage.getWidth() / 4) {

                            score += coinPoints;
                            playMusic();
                            repaint();


                        } else if (coins[i].getWidth() == starImage.getWidth() / 4) {

                            score += starPoints;
                            playMusic();
                            repaint();

                        }
                    } else if (
                            playerRight != null && coins[i] != null &&
                                    playerRight.isVisible() && coins[i].isVisible() &&
                                    playerRight.collidesWith(coins[i], true)) {
                        coins[i].setVisible(false); // Hide the coin after collection
                        if (coins[i].getWidth() == coinImage.getWidth() / 4) {

                            score += coinPoints;
                            playMusic();

                            repaint();

                        } else if (coins[i].getWidth() == starImage.getWidth() / 4) {

                            score += starPoints;
                            playMusic();

                            repaint();

                        }
                    }


                }


                // labels[13] is the label placed before the score at the top centre of the
                // screen.
                drawWrappedText(g, labels[13] + score, pF, screenWidth / 2, 0, 10, 0xffffff, Graphics.TOP | Graphics.HCENTER);

                // Update best score live

                if (score > bestScore && bestScore != 0 && !newBestShown) {
                    // A stored best of 0 never satisfies the test above, so a first recorded game
                    // shows no flash.
                    newBestShown = true; // Trigger best effect once

                }


                if (!leftHeld && leftTouchHint != null) leftTouchHint.paint(g);
                if (!rightHeld && rightTouchHint != null) rightTouchHint.paint(g);


                // ---------- BEST SCORE FLASH HANDLE ---------- //


                if (newBestShown && bestFlashCount >= 0 && bestFlashCount < 80) {
                    // Runs for 80 rendered frames, and each frame picks a random colour with
                    // channels from 0 to 254, so the text flickers. bestFlashCount then stays at
                    // 80 until restart clears it, which ends the effect.
                    bestFlashCount++;
                    g.setFont(f);
                    g.setColor(Math.abs(random.nextInt() % 255), Math.abs(random.nextInt() % 255), Math.abs(random.nextInt() % 255));


                    g.drawString(labels[2], screenWidth / 2, 20, Graphics.TOP | Graphics.HCENTER);

                }


                // The count is centred 15 px past the right edge of the life icon.
                drawWrappedText(g, " x " + lives, f, lifeSprite.getX() + lifeSprite.getWidth() + 15, 0, 0, 0xffffff, Graphics.TOP | Graphics.HCENTER);


                // If gameOver, and not already on Game Over screen, draw overlay
                if (gameOver && !paused && !interrupted) {
                    // The overlay is redrawn on every frame while the game is over. handleKey's
                    // FIRE or 5 then calls restart.
                    drawGameOver(g);
                }


            }
        } catch (Exception e) {
        }

        // Re-anchored to the bottom-right on every frame, so it follows the current canvas size.
        if (backButton != null) {
            backButton.setPosition(getWidth() - backButton.getWidth(), getHeight() - backButton.getHeight());
            backButton.paint(g);


        }


        if (button != null && !gameOver && !interrupted) {
            // backButton is dereferenced whenever button exists. initSprites() creates both
            // together.
            backButton.setVisible(true);
            button.setVisible(true);


            // The pause button sits at the top-right corner. It is hidden once the game is over or
            // while the exit prompt is up.
            button.setPosition(getWidth() - button.getWidth(), 0);
            button.paint(g);

        } else {
            if (button != null) {
                backButton.setVisible(true);
                button.setVisible(false);
            }
        }


        // The pause menu is only drawn while paused and not interrupted. Exiting takes priority and
        // hides the back button under the exit dialog.
        if (menuOpen && paused && !interrupted) {
            drawPausePopup(g);

        } else if (interrupted) {
            backButton.setVisible(false);

            drawExitPopup(g);
        }


    }


    /**
     * Takes the largest of the current score, the in-memory best and the stored best, and writes
     * it back as one decimal-string record. Example: with score 120, bestScore 90 and stored 150,
     * bestScore first becomes 120, then 150 after the stored value is read, and "150" is written.
     */
    public final void saveGame() {
        if (bestScore < score) {
            bestScore = score;
        }
        // records is filled from the "Bestscore" store, and only element 0 is taken as the saved
        // value.
        store.open("Bestscore");
        records = store.readRecords();
        store.close();

        int sbest = 0;
        if (records.size() > 0) {
            sbest = Integer.parseInt(records.elementAt(0).toString());
        }
        // When a value was already stored, the whole store is deleted before writing, so if the
        // delete succeeds the addRecord below leaves a single record. listRecordStores returns
        // null when the suite has no stores, and that skips the delete.
        if (records.size() > 0) {
            if (RecordStore.listRecordStores() != null) {
                try {
                    RecordStore.deleteRecordStore("Bestscore");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            records.removeAllElements();

        }
        if (bestScore < sbest) {
            bestScore = sbest;
        }
        store.open("Bestscore");
        // Written as the decimal text of bestScore, which is the form both parseInt calls expect
        // when reading it back.
        byte[] bytes = String.valueOf(bestScore).getBytes();
        try {
            store.store.addRecord(bytes, 0, bytes.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        store.close();
    }

    /**
     * Replaces records with the store's contents and takes element 0 as bestScore. When the store
     * is empty, bestScore keeps whatever value it already had.
     */
    public final void loadBestScore() {
        if (records.size() > 0) {
            records.removeAllElements();
        }
        store.open("Bestscore");
        records = store.readRecords();
        store.close();

        if (records.size() > 0) {
            bestScore = Integer.parseInt(records.elementAt(0).toString());
        }
    }


    final void initGame() { loadBestScore(); }

    public final void startGame() { restart(); }

    /**
     * Starts only the timer again. Positions, score, lives and slot states are kept from before
     * the pause.
     */
    final void resumeGame() { startTimer(); }

    /** Waits one frame, about 50 ms, so play keeps the pace of the 100 ms tick. */
    final void updateGame() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
        }
    }


    /**
     * Resets every counter, clears the play field, places both players on their outer edges,
     * spawns fresh columns and then restarts the frame timer. While setup runs, playState is
     * held at 1 so renderState skips the play block. It returns to 0 at the end.
     */
    public final void restart() {
        // Loaded first, so bestScore, the threshold for the new-best flash, matches the store
        // before any play.
        loadBestScore();
        frameCount = 0;
        playState = 1;
        score = 0;
        lives = 3;
        topSpawnTimer = 0;
        // Columns 2 are spawned just below the screen right away, so their countdown starts almost
        // a full screen higher than topSpawnTimer. Columns 1 arrive after screenHeight units of
        // scroll, and columns 2 are renewed only after 2 * screenHeight - 2 units.
        bottomSpawnTimer = screenHeight - 2;
        lifeSpawnTimer = 0;
        bonusCount = 0;
        centerX = screenWidth / 2;
        obstacleFrameTick = 0;
        newBestShown = false;
        bestFlashCount = 0;


        // frameCount was just set to 0, so this block always runs and every new game starts with a
        // freshly shuffled colour pair.
        if (frameCount % 500 == 0 || frameCount == 0) {

            frameCount = 1;
            for (int i = 0; i < colorOrder.length; i++) {
                colorOrder[i] = i;
            }

            shuffle(colorOrder);
        }


        // Every obstacle is hidden and parked above the screen. The spawn calls below refill only
        // the rightTop and rightBottom pools, so leftTop and leftBottom stay hidden until
        // topSpawnTimer fires.
        for (int i = 0; i < leftTopObstacles.length; i++) {


            leftTopObstacles[i].setVisible(false);

            rightTopObstacles[i].setVisible(false);
            // Park them above the screen
            leftTopObstacles[i].setPosition(0, -screenHeight);
            rightTopObstacles[i].setPosition(0, -screenHeight);

            leftTopLane[i] = -1;
            rightTopLane[i] = -1;
        }

        for (int i = 0; i < leftTopObstacles.length; i++) {


            leftBottomObstacles[i].setVisible(false);

            rightBottomObstacles[i].setVisible(false);

            // Park them above the screen
            leftBottomObstacles[i].setPosition(centerX, -screenHeight);
            rightBottomObstacles[i].setPosition(centerX, -screenHeight);
            leftBottomLane[i] = -1;
            rightBottomLane[i] = -1;
        }
//player position the leftplayer and the right player must be set according to the screen


        playerLeft.setTransform(Sprite.TRANS_NONE);
        // The transform is set before the position because a Sprite transform shifts the sprite to
        // keep its reference pixel fixed. Setting the position afterwards pins the top-left corner
        // where it should be. The left player starts unmirrored on the outer-left edge.
        playerLeft.setPosition(0, playerY);

        // Set the position of the right player (RIGHT SIDE)
        playerRight.setTransform(Sprite.TRANS_NONE);
        playerRight.setPosition(centerX, playerY);


        spawnTopRows(2);
        spawnBottomRows(2);

        paused = false;
        gameOver = false;

        for (int i = 0; i < coins.length; i++) {

            coins[i].setVisible(false);
        }

        if (lifeBonus != null) {
            lifeBonus.setVisible(false);
        }

        playerLeft.setPosition(0, playerY);
        playerRight.setPosition(centerX, playerY);
        playerLeft.setVisible(true);
        playerRight.setVisible(true);
        playState = 0;

        scrollSpeed = 1;
        // startTimer creates a timer only when none exists, so a restart during a running game
        // keeps the current timer instead of adding a second one.
        startTimer();
        // Puts the pause button sprite back on its first frame.
        if (button != null) button.setFrame(0);

    }


    /**
     * Builds every sprite from images at the root of the application's resources. The divisors
     * passed to each Sprite set the frame size: players, tap hints, wheel and pause button have
     * two frames across; the flame is three across and two down; life has three; coin and star
     * have four; obstacle and back button are one frame each.
     */
    private void initSprites() {
        try {


            playerImage = Image.createImage("/player.png");
            player2Image = Image.createImage("/player2.png");
            flameImage = Image.createImage("/flame.png");


            obstacleImage = Image.createImage("/obs.png");
            coinImage = Image.createImage("/coin.png");
            starImage = Image.createImage("/star.png");
            wheelImage = Image.createImage("/wheel.png");
            lifeImage = Image.createImage("/life.png");


//master images back.png, pause.png and left,right key images

            backImage = Image.createImage("/back.png");
            leftImage = Image.createImage("/left.png");
            rightImage = Image.createImage("/right.png");
            pauseImage = Image.createImage("/pause.png");
            tapImage = Image.createImage("/tap.png");
        } catch (Exception e) {
        }

        playerLeft = new Sprite(playerImage, playerImage.getWidth() / 2, playerImage.getHeight());
        playerRight = new Sprite(player2Image, player2Image.getWidth() / 2, player2Image.getHeight());


        // Both flames share one image but are separate sprites, so each keeps its own frame and
        // position.
        leftFlame = new Sprite(flameImage, flameImage.getWidth() / 3, flameImage.getHeight() / 2);
        rightFlame = new Sprite(flameImage, flameImage.getWidth() / 3, flameImage.getHeight() / 2);
        playerLeft.setPosition(0, playerY);
        playerRight.setPosition(centerX, playerY);


        leftTouchHint = new Sprite(tapImage, tapImage.getWidth() / 2, tapImage.getHeight());
        rightTouchHint = new Sprite(tapImage, tapImage.getWidth() / 2, tapImage.getHeight());
        leftTouchHint.setPosition(0, getHeight() - tapImage.getHeight()); // bottom left

        rightTouchHint.setTransform(Sprite.TRANS_MIRROR);
        // Mirrored so it faces the other way from the left hint. With a 60 px tapImage the frames
        // are 30 px wide, so x = screenWidth - 30 puts the hint flush with the right edge.
        rightTouchHint.setPosition(screenWidth - tapImage.getWidth() / 2, getHeight() - tapImage.getHeight()); // bottom right


        // All four pools start on the plain obstacleImage. Spawns later switch a slot to
        // wheelImage and back as needed.
        for (int i = 0; i < leftTopObstacles.length; i++) {
            leftTopObstacles[i] = new Sprite(obstacleImage, obstacleImage.getWidth(), obstacleImage.getHeight());
            rightTopObstacles[i] = new Sprite(obstacleImage, obstacleImage.getWidth(), obstacleImage.getHeight());


            leftBottomObstacles[i] = new Sprite(obstacleImage, obstacleImage.getWidth(), obstacleImage.getHeight());
            rightBottomObstacles[i] = new Sprite(obstacleImage, obstacleImage.getWidth(), obstacleImage.getHeight());
            // Park them above the screen
            leftTopObstacles[i].setPosition(0, -screenHeight);
            rightTopObstacles[i].setPosition(0, -screenHeight);
            leftBottomObstacles[i].setPosition(centerX, -screenHeight);
            rightBottomObstacles[i].setPosition(centerX, -screenHeight);
            leftTopLane[i] = -1;
            rightTopLane[i] = -1;
            leftBottomLane[i] = -1;
            rightBottomLane[i] = -1;
        }


        // spawnTopRows and spawnBottomRows touch only the obstacle pools and the random generator,
        // so they need none of the sprites created after this point.
        spawnTopRows(2);
        spawnBottomRows(2);


        lifeSprite = new Sprite(lifeImage, lifeImage.getWidth() / 3, lifeImage.getHeight());
        lifeSprite.setPosition(0, lifeImage.getHeight() / 3);


        // Coins start hidden above the screen. spawnCoins puts a fresh Sprite into a slot each
        // time it uses it, so these first instances only fill the slots.
        for (int i = 0; i < coins.length; i++) {
            coins[i] = new Sprite(coinImage, coinImage.getWidth() / 4, coinImage.getHeight());


            coins[i].setPosition(0, -screenHeight);
            coins[i].setVisible(false);

        }

        lifeBonus = new Sprite(lifeImage, lifeImage.getWidth() / 3, lifeImage.getHeight());
        lifeBonus.setVisible(false); // Hidden until spawned


        button = new Sprite(pauseImage, pauseImage.getWidth() / 2, pauseImage.getHeight());


        backButton = new Sprite(backImage, backImage.getWidth(), backImage.getHeight());

    }


    // For side 1 (top-left and top-right)
    private void spawnTopRows(int s1) {


        // rowY grows down the column: each slot sits one random gap below the one before, starting
        // from the bottom edge of the screen.
        int rowY = screenHeight;

        // With screenHeight 400, randomGap is 33 and minGap is 167. Each gap is then 167 to 333,
        // so the first slot lands at y 567 to 733.
        int randomGap = screenHeight / 12;
        int minGap = screenHeight / 2 - randomGap;


        // Branch 1 fills leftTop and branch 2 fills rightTop. Both place slots only at x 0 or at
        // the inner edge of the left half, so both feed playerLeft's side. Any other argument
        // changes nothing.
        if (s1 == 1) {
            // Spawn a column of obstacles below the screen in the left half


            for (int i = 0; i < leftTopObstacles.length; i++) {


                leftTopObstacles[i].setVisible(true);

                // Each slot is re-armed as a live plain obstacle before the type roll, which may
                // raise it to 2.
                leftTopState[i] = 1;

                leftTopLane[i] = -1;

                // Position the obstacles at random Y positions
                rowY += (Math.abs(random.nextInt() % minGap)) + minGap;


                // The slot keeps its old x for now; the edge choice below overwrites it.
                leftTopObstacles[i].setPosition(leftTopObstacles[i].getX(), rowY);
                // Determine obstacle type: wheel or normal
                int wheelChance = Math.abs(random.nextInt() % 5);
                // Math.abs(nextInt() % 5) gives 0 to 4, so a slot becomes a wheel one time in
                // five, and only once score is over 500. The other columns test a different digit,
                // but the odds are the same.
                if (wheelChance == 1 && score > 500) {

                    if (leftTopObstacles[i] != null) {
                        leftTopState[i] = 2;

                        leftTopObstacles[i].setImage(wheelImage, wheelImage.getWidth() / 2, wheelImage.getHeight());

                    }


                } else {
                    // Pooled sprites keep their last image, so a slot that was a wheel has to be
                    // switched back here, or it would keep showing a wheel while in state 1.
                    if (leftTopObstacles[i] != null)
                        leftTopObstacles[i].setImage(obstacleImage, obstacleImage.getWidth(), obstacleImage.getHeight());
                }


                // Only set positions relative to the left side (0 to centerX)
                int edge = Math.abs(random.nextInt() % 2);  // Either left or center alignment

                // Align the obstacle to either edge of the left half
                if (edge == 0) {
                    // Coin flip between the outer edge of the half (x 0, unturned) and its inner
                    // edge next to the divider.
                    leftTopObstacles[i].setTransform(Sprite.TRANS_NONE);

                    leftTopObstacles[i].setPosition(0, leftTopObstacles[i].getY());  // Leftmost
                } else {
                    // Plain obstacles on the right-hand edge of a half are turned 180 degrees;
                    // spawnBottomRows does the same at screenWidth, so the orientation follows the
                    // edge. Wheels are never turned.
                    if (leftTopState[i] == 1) {
                        leftTopObstacles[i].setTransform(Sprite.TRANS_ROT180);
                    } else {
                        leftTopObstacles[i].setTransform(Sprite.TRANS_NONE);
                    }


                    leftTopObstacles[i].setPosition(centerX - (obstacleImage.getWidth()), leftTopObstacles[i].getY());  // Right edge of left half

                    // Handle wheel type adjustments
                    if (leftTopState[i] == 2) {

                        // Wheels sit a further quarter of an obstacle width plus 5 px in from the
                        // centre. With a 40 px obstacle and centerX 120, x = 120 - 40 - 10 - 5 =
                        // 65.
                        leftTopObstacles[i].setPosition(centerX - (obstacleImage.getWidth()) - (obstacleImage.getWidth() / 4) - 5, leftTopObstacles[i].getY());  // Right edge of left half

                    }

                }

                // Hide obstacles spawned too far below the screen
                if (leftTopObstacles[i].getY() > screenHeight + 7 * (screenHeight / 8)) {
                    // The cutoff is screenHeight + 7 * (screenHeight / 8), which is 750 on a 400
                    // px screen. The third slot always starts at 901 or deeper, so at most the
                    // first two slots of a column stay live there, and the second only when its y
                    // is 750 or less. A hidden slot gets state 0 and loses its turn.
                    leftTopState[i] = 0;

                    leftTopObstacles[i].setTransform(Sprite.TRANS_NONE);

                    leftTopObstacles[i].setVisible(false);
                }

                if (leftTopState[i] == 1) { // Keeps the current position
                    if (leftTopObstacles[i].getX() < screenWidth / 4) {
                        leftTopObstacles[i].setPosition(leftTopObstacles[i].getX(), leftTopObstacles[i].getY());
                    } else if (leftTopObstacles[i].getX() > screenWidth / 4) {
                        leftTopObstacles[i].setPosition(leftTopObstacles[i].getX(), leftTopObstacles[i].getY());
                    }
                }

            }
        } else if (s1 == 2) {
            // Spawn a column of obstacles below the screen in the left half


            for (int i = 0; i < rightTopObstacles.length; i++) {


                // Same layout as branch 1, applied to the rightTop pool; its wheel roll tests for
                // 2 instead of 1.
                rightTopObstacles[i].setVisible(true);

                rightTopState[i] = 1;

                rightTopLane[i] = -1;

                // Position the obstacles at random Y positions
                rowY += (Math.abs(random.nextInt() % minGap)) + minGap;


                rightTopObstacles[i].setPosition(rightTopObstacles[i].getX(), rowY);
                // Determine obstacle type: wheel or normal
                int wheelChance2 = Math.abs(random.nextInt() % 5);
                if (wheelChance2 == 2 && score > 500) {

                    if (rightTopObstacles[i] != null) {
                        rightTopState[i] = 2;

                        rightTopObstacles[i].setImage(wheelImage, wheelImage.getWidth() / 2, wheelImage.getHeight());

                    }


                } else {
                    if (rightTopObstacles[i] != null)
                        rightTopObstacles[i].setImage(obstacleImage, obstacleImage.getWidth(), obstacleImage.getHeight());
                }


                // Only set positions relative to the left side (0 to centerX)
                int edge = Math.abs(random.nextInt() % 2);  // Either left or center alignment

                // Align the obstacle to either edge of the left half
                if (edge == 0) {
                    rightTopObstacles[i].setTransform(Sprite.TRANS_NONE);

                    rightTopObstacles[i].setPosition(0, rightTopObstacles[i].getY());  // Leftmost
                } else {
                    if (rightTopState[i] == 1) {
                        rightTopObstacles[i].setTransform(Sprite.TRANS_ROT180);
                    } else {
                        rightTopObstacles[i].setTransform(Sprite.TRANS_NONE);
                    }

                    rightTopObstacles[i].setPosition(centerX - (obstacleImage.getWidth()), rightTopObstacles[i].getY());  // Right edge of left half

                    // Handle wheel type adjustments
                    if (rightTopState[i] == 2) {
                        rightTopObstacles[i].setPosition(centerX - (obstacleImage.getWidth()) - (obstacleImage.getWidth() / 4) - 5, rightTopObstacles[i].getY());  // Right edge of left half


                    }

                }


                // Hide obstacles spawned too far below the screen
                if (rightTopObstacles[i].getY() > screenHeight + 7 * (screenHeight / 8)) {
                    rightTopState[i] = 0;

                    rightTopObstacles[i].setTransform(Sprite.TRANS_NONE);

                    rightTopObstacles[i].setVisible(false);
                }

                if (rightTopState[i] == 1) { // Keeps the current position
                    if (rightTopObstacles[i].getX() < screenWidth / 4) {
                        rightTopObstacles[i].setPosition(rightTopObstacles[i].getX(), rightTopObstacles[i].getY());
                    } else if (rightTopObstacles[i].getX() > screenWidth / 4) {
                        rightTopObstacles[i].setPosition(rightTopObstacles[i].getX(), rightTopObstacles[i].getY());
                    }
                }

            }
        }
    }

    // For side 2 (bottom-left and bottom-right)
    private void spawnBottomRows(int s2) {

        int rowY = screenHeight;

        int randomGap = screenHeight / 12;
        int minGap = screenHeight / 2 - randomGap;



        int rightHalfX = centerX + screenWidth / 4;

        // Mirrors spawnTopRows for the right half, with the same gaps, cutoff and one-in-five
        // wheel odds. Branch 1 fills leftBottom and branch 2 fills rightBottom.
        if (s2 == 1) {
            // Spawn a column of obstacles below the screen in the right half


            for (int i = 0; i < leftBottomObstacles.length; i++) {


                leftBottomObstacles[i].setVisible(true);

                leftBottomState[i] = 1;

                leftBottomLane[i] = -1;

                // Position the obstacles at random Y positions
                rowY += (Math.abs(random.nextInt() % minGap)) + minGap;


                leftBottomObstacles[i].setPosition(leftBottomObstacles[i].getX(), rowY);
                // Determine obstacle type: wheel or normal
                int wheelChance3 = Math.abs(random.nextInt() % 5);
                if (wheelChance3 == 3 && score > 500) {

                    if (leftBottomObstacles[i] != null) {
                        leftBottomState[i] = 2;

                        leftBottomObstacles[i].setImage(wheelImage, wheelImage.getWidth() / 2, wheelImage.getHeight());

                    }


                } else {
                    if (leftBottomObstacles[i] != null)
                        leftBottomObstacles[i].setImage(obstacleImage, obstacleImage.getWidth(), obstacleImage.getHeight());
                }


                // Only set positions relative to the right side (centerX to screenWidth)
                int edge = Math.abs(random.nextInt() % 2);  // Either left or right alignment

                // Align the obstacle to either edge of the right half
                if (edge == 0) {
                    // Edge 0 puts the slot unturned against the divider at centerX. Edge 1 puts it
                    // at the right screen edge, turned 180 degrees when it is a plain obstacle.
                    leftBottomObstacles[i].setTransform(Sprite.TRANS_NONE);

                    leftBottomObstacles[i].setPosition(centerX, leftBottomObstacles[i].getY());  // Left edge of right half
                } else {
                    if (leftBottomState[i] == 1) {
                        leftBottomObstacles[i].setTransform(Sprite.TRANS_ROT180);
                    } else {
                        leftBottomObstacles[i].setTransform(Sprite.TRANS_NONE);
                    }


                    leftBottomObstacles[i].setPosition(screenWidth - (obstacleImage.getWidth()), leftBottomObstacles[i].getY());  // Rightmost

                    // Handle wheel type adjustments
                    if (leftBottomState[i] == 2) {

                        // With screenWidth 240 and a 40 px obstacle, a plain slot sits at 200 and
                        // a wheel at 240 - 40 - 10 - 5 = 185.
                        leftBottomObstacles[i].setPosition(screenWidth - (obstacleImage.getWidth()) - (obstacleImage.getWidth() / 4) - 5, leftBottomObstacles[i].getY());  // Rightmost

                    }

                }


                // Hide obstacles spawned too far below the screen
                if (leftBottomObstacles[i].getY() > screenHeight + 7 * (screenHeight / 8)) {
                    leftBottomState[i] = 0;

                    leftBottomObstacles[i].setTransform(Sprite.TRANS_NONE);

                    leftBottomObstacles[i].setVisible(false);
                }

                if (leftBottomState[i] == 1) { // Keeps the current position
                    if (leftBottomObstacles[i].getX() < rightHalfX) {
                        leftBottomObstacles[i].setPosition(leftBottomObstacles[i].getX(), leftBottomObstacles[i].getY());
                    } else if (leftBottomObstacles[i].getX() > rightHalfX) {
                        leftBottomObstacles[i].setPosition(leftBottomObstacles[i].getX(), leftBottomObstacles[i].getY());
                    }
                }

            }
        } else if (s2 == 2) {

            for (int i = 0; i < rightBottomObstacles.length; i++) {


                rightBottomObstacles[i].setVisible(true);

                rightBottomState[i] = 1;

                rightBottomLane[i] = -1;

                // Position the obstacles at random Y positions
                rowY += (Math.abs(random.nextInt() % minGap)) + minGap;


                rightBottomObstacles[i].setPosition(rightBottomObstacles[i].getX(), rowY);
                // Determine obstacle type: wheel or normal
                int wheelChance4 = Math.abs(random.nextInt() % 5);
                if (wheelChance4 == 1 && score > 500) {

                    if (rightBottomObstacles[i] != null) {
                        rightBottomState[i] = 2;

                        rightBottomObstacles[i].setImage(wheelImage, wheelImage.getWidth() / 2, wheelImage.getHeight());

                    }


                } else {
                    if (rightBottomObstacles[i] != null)
                        rightBottomObstacles[i].setImage(obstacleImage, obstacleImage.getWidth(), obstacleImage.getHeight());
                }


                // Only set positions relative to the right side (centerX to screenWidth)
                int edge = Math.abs(random.nextInt() % 2);  // Either left or right alignment

                // Align the obstacle to either edge of the right half
                if (edge == 0) {
                    rightBottomObstacles[i].setTransform(Sprite.TRANS_NONE);

                    rightBottomObstacles[i].setPosition(centerX, rightBottomObstacles[i].getY());  // Left edge of right half
                } else {
                    if (rightBottomState[i] == 1) {
                        rightBottomObstacles[i].setTransform(Sprite.TRANS_ROT180);
                    } else {
                        rightBottomObstacles[i].setTransform(Sprite.TRANS_NONE);
                    }

                    rightBottomObstacles[i].setPosition(screenWidth - (obstacleImage.getWidth()), rightBottomObstacles[i].getY());  // Rightmost

                    // Handle wheel type adjustments
                    if (rightBottomState[i] == 2) {
                        rightBottomObstacles[i].setPosition(screenWidth - (obstacleImage.getWidth()) - (obstacleImage.getWidth() / 4) - 5, rightBottomObstacles[i].getY());  // Rightmost

                    }

                }


                // Hide obstacles spawned too far below the screen
                if (rightBottomObstacles[i].getY() > screenHeight + 7 * (screenHeight / 8)) {
                    rightBottomState[i] = 0;

                    rightBottomObstacles[i].setTransform(Sprite.TRANS_NONE);

                    rightBottomObstacles[i].setVisible(false);
                }

                if (rightBottomState[i] == 1) { // Keeps the current position
                    if (rightBottomObstacles[i].getX() < rightHalfX) {
                        rightBottomObstacles[i].setPosition(rightBottomObstacles[i].getX(), rightBottomObstacles[i].getY());
                    } else if (rightBottomObstacles[i].getX() > rightHalfX) {
                        rightBottomObstacles[i].setPosition(rightBottomObstacles[i].getX(), rightBottomObstacles[i].getY());
                    }
                }

            }
        }
    }


    /**
     * Advances game time by one timer tick, every 100 ms. It only runs during live play,
     * playState 0 and not over, and it drives animation, spawn countdowns and speed.
     */
    public final void tick() {
        if (playState == 0 && !gameOver) {
            // The players step one frame when the counter reaches 5, and it wraps to 0 on the next
            // tick, so they animate once every six ticks, about 600 ms.
            animationTick++;
            if (animationTick > 5) {
                animationTick = 0;
            } else if (animationTick == 5) {
                if (playerLeft != null) playerLeft.nextFrame();
                if (playerRight != null) playerRight.nextFrame();
            }


            // Animate the touch hints every few ticks
            if (touchFrameTick > 10) {
                // The counter is tested before it is increased below. After the first cycle, each
                // hint therefore steps once every 11 ticks, and a held side's hint stays frozen.
                if (leftTouchHint != null && !leftHeld) leftTouchHint.nextFrame();
                if (rightTouchHint != null && !rightHeld) rightTouchHint.nextFrame();
                touchFrameTick = 0;
            }
            obstacleFrameTick++;
            touchFrameTick++;

            // The countdowns drop by the current speed, so spawns come sooner as scrollSpeed
            // rises. At speed 8, the 800-unit cycle of a 400 px screen takes 100 ticks, about 10
            // seconds.
            topSpawnTimer -= scrollSpeed;
            bottomSpawnTimer -= scrollSpeed;
            lifeSpawnTimer++;

            // Update flame animation frames continuously
            if (playerLeft != null && playerLeft.isVisible() && touchMode == 1) {
                // Flames flicker only while touchMode is 1 and their player is visible.
                if (leftFlame != null) leftFlame.nextFrame(); // flickering effect
            }

            if (playerRight != null && playerRight.isVisible() && touchMode == 1) {
                if (rightFlame != null) rightFlame.nextFrame(); // flickering effect
            }


            //update scroll speed
            if (score < 500) {
                // Speed rises by one per tick up to the cap for the score band: 8 below 500; then
                // 9, 10, 11 and 12; 14 below 5000; and 15 above 9000. From 5000 to 9000 no band
                // matches, so the speed holds where it was, and no branch ever lowers it. Starting
                // from restart's 1, the first cap of 8 is reached after 7 ticks.
                if (scrollSpeed < 8) {
                    scrollSpeed += 1;
                }
            } else if (score < 1000) {
                if (scrollSpeed < 9) {
                    scrollSpeed += 1;
                }
            } else if (score < 2000) {
                if (scrollSpeed < 10) {
                    scrollSpeed += 1;
                }
            } else if (score < 3000) {
                if (scrollSpeed < 11) {
                    scrollSpeed += 1;
                }
            } else if (score < 4000) {
                if (scrollSpeed < 12) {
                    scrollSpeed += 1;
                }
            } else if (score < 5000) {
                if (scrollSpeed < 14) {
                    scrollSpeed += 1;
                }
            } else if (score > 9000) {
                if (scrollSpeed < 15) {
                    scrollSpeed += 1;
                }
            }

        }
    }

    /**
     * Does nothing while a timer exists, so repeated calls never stack a second FrameTask.
     */
    public final void startTimer() {
        if (timer == null) {
            timer = new Timer();
            timerTask = new FrameTask(this);
            // The first run comes after timerDelay (100 ms), then runs follow every 100 ms on
            // fixed-delay scheduling.
            timer.schedule(timerTask, timerDelay, 100);
        }
    }

    /**
     * A cancelled java.util.Timer cannot be scheduled again, so the field is cleared and
     * startTimer builds a new timer on resume.
     */
    public final void pauseGame() {
        if (timer != null) {
            timer.cancel();
            timer = null;

        }
    }


    // Called when the player hits an obstacle
    private void onPlayerHit() {


        // The background music player is stopped, released and cleared on every hit. Any failure
        // is printed and the rest of the hit handling still runs.
        try {
            if (musicPlayer != null) {
                musicPlayer.stop();
                musicPlayer.deallocate();
                musicPlayer.close();
                musicPlayer = null;
            }
        } catch (MediaException me) {
            me.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The effect is loaded here only if no effect player exists yet. It is started only while
        // musicOn is set.
        try {
            if (effectPlayer == null) {
                loadEffect("levelfail.mid");
            }

            // If sound toggle is ON → play
            if (musicOn) {
                if (effectPlayer != null) {
                    effectPlayer.start();
                }
            } else {

                if (effectPlayer != null) {
                    effectPlayer.stop();
                }
            }

        } catch (MediaException me) {
            me.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Lives go from 3 to 2 to 1. The hit taken at 1 sets lives to 0, ends the game and saves
        // the best score, so lives never drops below 0.
        if (lives > 1) {
            lives--;
        } else {
            lives = 0; // ensure it doesn't go below 0
            gameOver = true;
            saveGame();

        }
    }


    /**
     * During live play it moves the players. Otherwise its only job is to restart a finished game.
     */
    public final void handleKey(int keycode) {
        int action = getGameAction(keycode);


        // Check if player is on left/right side and pressed the appropriate direction key
        if (!gameOver && !paused) {

            if (keycode == Canvas.KEY_NUM4 || action == Canvas.LEFT) {
                // The left player toggles between x 0, unmirrored, and the inner edge centerX -
                // width, mirrored. At any other x neither branch matches and the player stays
                // where it is. Clearing leftHeld lets the left tap hint be painted and animated
                // again.
                if (playerLeft.getX() == 0) {
                    playerLeft.setTransform(Sprite.TRANS_MIRROR);
                    playerLeft.setPosition(centerX - playerLeft.getWidth(), playerY);
                } else if (playerLeft.getX() == centerX - playerLeft.getWidth()) {
                    playerLeft.setTransform(Sprite.TRANS_NONE);
                    playerLeft.setPosition(0, playerY);
                }
                leftHeld = false;
            }

            if (keycode == Canvas.KEY_NUM6 || action == Canvas.RIGHT) {

                // The right player toggles between screenWidth / 2, unmirrored next to the
                // divider, and the outer edge screenWidth - width, mirrored. Clearing rightHeld
                // brings back the right tap hint.
                if (playerRight.getX() == screenWidth - playerRight.getWidth()) {
                    playerRight.setTransform(Sprite.TRANS_NONE);
                    playerRight.setPosition(screenWidth / 2, playerY);
                } else if (playerRight.getX() == screenWidth / 2) {
                    playerRight.setTransform(Sprite.TRANS_MIRROR);
                    playerRight.setPosition(screenWidth - playerRight.getWidth(), playerY);
                }
                rightHeld = false;
            }
        }

        else {        // Handle restart on game over
            // A restart needs gameOver with no exit prompt up. While the game is only paused, this
            // branch ignores every key.
            if (gameOver && !interrupted && (action == Canvas.FIRE || keycode == Canvas.KEY_NUM5)) {
                restart();
            }
        }
    }


    public final void onExit() {
        System.out.println(" drawExit ");
        try {
            // A failure in destroyApp is printed, and notifyDestroyed still runs afterwards.
            midlet.destroyApp(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        midlet.notifyDestroyed();

    }


    /**
     * Reuses up to maxInRow hidden slots for one vertical group placed just below the screen.
     * Visible coins are left alone, so when all eight slots are in use no group appears.
     */
    private void spawnCoins() {
        int coinInRow = 0;
        // 0 to 3 plus 2, so a group holds 2 to 5 coins when enough slots are free.
        int maxInRow = Math.abs(random.nextInt() % 4) + 2;  // Random group size (2–5)
        int coinHeight = starImage.getHeight();

        for (int i = 0; i < coins.length; i++) {
            if (coins[i] != null && !coins[i].isVisible() && coinInRow < maxInRow) {
                coinInRow++;

                // The value 3 out of 0 to 49 makes a star, one chance in fifty per coin.
                int star = Math.abs(random.nextInt() % 50);

                if (star == 3) {
                    coins[i] = new Sprite(starImage, starImage.getWidth() / 4, starImage.getHeight());
                } else {
                    coins[i] = new Sprite(coinImage, coinImage.getWidth() / 4, coinImage.getHeight());
                }

                // Column roll: 1 puts the coin at centerX, 2 flush against the right screen edge,
                // and both 0 and 3 at the inner edge of the left half, so that last column comes
                // up half the time. Plain coins get an extra 4 px margin.
                int coin = Math.abs(random.nextInt() % 4);
                int coinX = 0;

                // Random lane X position
                if (star == 3) {
                    if (coin == 1) coinX = centerX;
                    else if (coin == 2) coinX = screenWidth - (starImage.getWidth() / 4);
                    else coinX = centerX - (starImage.getWidth() / 4);
                } else {
                    if (coin == 1) coinX = centerX;
                    else if (coin == 2)
                        coinX = screenWidth - (coinImage.getWidth() / 4) - 4; // extra margin
                    else coinX = centerX - (coinImage.getWidth() / 4) - 4;
                }


                // Y spacing with minimum vertical separation
                if (coinHeight > starImage.getHeight()) {
                    coins[i].setPosition(coinX, screenHeight + (coinInRow * coinHeight));
                } else {

                    // Each coin sits one star height lower than the previous one, plus one extra
                    // star height. With 20 px stars, the first coin lands at screenHeight + 40 and
                    // the third at screenHeight + 80.
                    coins[i].setPosition(coinX, screenHeight + (coinInRow * coinHeight) + starImage.getHeight());
                }


                // Made visible last. renderState's overlap pass then hides any new coin that
                // touches another coin or the bonus life.
                coins[i].setVisible(true);
            }
        }
    }


    /**
     * Loads the hit sound up front; onPlayerHit loads the same file itself only when effectPlayer
     * is still null.
     */
    public final void initResources() {
        playMusic();
        loadEffect("levelfail.mid");
    }


    /**
     * Fisher–Yates shuffle in place: going from the last index down, each element is swapped with
     * a random element at or before it.
     */
    private void shuffle(int[] array) {
        for (int i = array.length - 1; i > 0; i--) {
            // The remainder of a possibly negative nextInt lies between -i and i, and Math.abs
            // maps it into 0 to i.
            int j = Math.abs(random.nextInt() % (i + 1));  // Random index between 0 and i
            int temp = array[j];
            array[j] = array[i];
            array[i] = temp;
        }
    }
}
