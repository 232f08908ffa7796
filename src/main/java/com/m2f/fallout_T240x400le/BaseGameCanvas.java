package com.m2f.fallout_T240x400le;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Base canvas for the game: handles the logo/splash screens, the main menu, the text screens,
 * the volume screen, language selection, sound and the game loop. Subclasses implement the game itself.
 */
public abstract class BaseGameCanvas extends GameCanvas implements Runnable {

	// Screen states
	static final int STATE_GAME = 1;
	/**
	 * Values 1 to 5 double as the 1-based main menu positions, and the menu stores the selection
	 * straight into state.
	 */
	private static final int STATE_ABOUT = 2;
	private static final int STATE_INSTRUCTIONS = 3;
	private static final int STATE_VOLUME = 4;
	private static final int STATE_EXIT = 5;
	private static final int STATE_LOGO = 8;
	private static final int STATE_MENU = 9;
	private static final int STATE_SPLASH = 10;
	private static final int STATE_LANGUAGE = 11;

	public volatile int state = STATE_LOGO;
	/** True while the game is paused */
	boolean paused;
	/** True when the game is locked */
	boolean gameOver;
	private boolean ready = false;
	boolean needsRedraw;
	/**True if the left pointer is pressed*/
	boolean leftHeld;
	/**True if the right pointer is pressed*/
	boolean rightHeld = false;
	int counter;
	/**A fixed size array to store all the app strings*/
	protected static final String[] labels = new String[16];
	/**All the available languages in the game*/
	private static String[] lang = {"/lan/lang.en","/lan/lang.de","/lan/lang.es","/lan/lang.pt","/lan/lang.fr","/lan/lang.it"};
	/**Indexes into lang of the languages found in the resources*/
	private int[] langAvailable = {-1,-1,-1,-1,-1,-1};
	/**The number of languages available*/
	private int count = 0;
	/** Total frame count since game start */
	int frameCount = 0;
	/** Timer ticks of the running game; activeTickCount skips ticks while counting is stopped or blocked */
	int tickCount, activeTickCount;
	boolean countingStopped, countingBlocked;
	/**Screen width*/
	int screenWidth;
	int screenHeight;
	int option = 0;
	int buttonPress = 0;
	/** Current menu selection index (1-based) */
	private int option1;
	/** Y coordinate of the first main menu item */
	private int menuY = 172;
	/**Menu item height*/
	private int sep = 30;
	/** Music/volume level [0-5], steps of 20% */
	private int volumeLevel = 5;
	/**Number of main menu items*/
	private int menuItemCount = 0;
	int total;
	/** Best score, shown in the menu after label 2 */
	int bestScore;
	private Image volumeBar;
	private Image volumeFill;
	/** False when the volume was turned down to zero */
	boolean musicOn = true;
	boolean menuOpen;
	/** True when the game was interrupted by the system (hideNotify) */
	boolean interrupted;
	/** Sprite for player's unit (cursor) */
	Sprite cursor;
	Sprite button = null;
	Image backImage = null;
	Image leftImage = null;
	Image rightImage = null;
	Image pauseImage = null;
	Image backm = null;
	// Game loop control flag
	private volatile boolean running = true;
	Timer timer;
	TimerTask timerTask;
	/**
	 * System face, bold, medium size. pF is the small size.
	 */
	Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	Font pF = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
	SaveStore store;
	Vector records;
	Player musicPlayer;
	Player effectPlayer = null;
	/**Volume control for the background music in the game*/
	private VolumeControl musicVolume;
	/**Volume control for all effects*/
	private VolumeControl effectVolume;
	/**Lines of the last wrapped text*/
	private String[] wrappedLines;
	private int cLines;
	/**Text scroll offset in lines*/
	private int scrollOffset;
	private int visibleLines;
	/**Selected entry of the language menu*/
	private int selectedLanguage;

	/**Method for screen taps events*/
	protected void pointerPressed(int x, int y) {
		super.pointerPressed(x, y);
		Graphics g = this.getGraphics();
		int w1 = this.getWidth() / 2;
		int h1 = this.getHeight() / 4;

		// Language menu
		if (state == STATE_LANGUAGE && x > this.getWidth() / 2 - w1 / 2 && x < this.getWidth() / 2 + w1 / 2) {
			selectedLanguage = -1;
			// Rows are sep px high and start at a quarter of the height, matching
			// drawLanguageMenu. Borders are exclusive, so a tap exactly on a row edge selects
			// nothing.
			if (y > h1 && y < h1 + sep) {
				selectedLanguage = 0;
			} else if (y > h1 + sep && y < h1 + 2 * sep) {
				selectedLanguage = 1;
			} else if (y > h1 + 2 * sep && y < h1 + 3 * sep) {
				selectedLanguage = 2;
			} else if (y > h1 + 3 * sep && y < h1 + 4 * sep) {
				selectedLanguage = 3;
			} else if (y > h1 + 4 * sep && y < h1 + 5 * sep) {
				selectedLanguage = 4;
			} else if (y > h1 + 5 * sep && y < h1 + 6 * sep) {
				selectedLanguage = 5;
			}
			// a row below the found languages selects nothing
			if (selectedLanguage >= count) {
				selectedLanguage = -1;
			}
			if (selectedLanguage >= 0) {
				// selectedLanguage indexes the compacted langAvailable list, not lang directly.
				loadStrings(lang[langAvailable[selectedLanguage]]);
				state = STATE_LOGO;
				this.repaint();
			}
		}

		// While interrupted, only two taps act: bottom left resumes a paused game, and bottom
		// right exits.
		if (interrupted) {
			if (state == STATE_GAME && x >= 0 && x <= pauseImage.getWidth()
					&& y >= this.getHeight() - button.getHeight() && paused) {
				this.resumeGame();
				this.paused = false;
				menuOpen = false;
				interrupted = false;
				this.button.setFrame(0);
				return;
			}
			if (x >= this.getWidth() - (backImage.getWidth() << 1) && y >= this.getHeight() - (backImage.getHeight() << 1)) {
				exit();
			}
		} else if (x >= this.getWidth() - (backImage.getWidth() + backImage.getWidth() / 2)
				&& y <= button.getHeight() && !interrupted) {
			// pause button
			if (!paused && button.isVisible()) {
				this.paused = true;
				menuOpen = true;
				this.button.setFrame(1);
				drawGameOver(g);
			} else if (this.button.isVisible()) {
				this.button.setFrame(0);
				menuOpen = false;
				this.paused = false;
			}
		} else if (x >= this.getWidth() - (backImage.getWidth() + backImage.getWidth() / 2)
				&& y >= this.getHeight() - (backImage.getHeight() << 1) && state == STATE_GAME && !interrupted) {
			// back to the main menu
			this.pauseGame();
			this.saveGame();
			this.startGame();
			state = STATE_MENU;
			repaint();
		}

		// This reads state after the blocks above may already have changed it. A tap that returned
		// to the menu is then also tested against the menu rows.
		switch (state) {
		case STATE_GAME:
			// Taps on the pause button or the back corner are not passed to the game as moves.
			if ((x >= this.getWidth() - (backImage.getWidth() + backImage.getWidth() / 2) && y <= button.getHeight()
					&& !interrupted)
					|| (x >= this.getWidth() - backImage.getWidth() && y >= this.getHeight() - backImage.getHeight()
							&& state == STATE_GAME && !interrupted)) {
				break;
			}
			// The left half acts as key 4 and the right half as key 6. While gameOver, any tap
			// acts as key 5.
			if (x >= 0 && x <= this.getWidth() / 2 && y >= 0 && y <= this.getHeight() && !this.gameOver
					&& !interrupted) {
				this.keyPressed(Canvas.KEY_NUM4);
				this.leftHeld = true;
				return;
			}
			if (x > this.getWidth() / 2 && x <= this.getWidth() && y >= 0 && y <= this.getHeight()
					&& !this.gameOver && !interrupted) {
				this.keyPressed(Canvas.KEY_NUM6);
				this.rightHeld = true;
				return;
			}
			if (x >= 0 && x <= this.getWidth() && y >= 0 && y <= this.getHeight() && this.gameOver
					&& !interrupted) {
				this.keyPressed(Canvas.KEY_NUM5);
				return;
			}
			break;
		case STATE_ABOUT:
			if (x >= this.getWidth() - (backImage.getWidth() << 1) && y >= this.getHeight() - (backImage.getHeight() << 1)) {
				state = STATE_MENU;
				repaint();
			}
			if (x >= this.getWidth() / 2 - 2 * rightImage.getWidth()
					&& x <= this.getWidth() / 2 + 2 * rightImage.getWidth() && y <= this.getHeight() / 3) {
				this.keyPressed(Canvas.KEY_NUM2);
			}
			if (x >= this.getWidth() / 2 - 2 * rightImage.getWidth()
					&& x <= this.getWidth() / 2 + 2 * rightImage.getWidth() && y >= 2 * this.getHeight() / 3) {
				this.keyPressed(Canvas.KEY_NUM8);
				return;
			}
			break;
		case STATE_INSTRUCTIONS:
			if (x >= this.getWidth() - (backImage.getWidth() << 1) && y >= this.getHeight() - (backImage.getHeight() << 1)) {
				scrollOffset = 0;
				state = STATE_MENU;
				repaint();
			}
			if (x >= this.getWidth() / 2 - 2 * rightImage.getWidth()
					&& x <= this.getWidth() / 2 + 2 * rightImage.getWidth() && y <= this.getHeight() / 3) {
				this.keyPressed(Canvas.KEY_NUM2);
			}
			if (x >= this.getWidth() / 2 - 2 * rightImage.getWidth()
					&& x <= this.getWidth() / 2 + 2 * rightImage.getWidth() && y >= 2 * this.getHeight() / 3) {
				this.keyPressed(Canvas.KEY_NUM8);
			}
			repaint();
			return;
		case STATE_VOLUME:
			if (x >= this.getWidth() - (backImage.getWidth() << 1) && y >= this.getHeight() - (backImage.getHeight() << 1)) {
				state = STATE_MENU;
				repaint();
				return;
			}
			if (x >= this.getWidth() - 3 * rightImage.getWidth()
					&& y >= this.getHeight() / 2 - 3 * rightImage.getHeight()
					&& y <= this.getHeight() / 2 + 3 * rightImage.getHeight()) {
				this.keyPressed(Canvas.KEY_NUM6);
				return;
			}
			if (x <= 3 * rightImage.getWidth() && y >= this.getHeight() / 2 - 3 * rightImage.getHeight()
					&& y <= this.getHeight() / 2 + 3 * rightImage.getHeight()) {
				this.keyPressed(Canvas.KEY_NUM4);
			}
			break;
		case STATE_MENU: {
			boolean missed;
			// menuY is recomputed in paint, so row hit tests match the last drawn menu. For
			// example, a 400 px height gives 400 / 3 + 30 = 163.
			if (x > this.getWidth() / 2 - w1 / 2 && x < this.getWidth() / 2 + w1 / 2 && y >= menuY
					&& y < menuY + sep) {
				option1 = 1;
				missed = false;
			} else if (x > this.getWidth() / 2 - w1 / 2 && x < this.getWidth() / 2 + w1 / 2 && y >= menuY + sep
					&& y < menuY + 2 * sep) {
				option1 = 2;
				missed = false;
			} else if (x > this.getWidth() / 2 - w1 / 2 && x < this.getWidth() / 2 + w1 / 2
					&& y >= menuY + 2 * sep && y < menuY + 3 * sep) {
				option1 = 3;
				missed = false;
			} else if (x > this.getWidth() / 2 - w1 / 2 && x < this.getWidth() / 2 + w1 / 2
					&& y >= menuY + 3 * sep && y < menuY + 4 * sep) {
				option1 = 4;
				missed = false;
			} else if (x > this.getWidth() / 2 - w1 / 2 && x < this.getWidth() / 2 + w1 / 2
					&& y >= menuY + 4 * sep && y < menuY + 5 * sep) {
				option1 = 5;
				missed = false;
			} else {
				missed = true;
			}
			if (option1 > 0 && option1 < STATE_LOGO && !missed) {
				// Menu positions 1 to 5 are used directly as states, so the item order drawn in
				// paint must stay GAME, ABOUT, INSTRUCTIONS, VOLUME, EXIT. The bound below 8 keeps
				// a position from ever reaching STATE_LOGO or later.
				state = option1;
				if (state == STATE_GAME) {
					this.startGame();
				}
				scrollOffset = 0;
			}
			repaint();
			return;
		}
		default:
			break;
		}
	}

	/**
	 * Keypress function.
	 */
	protected void keyPressed(int keyCode) {
		int keyAction = getGameAction(keyCode);
		try {
			if (state == STATE_LANGUAGE) {
				if (keyAction == Canvas.DOWN) {
					System.out.println("count:::" + selectedLanguage);
					if (selectedLanguage > count - 2) {
						selectedLanguage = 0;
					} else {
						selectedLanguage++;
					}
					loadStrings(lang[langAvailable[selectedLanguage]]);
				}
				if (keyAction == Canvas.UP) {
					selectedLanguage--;
					if (selectedLanguage < 0) {
						selectedLanguage = count - 1;
					}
					loadStrings(lang[langAvailable[selectedLanguage]]);
				}
				if (keyAction == Canvas.FIRE) {
					loadStrings(lang[langAvailable[selectedLanguage]]);
					state = STATE_LOGO;
				}
				this.repaint();
			}

			// After hideNotify only star (resume) and pound (exit) are handled here, before any
			// state-specific key.
			if (interrupted) {
				if (state == STATE_GAME && keyCode == Canvas.KEY_STAR && this.paused) {
					this.resumeGame();
					this.paused = false;
					menuOpen = false;
					interrupted = false;
				} else if (keyCode == Canvas.KEY_POUND) {
					exit();
				}
			} else if (!paused && !menuOpen && state == STATE_GAME && keyCode == Canvas.KEY_STAR
					&& !this.gameOver) {
				menuOpen = true;
				this.paused = true;
				this.saveGame();
				repaint();
			} else if (menuOpen && keyCode == Canvas.KEY_STAR && state == STATE_GAME && !this.gameOver) {
				this.resumeGame();
				menuOpen = false;
				this.paused = false;
			} else if (keyCode == Canvas.KEY_POUND && state == STATE_GAME) {
				try {
					if (state == STATE_GAME) {
						// Pound leaves the game for the menu. gameOver is cleared so play is
						// not left locked, and the game is saved before startGame runs.
						if (!this.gameOver) {
							this.paused = true;
						}
						this.gameOver = false;
						this.pauseGame();
						this.saveGame();
					}
					this.startGame();
					state = STATE_MENU;
					repaint();
				} catch (Exception e) {
				}
			}

			switch (state) {
			case STATE_GAME:
				this.handleKey(keyCode);
				break;
			case STATE_ABOUT:
				if (keyAction == Canvas.FIRE || keyCode == Canvas.KEY_POUND) {
					scrollOffset = 0;
					state = STATE_MENU;
					repaint();
				}
				// This is true only while scrollOffset is above 0, so scrolling up stops at the
				// first line. Scrolling down stops once the last line is visible.
				if ((keyAction == Canvas.UP || keyCode == Canvas.KEY_NUM2) && this.visibleLines * scrollOffset > 0) {
					scrollOffset--;
				} else if ((keyAction == Canvas.DOWN || keyCode == Canvas.KEY_NUM8)
						&& scrollOffset < this.cLines - this.visibleLines) {
					scrollOffset++;
				}
				repaint();
				break;
			case STATE_INSTRUCTIONS:
				if (keyAction == Canvas.FIRE || keyCode == Canvas.KEY_POUND) {
					scrollOffset = 0;
					state = STATE_MENU;
					repaint();
				}
				if ((keyAction == Canvas.UP || keyCode == Canvas.KEY_NUM2) && this.visibleLines * scrollOffset > 0) {
					scrollOffset--;
				} else if ((keyAction == Canvas.DOWN || keyCode == Canvas.KEY_NUM8)
						&& scrollOffset < this.cLines - this.visibleLines) {
					scrollOffset++;
				}
				repaint();
				break;
			case STATE_VOLUME:
				if (keyAction == Canvas.FIRE || keyCode == Canvas.KEY_POUND) {
					state = STATE_MENU;
					repaint();
					break;
				}
				if (keyAction == Canvas.LEFT || keyCode == Canvas.KEY_NUM4) {
					if (volumeLevel > 0) {
						volumeLevel--;
						if (musicPlayer != null) {
							// Levels run 0..5 and map to 0, 20, ..., 100 on VolumeControl. A
							// control is only touched when its player exists.
							musicVolume.setLevel(volumeLevel * 20);
						}
						if (effectPlayer != null) {
							effectVolume.setLevel(volumeLevel * 20);
						}
					}
					// Level 0 also turns music off, so playMusic stops the player instead of
					// starting it.
					if (volumeLevel == 0) {
						musicOn = false;
					}
					state = STATE_VOLUME;
					repaint();
					break;
				}
				if (keyAction == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6) {
					if (volumeLevel < 5) {
						musicOn = true;
						volumeLevel++;
						if (musicPlayer != null) {
							musicVolume.setLevel(volumeLevel * 20);
						}
						if (effectPlayer != null) {
							effectVolume.setLevel(volumeLevel * 20);
						}
					}
					state = STATE_VOLUME;
					repaint();
				}
				return;
			case STATE_MENU:
				if (keyAction == Canvas.DOWN || keyCode == Canvas.KEY_NUM8) {
					// This wraps between 1 and menuItemCount, which the menu paint sets; it is 0 until
					// the menu has been drawn once.
					if (option1 > menuItemCount - 1) {
						option1 = 1;
					} else {
						option1++;
					}
					this.repaint();
				}
				if (keyAction == Canvas.UP || keyCode == Canvas.KEY_NUM2) {
					option1--;
					if (option1 <= 0) {
						option1 = menuItemCount;
					}
					this.repaint();
				}
				if (keyAction == Canvas.FIRE) {
					scrollOffset = 0;
					// Same mapping as for taps: option1 in 1..5 becomes the state, so the menu
					// items must keep that order.
					state = option1;
					if (state == STATE_GAME) {
						if (paused && !interrupted) {
							paused = false;
						}
						// resume an interrupted game, otherwise start a new one
						this.resumeGame();
						if (!interrupted) {
							this.startGame();
						}
						state = STATE_GAME;
					}
					this.repaint();
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
		}
	}

	public BaseGameCanvas() {
		// false keeps key events going to keyPressed rather than suppressing them.
		super(false);
		// Full screen mode is set before reading the size, so screenWidth and screenHeight are the
		// full screen.
		this.setFullScreenMode(true);
		screenWidth = getWidth();
		screenHeight = getHeight();
		store = new SaveStore();
		records = new Vector();
		initGame();
		try {
			volumeBar = Image.createImage("/vol0.png");
			volumeFill = Image.createImage("/vol1.png");
		} catch (Exception e) {
		}
		option1 = 1;
		detectLanguages();
		// with a single language the selection menu is skipped
		if (count == 1) {
			state = STATE_LOGO;
		} else {
			state = STATE_LANGUAGE;
		}
		// The loop thread starts before initResources, so it runs while the resources are still
		// loading.
		Thread t2 = new Thread(this);
		t2.start();
		initResources();
	}

	/**
	 * The game pauses when the canvas is no longer in focus (calls, screen off, etc).
	 */
	public void hideNotify() {
		try {
			if (state == STATE_GAME) {
				this.paused = true;
				// interrupted stays set until the player resumes by star or tap, and it limits
				// which input is handled.
				this.interrupted = true;
				this.pauseGame();
				this.saveGame();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void playMusic() {
		try {
			if (musicPlayer == null) {
				// The music player is created on first use and then reused.
				loadMusic("click.mid");
			}
			if (!musicOn) {
				if (musicPlayer != null) {
					musicPlayer.stop();
				}
				return;
			}
			if (musicPlayer == null) {
				return;
			}
			musicPlayer.start();
		} catch (MediaException me) {
			me.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void stopEffect() {
		try {
			if (effectPlayer != null) {
				effectPlayer.stop();
				// The player is released and set to null, so the next loadEffect creates a new one
				// and volume changes skip the effect until then.
				effectPlayer.deallocate();
				effectPlayer = null;
			}
		} catch (MediaException me) {
			me.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void loadMusic(String sound) {
		InputStream is = this.getClass().getResourceAsStream("/sound/" + sound);
		try {
			musicPlayer = Manager.createPlayer(is, "audio/midi");
			musicPlayer.realize();
			musicVolume = (VolumeControl) musicPlayer.getControl("VolumeControl");
			// A new player starts at the current volume level.
			musicVolume.setLevel(volumeLevel * 20);
		} catch (MediaException me) {
			me.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void loadEffect(String sound) {
		InputStream is = this.getClass().getResourceAsStream("/sound/" + sound);
		try {
			effectPlayer = Manager.createPlayer(is, "audio/midi");
			effectPlayer.realize();
			effectVolume = (VolumeControl) effectPlayer.getControl("VolumeControl");
			effectVolume.setLevel(volumeLevel * 20);
		} catch (MediaException me) {
			me.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**Reads the 16 UTF strings of a language file into labels*/
	private void loadStrings(String path) {
		InputStream l = null;
		try {
			l = this.getClass().getResourceAsStream(path);
			DataInputStream dataL = new DataInputStream(l);
			// Exactly 16 UTF entries are read in order. If the file is short or missing, the
			// entries read so far stay replaced and the rest keep their old text.
			for (int i = 0; i < labels.length; i++) {
				labels[i] = dataL.readUTF();
			}
		} catch (Exception e) {
			return;
		} finally {
			try {
				if (l != null) {
					l.close();
				}
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Detects the available languages and loads the default (English) strings
	 */
	private void detectLanguages() {
		for (int i = 0; i < lang.length; i++) {
			try {
				// For a missing resource getResourceAsStream returns null, and read() then throws.
				// The catch skips that language.
				InputStream l = this.getClass().getResourceAsStream(lang[i]);
				l.read(); // fails if the file does not exist
				l.close();
			} catch (Exception e) {
				continue;
			}
			// Found languages are packed at the front of langAvailable in lang order, and count is
			// how many were found.
			langAvailable[count] = i;
			count++;
		}
		loadStrings(lang[0]);
	}

	private void drawLanguageMenu(Graphics g) {
		try {
			String[] items = {"English", "Deutsch", "Espa\u00f1ol", "portugu\u00eas", "Fran\u00e7ais", "Italiano"};
			g.setColor(0x2FC1A7);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.drawImage(Image.createImage("/menu.png"), 0, 0, 0);
			g.setFont(f);
			g.setColor(0xFFFFFF);
			drawWrappedText(g, labels[15], f, this.getWidth() / 2, 5, 0, 0xFFFFFF, Graphics.TOP | Graphics.HCENTER);
			g.setColor(0xFFFFFF);
			for (int i = 0; i < count; i++) {
				g.setColor(0x55FFD4);
				g.fillRect(this.getWidth() / 4 - sep / 6 - 2, this.getHeight() / 4 + i * sep - 2,
						this.getWidth() / 2 + sep / 4 + 4, sep - 1);
				if (i == selectedLanguage) {
					g.setColor(0x22BD3A);
				} else {
					g.setColor(0xFFB70F);
				}
				g.fillRect(this.getWidth() / 4 - sep / 6, this.getHeight() / 4 + i * sep, this.getWidth() / 2 + sep / 4,
						sep - 5);
				g.setColor(255, 255, 255);
				drawWrappedText(g, items[langAvailable[i]], f,
						this.getWidth() / 2, this.getHeight() / 4 + sep * i, 0, 0xFFFFFF,
						Graphics.TOP | Graphics.HCENTER);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Draws a text wrapped to the screen width, breaking on spaces and on '&amp;'
	 * @param	  g 		   Graphics
	 * @param	  s 		   String
	 * @param	  f 		   Font
	 * @param	  x 		   x position of the drawing
	 * @param	  y 		   Top y position of the drawing
	 * @param	  shift 	   width subtracted from the screen width
	 * @param	  color 	   Text color (not used, the text is drawn white)
	 * @param	  anchor 	   anchor of each line
	 */
	public final void drawWrappedText(Graphics g, String s, Font f, int x, int y, int shift, int color, int anchor) {
		int w = screenWidth - shift;
		String str = s;
		int strLength = str.length();
		// Roughly calculate the lines we'll need
		int vecSize = f.stringWidth(str) / w * 3;
		if (vecSize < 5) {
			vecSize = 5;
		}
		String[] output = new String[vecSize];
		boolean lastChunk = false;
		int outputIdx = 0;
		int strIdx = 0; // start of the current line
		int spaceIdx = 0;
		int nextLessIdx = 0;

		// '&' forces a line break
		int index = str.indexOf('&');
		if (-1 == index) {
			index = strLength;
		}
		do {
			spaceIdx = str.indexOf(' ', spaceIdx + 1);
			if (-1 == spaceIdx) {
				spaceIdx = strLength;
			} else {
				nextLessIdx = str.indexOf(' ', spaceIdx + 1);
				if (-1 == nextLessIdx) {
					nextLessIdx = strLength;
				}
				int nextBreak;
				// When a '&' comes before the next space, the look-ahead chunk ends there, so the
				// width test never carries text past a forced break.
				if (index != strLength && (nextBreak = str.indexOf('&', spaceIdx + 1)) < nextLessIdx) {
					nextLessIdx = nextBreak;
				}
			}
			// A '&' was reached. This closes the line at the '&' and moves index on to the next
			// one, or to strLength if there is none.
			if (index <= spaceIdx) {
				lastChunk = true;
				spaceIdx = index;
				index = str.indexOf('&', index + 1);
				if (-1 == index) {
					index = strLength;
				}
			}
			// look to see if adding the next chunk would overflow the line width
			if (lastChunk || w < f.substringWidth(str, strIdx, nextLessIdx - strIdx)) {
				lastChunk = false;
				if (w < f.substringWidth(str, strIdx, spaceIdx - strIdx)) {
					// a single word longer than the line is hyphenated
					do {
						spaceIdx--;
					} while (w - 10 < f.substringWidth(str, strIdx, spaceIdx - strIdx));
					output[outputIdx] = str.substring(strIdx, spaceIdx) + "-";
					// This cancels the increment below, so the next line starts at the first
					// character cut off rather than skipping one.
					spaceIdx--;
				} else {
					output[outputIdx] = str.substring(strIdx, spaceIdx);
				}
				if (++outputIdx >= vecSize) {
					String[] temp = new String[vecSize];
					System.arraycopy(output, 0, temp, 0, vecSize);
					vecSize <<= 1;
					output = new String[vecSize];
					System.arraycopy(temp, 0, output, 0, temp.length);
				}
				// This steps over the space or '&' that ended the line.
				spaceIdx++;
				strIdx = spaceIdx;
			}
		} while (spaceIdx < strLength);
		String[] temp = new String[outputIdx];
		System.arraycopy(output, 0, temp, 0, outputIdx);
		wrappedLines = temp;
		// cLines and visibleLines always describe the text drawn last, and the scroll limits in
		// keyPressed and drawScrollArrows rely on that.
		cLines = wrappedLines.length;
		// Lines that fit between y and 50 px above the bottom, one font height plus 1 px each as
		// drawLines steps. For example, a 400 px screen, y = 50 and a 15 px font give 300 / 16 = 18.
		this.visibleLines = (screenHeight - y - 50) / (f.getHeight() + 1);
		// Each scrolled line moves the text up by one font height plus 1 px, the same step
		// drawLines uses.
		int offsetY = this.scrollOffset * (f.getHeight() + 1);
		g.setFont(f);
		g.setColor(0xFFFFFF);
		drawLines(g, y, screenHeight - 50, f, wrappedLines, x, y - offsetY, anchor);
	}

	/**Draws the lines whose y lies inside [clipY, clipH)*/
	private static int drawLines(Graphics g, int clipY, int clipH, Font f, String[] output, int x, int yPos, int anchor) {
		int fontHeight = f.getHeight() + 1;
		g.setFont(f);
		for (int l = 0; l < output.length; l++) {
			// Lines outside [clipY, clipH) are skipped but still advance yPos. The return value is
			// the y just below the last line.
			if (clipY <= yPos && yPos < clipH) {
				g.drawString(output[l], x, yPos, anchor);
			}
			yPos += fontHeight;
		}
		return yPos;
	}

	private void drawScrollArrows(Graphics g, int y, int offsetTop, int offsetBottom, int totalLines) {
		try {
			if (scrollOffset > 0) {
				g.drawImage(Image.createImage("/up.png"), this.getWidth() / 2, 50, Graphics.BOTTOM | Graphics.HCENTER);
			}
			if (scrollOffset < cLines - this.visibleLines) {
				g.drawImage(Image.createImage("/down.png"), this.getWidth() / 2, this.getHeight(),
						Graphics.BOTTOM | Graphics.HCENTER);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Draws the game-over popup
	 * @param g
	 */
	public final void drawGameOver(Graphics g) {
		try {
			g.drawImage(Image.createImage("/popup.png"), this.getWidth() / 2, this.getHeight() / 2,
					Graphics.HCENTER | Graphics.VCENTER);
			drawWrappedText(g, labels[7], f, this.getWidth() / 2, 4 * this.getHeight() / 5 / 2, 0, 0xFFFFFF,
					Graphics.TOP | Graphics.HCENTER);
		} catch (Exception e) {
		}
	}

	/**
	 * Draws the exit popup
	 * @param g
	 */
	public final void drawExitPopup(Graphics g) {
		try {
			// Drawn whether or not the game is paused yet; drawing it also pauses a running game.
			if (!paused) {
				this.pauseGame();
			}
			g.drawImage(Image.createImage("/popup.png"), this.getWidth() / 2, this.getHeight() / 2,
					Graphics.HCENTER | Graphics.VCENTER);
			drawWrappedText(g, labels[8], f, this.getWidth() / 2, 3 * this.getHeight() / 5 / 2, 0, 0xFFFFFF,
					Graphics.TOP | Graphics.HCENTER);
			drawWrappedText(g, labels[14], pF, this.getWidth() / 2, 5 * this.getHeight() / 5 / 2,
					this.getHeight() / 10 + 20, 0xFFFFFF, Graphics.TOP | Graphics.HCENTER);
		} catch (Exception e) {
		}
	}

	abstract void resumeGame();

	public abstract void startGame();

	/*
	 * Must perform any operation before quit the game
	 */
	abstract void onExit();

	/*
	 * Called on every frame of the game loop.
	 */
	abstract void updateGame();

	/*
	 * Saves the current state of the game
	 */
	abstract void saveGame();

	/*
	 * Renders the current state of the game
	 */
	abstract void renderState(Graphics g);

	abstract void handleKey(int keyCode);

	/*
	 * Pauses the game
	 */
	abstract void pauseGame();

	// initializes the objects of the game
	abstract void initGame();

	// loads the core game resources
	abstract void initResources();

	public void paint(Graphics g) {
		switch (state) {
		case STATE_GAME:
			renderState(g);
			return;
		case STATE_ABOUT:
			g.setColor(0x2FC1A7);
			g.fillRect(0, 0, getWidth(), getHeight());
			try {
				g.drawImage(Image.createImage("/menu.png"), 0, 0, 0);
				g.drawImage(backImage, getWidth(), getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
			} catch (Exception e) {
			}
			g.setFont(pF);
			g.setColor(0xFFFFFF);
			drawWrappedText(g, labels[9], pF, 10, 50, 20, 0xFFFFFF, Graphics.TOP | Graphics.LEFT);
			drawScrollArrows(g, screenHeight - 100, visibleLines * scrollOffset,
					visibleLines * scrollOffset + visibleLines - 1, cLines);
			g.setColor(0xFFFFFF);
			g.drawString(labels[1], screenWidth / 2, 2, Graphics.TOP | Graphics.HCENTER);
			return;
		case STATE_INSTRUCTIONS:
			g.setColor(0x2FC1A7);
			g.fillRect(0, 0, getWidth(), getHeight());
			try {
				g.drawImage(Image.createImage("/menu.png"), 0, 0, 0);
				g.drawImage(backImage, getWidth(), getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
			} catch (Exception e) {
			}
			g.setColor(0xFFFFFF);
			g.setFont(f);
			g.setColor(0xFFFFFF);
			g.drawString(labels[4], screenWidth / 2, 2,
					Graphics.TOP | Graphics.HCENTER);
			g.setFont(pF);
			g.setColor(0xFFFFFF);
			drawWrappedText(g, labels[10], pF, 10, 50, 20, 0xFFFFFF, Graphics.TOP | Graphics.LEFT);
			drawScrollArrows(g, screenHeight - 100, visibleLines * scrollOffset,
					visibleLines * scrollOffset + visibleLines - 1, cLines);
			return;
		case STATE_VOLUME:
			try {
				g.setColor(0x2FC1A7);
				g.fillRect(0, 0, getWidth(), getHeight());
				g.drawImage(Image.createImage("/menu.png"), 0, 0, 0);
				g.drawImage(backImage, getWidth(), getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
				g.setColor(0xFFFFFF);
				g.drawString(labels[3], getWidth() / 2, 0, Graphics.TOP | Graphics.HCENTER);
				g.setColor(0xFFFFFF);
				g.drawImage(Image.createImage("/vol.png"), getWidth() / 2 - volumeBar.getWidth() / 2, getHeight() / 2,
						Graphics.HCENTER | Graphics.VCENTER);
				g.drawImage(volumeBar, getWidth() / 2 + volumeBar.getWidth() / 3, getHeight() / 2,
						Graphics.HCENTER | Graphics.VCENTER);
				g.drawImage(rightImage, getWidth(), getHeight() / 2, Graphics.TOP | Graphics.RIGHT);
				g.drawImage(leftImage, 0, getHeight() / 2, Graphics.TOP | Graphics.LEFT);
				// the filled bar is clipped to the current volume level
				g.setClip(getWidth() / 2 - volumeBar.getWidth() / 5, getHeight() / 2 - 25, 16 * volumeLevel, 55);
				g.drawImage(volumeFill, getWidth() / 2 + volumeBar.getWidth() / 3, getHeight() / 2,
						Graphics.HCENTER | Graphics.VCENTER);
				// This asks for another paint from inside paint, so the volume screen keeps
				// redrawing while it is shown.
				repaint();
			} catch (Exception e) {
				return;
			}
			break;
		case STATE_EXIT:
			exit();
			return;
		case STATE_LOGO:
			try {
				g.setColor(255, 255, 255);
				g.fillRect(0, 0, getWidth(), getHeight());
				g.drawImage(Image.createImage("/logo.png"), 0, 0, 0);
			} catch (Exception e) {
				return;
			}
			break;
		case STATE_MENU:
			try {
				g.setColor(0x2FC1A7);
				g.fillRect(0, 0, getWidth(), getHeight());
				g.drawImage(Image.createImage("/menu.png"), 0, 0, 0);
				g.drawImage(Image.createImage("/title.png"), getWidth() / 2, 0, Graphics.TOP | Graphics.HCENTER);
				g.setFont(f);
				String[] items = {labels[0], labels[1], labels[4], labels[3], labels[5]};
				menuItemCount = items.length;
				menuY = getHeight() / 3 + 30;
				for (int i = 0; i < items.length; i++) {
					g.setColor(0x55FFD4);
					g.fillRect(getWidth() / 4 - 9, menuY + i * sep - 2, getWidth() / 2 + 18, sep - 1);
					if (i + 1 == option1) {
						g.setColor(0x22BD3A);
					} else {
						g.setColor(0xFFB70F);
					}
					g.fillRect(getWidth() / 4 - 7, menuY + i * sep, getWidth() / 2 + 14, sep - 5);
					g.setColor(0xFFFFFF);
					g.drawString(items[i], getWidth() / 2, menuY + i * sep, Graphics.TOP | Graphics.HCENTER);
				}
				g.setColor(0xFFFFFF);
				// The score sits one row below the five menu items.
				g.drawString(labels[2] + ":" + bestScore, getWidth() / 2 - 8, menuY + 6 * sep + 2,
						Graphics.TOP | Graphics.HCENTER);
			} catch (Exception e) {
				return;
			}
			break;
		case STATE_SPLASH:
			g.setColor(255, 255, 255);
			g.fillRect(0, 0, getWidth(), getHeight());
			try {
				g.drawImage(Image.createImage("/splash.png"), 0, 0, 0);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			break;
		case STATE_LANGUAGE:
			drawLanguageMenu(g);
			break;
		default:
			break;
		}
	}

	/**Waits ms milliseconds*/
	private static void sleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public void run() {
		Graphics g = this.getGraphics();
		if (count == 1) {
			state = STATE_LOGO;
		} else {
			state = STATE_LANGUAGE;
		}
		while (running) {
			if (!paused) {
				if (state == STATE_LOGO) {
					// The logo and the splash screen each stay up for three seconds before the
					// menu.
					sleep(3000);
					state = STATE_SPLASH;
					repaint();
				} else if (state == STATE_SPLASH) {
					sleep(3000);
					option1 = 1;
					state = STATE_MENU;
					repaint();
				} else if (state == STATE_MENU) {
					repaint();
				}
			}
			if (state == STATE_GAME) {
				// updateGame stops while paused or locked, but rendering goes on so popups still
				// show.
				if (!paused && !this.gameOver) {
					this.frameCount++;
					this.updateGame();
				}
				renderState(g);
				flushGraphics();
			}
		}
	}

	/**
	 * Draws the pause popup
	 * @param g
	 */
	public final void drawPausePopup(Graphics g) {
		try {
			g.drawImage(Image.createImage("/popup.png"), this.getWidth() / 2, this.getHeight() / 2,
					Graphics.HCENTER | Graphics.VCENTER);
			drawWrappedText(g, labels[6], f, this.getWidth() / 2,
					this.getHeight() / 2, 0, 0xFFFFFF, Graphics.TOP | Graphics.HCENTER);
			g.setFont(f);
			g.setColor(0xFFFFFF);
			g.drawString(labels[12], 0, this.getHeight() - f.getHeight(), Graphics.TOP | Graphics.LEFT);
			g.drawString(labels[11], this.getWidth(), this.getHeight() - f.getHeight(), Graphics.TOP | Graphics.RIGHT);
			this.repaint();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**Exits the game properly*/
	private void exit() {
		try {
			saveGame();
			// This ends the game loop after its current pass. onExit runs even when saveGame
			// throws.
			running = false;
		} catch (Exception ioe) {
			ioe.printStackTrace();
		}
		onExit();
	}
}
