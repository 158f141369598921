/*
 * Runs a sliding-tile puzzle on a full-screen MIDP canvas. A background loop only requests
 * repaints, and paint both draws and advances the game according to the shared GameState.state
 * value, moving through intro, splash, menu, grid-size, wall-choice and puzzle screens. Key and
 * pointer events are handled here for the main menu; every other state passes them to GameScreen,
 * which reaches this object's images, board and selection through its game reference. The board is
 * a permutation of tile indexes that shuffleBoard scrambles with random legal slides, and
 * sliceTiles cuts the chosen picture into matching tiles. Solving the board stores the lowest
 * score for each grid size in SettingsStore, and MIDI music plays only during the puzzle.
 */
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * run only schedules repaints, so all per-frame logic, including state changes and saving scores,
 * happens inside paint.
 */
public  final class PuzzleCanvas extends Canvas implements Runnable {
	/**
	 * Kept so the end-of-game calls can pass the running MIDlet on as vservMidlet.
	 */
	private MIDlet midlet;

	public PuzzleCanvas(MIDlet midlet) {
		this.midlet = midlet;
		// Full-screen mode is switched on before getWidth and getHeight are read, so canvasWidth
		// and canvasHeight hold the full-screen size that the tile layout in paint divides by.
		setFullScreenMode(true);
		canvasWidth = getWidth();
		canvasHeight = getHeight();

		// Starting in state 0 makes the first paints show the intro image.
		GameState.state = 0;
		try {
			// Instance initializers such as screen = null run before this body, so this assignment
			// is not overwritten. GameScreen is built before loadImages, so its constructor runs
			// while every image field is still null.
			screen = new GameScreen(this);
			loadImages();
			try {
				// If the resource or player cannot be created, midiPlayer stays null; startMusic
				// and stopMusic swallow the resulting exceptions, so the game runs without music.
				midiPlayer = Manager.createPlayer(getClass().getResourceAsStream("/ingame.mid"), "audio/midi");
			} catch (Exception ex) {
				System.out.println("sound file not found     " + ex);
				return;
			}
		} catch (Exception e) {
		}
	}
	/**
	 * Draws and handles input for every state except the main menu; if its constructor throws it
	 * stays null and paint only clears the screen.
	 */
	private GameScreen screen = null;
	/**
	 * Floats, so the tile-size divisions in paint give fractions instead of truncating to zero.
	 */
	float canvasWidth;
	float canvasHeight;
	/**
	 * Ten equal-width digit glyphs; the win screen uses width / 10 as one digit's width when
	 * centring the score.
	 */
	Image fontStrip;
	/**
	 * Ten equal columns, one per digit, used for the numbers drawn on puzzle tiles.
	 */
	Image scoreFont;
	/**
	 * Label per tile index. sliceTiles writes entries 1 to gridSize², each holding its own index,
	 * and entry 0 keeps 0. Size 28 covers index 25 for a 5x5 grid.
	 */
	int tileIds[] = new int[7 * 4];
	/**
	 * Tile images indexed by their solved cell in row-major order, filled by sliceTiles for the
	 * current gridSize.
	 */
	Image tiles[];
	/**
	 * Eight scaled wall pictures, cached by loadWalls and drawn in state 12 as rows of 3, 3 and 2.
	 */
	Image walls[];
	Image icon3x3;
	Image icon4x4;
	Image icon5x5;
	Image backButton;
	Image backIcon;
	Image listButton;
	Image aboutButton;
	Image selectedButton;
	Image continueButton;
	Image easyButton;
	Image exitButton;
	Image hardButton;
	Image helpButton;
	Image mediumButton;
	Image menuButton;
	Image previewButton;
	Image puzzleButton;
	Image resetButton;
	Image scoreButton;
	Image scoreBox;
	Image splashImage;
	Image uiBackground;
	Image introImage;
	Image backgroundImage;
	Image pauseButton;
	Image buttonDe;
	Image movesLabel;
	Image frame;
	Image aboutText;
	Image helpText;
	Image menuSmallButton;
	Image scoreButtonSe;
	/**
	 * Both arrays hold two entries loaded from the same file; paint draws entry 0.
	 */
	Image[] soundOnImages;
	Image[] soundOffImages;

	/**
	 * Cell i holds the tile index now at board position i. It is sized for the largest 5x5 grid,
	 * and only the first gridSize² cells are in play.
	 */
	int[] board = new int[5 * 5];
	private Random random = new Random();
	/**
	 * Side length of the puzzle; paint and shuffleBoard read only the first gridSize² board cells.
	 */
	int gridSize = 2;
	/**
	 * Highlighted item on the current screen, with 0 meaning none. Its meaning depends on the
	 * state: rows 1 to 4 and exit 5 on the main menu, 1 to 3 and back 5 on grid selection, 10 for
	 * the pause or back icon, 100 for the sound icon, and a wall index in state 12.
	 */
	int menuSelection = 1;
	/**
	 * Tile value that marks the gap, which paint never draws. shuffleBoard resets it to gridSize²
	 * - 1, the last cell's index.
	 */
	int emptyTile = gridSize * gridSize;
	/**
	 * Lowest score for 3x3, 4x4 and 5x5 at indexes 0, 1 and 2; 0 means no score yet.
	 */
	int[] highScores = new int[3];
	int score;

	/**
	 * Seeded with one record when empty, and read into highScores in loadImages.
	 */
	SettingsStore recordStore;

	Image[][] pankImages;
	Image[] snowImages;
	/**
	 * Pools of 60 and 200 objects, allocated once in loadImages.
	 */
	Sparkle[] sprites;
	Particle[] snowflakes;
	private int pressedButton;
	/**
	 * Cycles through 0, 1 and 2 on each fetching-screen paint to animate the dots.
	 */
	private int fetchingFrame = 0;

	/**
	 * Fixed size used only by the fetching screens, unlike canvasWidth and canvasHeight, which
	 * come from the device.
	 */
	int screenWidth = 320;
	int screenHeight = 480;

	/**
	 * Static so that the static startMusic and stopMusic can reach it.
	 */
	public static Player midiPlayer = null;

	/**
	 * Static and shared. Once isEndInstanceRunning is true, later exit requests from any path
	 * return early instead of building a second manager.
	 */
	static Hashtable configHashTable;
	static MIDlet vservMidlet;
	static boolean isEndInstanceRunning;

	/**
	 * Loads every asset once. An exception anywhere stops the rest silently, leaving later fields
	 * null and highScores at zero. loadImage itself returns null for a missing file rather than
	 * throwing.
	 */
	private void loadImages() {
		try {
			int i;
			int j;

			fontStrip = loadImage("fontstrip.png");
			scoreFont = loadImage("fontstrip_image.png");

			// Allocated at the 5x5 size so any gridSize up to 5 fits without reallocating.
			tiles = new Image[5 * 5];
			walls = new Image[8];

			introImage = loadImage("mano.jpg");
			pauseButton = loadImage("pause.png");
			splashImage = loadImage("splash.jpg");
			uiBackground = loadImage("uibg.jpg");
			listButton = loadImage("buttonde.png");
			selectedButton = loadImage("buttonse.png");
			puzzleButton = loadImage("puzzle.png");
			helpButton = loadImage("help.png");
			aboutButton = loadImage("aboutus_de.png");
			scoreButton = loadImage("score.png");
			exitButton = loadImage("exit.png");
			icon3x3 = loadImage("3x3icon.png");
			icon4x4 = loadImage("4x4icon.png");
			icon5x5 = loadImage("5x5icon.png");
			easyButton = loadImage("easy.png");
			mediumButton = loadImage("medium.png");
			hardButton = loadImage("hard.png");
			backButton = loadImage("back.png");
			backIcon = loadImage("backicon.png");
			scoreBox = loadImage("scorebox.png");
			scoreButtonSe = loadImage("Score_Button_se.png");
			menuSmallButton = loadImage("menu_small.png");
			continueButton = loadImage("continue.png");
			resetButton = loadImage("reset.png");
			previewButton = loadImage("preview.png");
			menuButton = loadImage("menu.png");
			buttonDe = loadImage("buttonde.png");
			movesLabel = loadImage("moves.png");
			frame = loadImage("fram.png");

			aboutText = loadImage("abouttext.png");
			helpText = loadImage("helptext.png");

			soundOnImages = new Image[2];
			soundOnImages[0] = loadImage("sound_on.png");
			soundOnImages[1] = loadImage("sound_on.png");

			soundOffImages = new Image[2];
			soundOffImages[0] = loadImage("sound_off.png");
			soundOffImages[1] = loadImage("sound_off.png");

			// Nine by six frames named by row and column digit; for example, [2][3] loads
			// pank23.png.
			pankImages = new Image[9][6];
			for (i = 0; i < pankImages.length; i++) {
				for (j = 0; j < pankImages[i].length; j++) {
					pankImages[i][j] = loadImage("pank" + i
							+ j + ".png");
				}
			}
			snowImages = new Image[3];
			for (i = 0; i < 3; i++) {
				snowImages[i] = loadImage("snow" + i + ".png");
			}
			sprites = new Sparkle[5 * 12];
			for (i = 0; i < sprites.length; i++) {
				sprites[i] = new Sparkle();
			}
			snowflakes = new Particle[200];
			for (i = 0; i < snowflakes.length; i++) {
				snowflakes[i] = new Particle();
			}
			// When the store has no records, a single "1" record is added before the scores are
			// read back.
			recordStore = new SettingsStore();

			//for Score
			if (recordStore.getRecordCount() == 0) {
				recordStore.addRecord("1");
				recordStore.closeStore();
			}
			// Shuffles at the starting gridSize of 2, so the board already holds an arrangement
			// before the player picks a size.
			shuffleBoard();
			for (i = 0; i < highScores.length; i++) {
				highScores[i] = recordStore.readScore(i);
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Scrambles the board by making 100 random slides from the solved order, so the result can
	 * always be reached from solved and can be solved again. A slide whose neighbour lies off the
	 * grid is skipped, so fewer than 100 moves may take effect.
	 */
	final void shuffleBoard() {
		int i;
		int n;
		// The gap is the last tile index. For example, gridSize 3 gives 8, which starts in cell 8
		// after the identity fill.
		emptyTile = gridSize * gridSize - 1;
		// Fills all 25 cells, including those beyond gridSize², so cell i holds i.
		for (i = 0; i < board.length; i++) {
			board[i] = i;
		}
		for (i = 0; i < 10 * 10; i++) {
			// Linear search for the gap's cell; n stops at its index.
			for (n = 0; n < gridSize * gridSize && board[n] != emptyTile; n++) {
			}
			// Case 0 pulls the tile above into the gap, 1 the tile to the right, 2 the tile to the
			// left and 3 the tile below; the gap takes that tile's cell. With gridSize 3 and the
			// gap at 8, case 0 makes board[8] 5 and board[5] 8.
			switch (random.nextInt(4)) {
			case 0:
				if (n >= gridSize) {
					board[n] = board[n - gridSize];
					board[n - gridSize] = emptyTile;
				}
				break;
			case 1:
				// Blocks right-edge cells: with gridSize 3, n = 2, 5 and 8 give (n + 1) % 3 == 0.
				if ((n + 1) % gridSize != 0) {
					board[n] = board[n + 1];
					board[n + 1] = emptyTile;
				}
				break;
			case 2:
				// Blocks left-edge cells: with gridSize 3, n = 0, 3 and 6.
				if (n % gridSize != 0) {
					board[n] = board[n - 1];
					board[n - 1] = emptyTile;
				}
				break;
			case 3:
				// Blocks the bottom row: with gridSize 3, only n < 6 may pull from below.
				if (n < gridSize * gridSize - gridSize) {
					board[n] = board[n + gridSize];
					board[n + gridSize] = emptyTile;
				}
				break;
			}
		}
	}

	/**
	 * Keeps the whole picture in backgroundImage for the preview and cuts it into gridSize²
	 * row-major tiles. Integer division drops leftover pixels, and each tile is cropped 2 pixels
	 * short of its cell. For example, a 240x240 picture at gridSize 3 gives 80-pixel cells and
	 * 78x78 tiles taken from x = 0, 80 and 160.
	 */
	final void sliceTiles(String name) {
		int tw, th;
		int i, x, y;
		Image src;
		src = loadImage(name);
		backgroundImage = src;
		tw = src.getWidth() / gridSize;
		th = src.getHeight() / gridSize;
		i = 0;
		for (y = 0; y < gridSize; y++) {
			for (x = 0; x < gridSize; x++) {
				tiles[i] = Image.createImage(src, x * tw, y * th,
						tw - 2, th - 2, 0);
				i++;
				// The increment comes first, so ids 1 to gridSize² are written at the same
				// indexes, and entry 0 is not written here.
				tileIds[i] = i;
			}
		}
	}

	/**
	 * Loads and scales each wall only while its slot is null, so repeat calls do nothing once all
	 * eight are cached. The factor is (width / 3 - 2) / width, and likewise for height; a
	 * 300-pixel-wide picture gives 98/300, about 0.327, for a result near 98 pixels wide.
	 */
	final void loadWalls() {
		Image wall;
		int tw, th;
		for (int i = 0; i < walls.length; i++) {
			if (walls[i] == null) {
				wall = loadImage("wall" + i + ".jpg");
				tw = wall.getWidth() / 3;
				th = wall.getHeight() / 3;
				walls[i] = PuzzleCanvas.scaleImage(wall, (tw - 2.0f)
						/ wall.getWidth(), (th - 2.0f)
						/ wall.getHeight());
			}
		}
	}

	/**
	 * Dragging clears the highlight. On the main menu the release hit-tests again, so the action
	 * follows where the pointer is lifted.
	 */
	protected final void pointerDragged(int x, int y) {
		menuSelection = 0;
	}

	// states 14 and 15 show the ad fetching screen
	public final void pointerPressed(int x, int y) {
		if (GameState.state == 14
				|| GameState.state == 15) {
			pressedButton = 0;

			isInRect(x, y, screenWidth / 2 - 150, screenHeight / 2 - 25,
					300, 50);
			if (isInRect(x, y, 0, screenHeight
					- ((Image) null).getHeight(),
					((Image) null).getWidth(),
					((Image) null).getHeight())) {
				pressedButton = 1;
			}
			if (((Stopwatch) null).takeElapsed() > 10
					&& isInRect(x, y, screenWidth
						- ((Image) null).getWidth(),
						screenHeight
						- ((Image) null).getHeight(),
						((Image) null).getWidth(),
						((Image) null).getHeight())) {
				pressedButton = 2;
			}
		}
		// The main menu handles its own pointer input; every other state goes to
		// GameScreen.handleKey with event type 0.
		if (GameState.state == 6) {
			handleMainMenuInput(0, x, y);
			return;
		}
		screen.handleKey(0, x, y);
	}
	/**
	 * Mirrors pointerPressed with event type 2, which on the main menu triggers the selected item.
	 */
	public final void pointerReleased(int x, int y) {
		if (GameState.state == 14
				|| GameState.state == 15) {
			pressedButton = 0;

			isInRect(x, y, 0, screenHeight
					- ((Image) null).getHeight(),
					((Image) null).getWidth(),
					((Image) null).getHeight());
			if (((Stopwatch) null).takeElapsed() > 10) {
				((Image) null).getWidth();
				((Image) null).getHeight();
				((Image) null).getWidth();
				((Image) null).getHeight();
				if (GameState.state == 14) GameState.state = 0;
				if (GameState.state == 15) {
					vservMidlet = midlet;

					if (isEndInstanceRunning)
						return;

					// Setting the flag before the manager is built makes every later exit request
					// return early, so showAtEnd is started at most once while the program runs.
					isEndInstanceRunning = true;
					configHashTable = new Hashtable();
					configHashTable.put("staticAdOnlyOnFailure", "false");
					configHashTable.put("zoneId", "YOUR_ZONE_ID");
					configHashTable.put("viewMandatory", "true");
					configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
					configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
					configHashTable.put("staticAdPosition", "0");
					configHashTable.put("staticAdTemplate", "staticAd_end.txt");
					configHashTable.put("showAds", "true");
					new VservManager(vservMidlet, configHashTable).showAtEnd();
					return;
				}
			}
		}
		if (GameState.state == 6) {
			handleMainMenuInput(2, x, y);
			return;
		}
		screen.handleKey(2, x, y);
	}

	/**
	 * Logic executed when key is released.
	 * 
	 * @param keyCode
	 *            Code of the key that was released.
	 */
	protected final void keyReleased(int keyCode) {
		// Dispatches by state. keyPressed is empty, so every key action fires on release.
		int gameAction = getGameAction(keyCode);
		switch (GameState.state) {
		case 1:
			screen.handleSplashInput(4, gameAction, keyCode);
			return;
		case 2:
		case 3:
		case 5:
		case 11:
			screen.handleOptionsInput(4, gameAction, keyCode);
			return;
		case 4:
			screen.handlePauseInput(4, gameAction, keyCode);
			return;
		case 6:
			handleMainMenuInput(4, gameAction, keyCode);
			return;
		case 8:
			// GameScreen sees the key first. Only then does code -7 open the pause menu (state 4)
			// with its first item highlighted, and -6 toggle sound, which paint applies on its
			// next frame.
			screen.handlePuzzleInput(4, gameAction, keyCode);
			if (keyCode == -7) {
				GameState.state = 4;
				menuSelection = 1;
			}
			if (keyCode == -6) {
				GameState.soundEnabled = !GameState.soundEnabled;
				return;
			}
			break;
		case 9:
			return;
		case 10:
			screen.handleGridSelectInput(4, gameAction, keyCode);
			return;
		case 12:
			screen.handleWallSelectInput(4, gameAction, keyCode);
			// After the wall-selection handler runs, key code -7 returns to grid-size selection
			// (state 10).
			if (keyCode == -7) {
				GameState.state = 10;
				return;
			}
			break;
		case 13:
			screen.handlePreviewInput(4, gameAction, keyCode);
			return;
		case 14:
			getGameAction(keyCode);
			if ((((Stopwatch) null).takeElapsed() > 10) && keyCode == -7)
				GameState.state = 0;
			return;
		case 15:
			getGameAction(keyCode);
			if ((((Stopwatch) null).takeElapsed() > 10) && keyCode == -7) {
				vservMidlet = midlet;

				if (isEndInstanceRunning)
					return;

				isEndInstanceRunning = true;
				configHashTable = new Hashtable();
				configHashTable.put("staticAdOnlyOnFailure", "false");
				configHashTable.put("zoneId", "YOUR_ZONE_ID");
				configHashTable.put("viewMandatory", "true");
				configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
				configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
				configHashTable.put("staticAdPosition", "0");
				configHashTable.put("staticAdTemplate", "staticAd_end.txt");
				configHashTable.put("showAds", "true");
				new VservManager(vservMidlet, configHashTable).showAtEnd();
				return;
			}
			break;
		}
	}

	protected final void keyPressed(int keyCode) {
	}

	/**
	 * Besides drawing, this advances the timed states, switches states and saves scores, so it
	 * relies on the steady repaints from run.
	 */
	public final void paint(Graphics g) {
		if (GameState.state == 14
				|| GameState.state == 15) {
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, screenWidth, screenHeight);

			if (GameState.state == 14
					|| GameState.state == 15) {
				g.setColor(255, 255, 255);
				// Each paint shows the next of three dot counts, wrapping after the third.
				switch (fetchingFrame) {
				case 0:
					g.drawString("Fetching..", screenWidth / 2 - 25, screenHeight / 2 - 25, 0);
					break;
				case 1:
					g.drawString("Fetching...", screenWidth / 2 - 25, screenHeight / 2 - 25, 0);
					break;
				case 2:
					g.drawString("Fetching.....", screenWidth / 2 - 25, screenHeight / 2 - 25, 0);
					break;
				}
				fetchingFrame++;
				if (fetchingFrame > 2)
					fetchingFrame = 0;
			}

			if (GameState.state == 14 && ((Stopwatch) null).takeElapsed() > 10)
				g.drawImage(null, screenWidth - ((Image) null).getWidth(),
						screenHeight - ((Image) null).getHeight(), 0);
			if (GameState.state == 15 && ((Stopwatch) null).takeElapsed() > 10)
				g.drawImage(null, screenWidth - ((Image) null).getWidth(),
						screenHeight - ((Image) null).getHeight(), 0);

		} else {
			// The intro uses a white background; every other state uses black.
			if (GameState.state == 0) {
				g.setColor(0xffffff);
			} else {
				g.setColor(0x000000);
			}
			g.fillRect(0, 0, getWidth(), getHeight());
			// If GameScreen failed to build, only the cleared background is drawn.
			if (screen != null) {
				PuzzleCanvas owner = screen.game;
				// music only plays while the puzzle is on screen
				if (GameState.state == 8) {
					// Checked on every frame, so turning sound on or off takes effect on the next
					// repaint.
					if (GameState.soundEnabled) {
						startMusic();
					} else {
						stopMusic();
					}
				} else {
					stopMusic();
				}
				switch (GameState.state) {
				case 0:
					// phase counts paints. Above 50, about 51 frames or roughly 2.5 seconds at the
					// 50 ms loop, the intro gives way to the splash, and phase is reset for it.
					screen.phase++;
					g.drawImage(owner.introImage, screen.toScreenX(0.0f), screen.toScreenY(0.0f), 3);
					if (screen.phase > 50) {
						GameState.state = 1;
						screen.phase = 0;
						return;
					}
					break;
				case 1:
					screen.phase++;
					g.drawImage(owner.splashImage, screen.toScreenX(0.0f), screen.toScreenY(0.0f), 3);
					// The splash then passes to the main menu (state 6) the same way.
					if (screen.phase > 50) {
						GameState.state = 6;
						screen.phase = 0;
						return;
					}
					break;
				case 2: {
					// Centres the number by its width. For example, score 123 with a 200-pixel
					// strip gives 20-pixel digits and a halfWidth of 30, which is subtracted from
					// the x position.
					String movesText = owner.score + "";
					int halfWidth = movesText.length() * (owner.fontStrip.getWidth() / 10) / 2;
					if (owner.backgroundImage != null) {
						g.drawImage(owner.uiBackground, screen.toScreenX(0.0f), screen.toScreenY(0.0f), 3);
					}
					g.drawImage(owner.movesLabel, screen.toScreenX(0.0f), screen.toScreenY(-0.02f), 3);
					screen.drawNumber(g, owner.score, screen.toScreenX(-0.4f) - halfWidth, screen.toScreenY(-0.2f));
					g.drawImage(owner.menuSmallButton, screen.toScreenX(0.6f), screen.toScreenY(-0.8f), 3);
					// The puzzle zeroes winTimer on every frame, so the first win frame sees 1 and
					// bursts at once; after that a burst comes every 20 frames.
					screen.winTimer++;
					if (screen.winTimer % 20 == 0 || screen.winTimer == 1) {
						screen.sparkleX = GameState.random.nextFloat();
						screen.sparkleY = GameState.random.nextFloat();
						// Two bursts at x and two at -x mirror the effect. The colour for the next
						// round, 0 to 6, is picked afterwards.
						screen.spawnParticles(screen.sparkleX, screen.sparkleY, screen.sparkleColor);
						screen.spawnParticles(screen.sparkleX, screen.sparkleY, screen.sparkleColor);
						screen.spawnParticles(-screen.sparkleX, screen.sparkleY, screen.sparkleColor);
						screen.spawnParticles(-screen.sparkleX, screen.sparkleY, screen.sparkleColor);
						screen.sparkleColor = GameState.random.nextInt(7);
					}
					screen.drawParticles(g);
					return;
				}
				case 3:
					screen.drawScoreScreen(g);
					screen.drawParticles(g);
					break;
				case 4:
					screen.drawPauseMenu(g);
					screen.drawParticles(g);
					return;
				case 5:
					g.drawImage(owner.uiBackground, screen.toScreenX(0.0f), screen.toScreenY(0.0f), 3);
					g.drawImage(owner.helpText, screen.toScreenX(0.0f), screen.toScreenY(0.0f), 3);
					g.drawImage(owner.backButton, screen.toScreenX(0.6f), screen.toScreenY(-0.85f), 3);
					if (owner.menuSelection == 1) {
						screen.drawScaledImage(g, owner.backButton, 1.2f, 0.6f, -0.85f);
					}
					screen.drawParticles(g);
					return;
				case 6:
					g.drawImage(owner.uiBackground, screen.toScreenX(0.0f), screen.toScreenY(0.0f), 3);
					g.drawImage(owner.exitButton, screen.toScreenX(0.6f), screen.toScreenY(-0.85f), 3);
					for (int n = 0; n < 4; n++) {
						// The menu rows sit at 0.53 - n*0.39, giving 0.53, 0.14, -0.25 and -0.64.
						// The highlight positions and handleMainMenuInput hit tests must use the same
						// values.
						g.drawImage(owner.listButton, screen.toScreenX(0.0f), screen.toScreenY(0.53f - n * 0.39f), 3);
						switch (n) {
						case 0:
							if (owner.menuSelection == 1) {
								g.drawImage(owner.selectedButton, screen.toScreenX(0.0f), screen.toScreenY(0.53f), 3);
							}
							g.drawImage(owner.puzzleButton, screen.toScreenX(0.0f), screen.toScreenY(0.53f), 3);
							break;
						case 1:
							if (owner.menuSelection == 2) {
								g.drawImage(owner.selectedButton, screen.toScreenX(0.0f), screen.toScreenY(0.13999999f), 3);
							}
							g.drawImage(owner.helpButton, screen.toScreenX(0.0f), screen.toScreenY(0.13999999f), 3);
							break;
						case 2:
							if (owner.menuSelection == 3) {
								g.drawImage(owner.selectedButton, screen.toScreenX(0.0f), screen.toScreenY(-0.25f), 3);
							}
							g.drawImage(owner.aboutButton, screen.toScreenX(0.0f), screen.toScreenY(-0.25f), 3);
							break;
						default:
							if (owner.menuSelection == 4) {
								g.drawImage(owner.selectedButton, screen.toScreenX(0.0f), screen.toScreenY(-0.64f), 3);
							}
							g.drawImage(owner.scoreButton, screen.toScreenX(0.0f), screen.toScreenY(-0.64f), 3);
							break;
						}
					}
					screen.drawParticles(g);
					return;
				case 8: {
					// Keeps the win screen's timer at zero while playing.
					screen.winTimer = 0;
					int index = 0;
					// Becomes true only if some drawn tile sits outside its own cell. The gap is
					// skipped, so a board with every other tile home counts as solved.
					boolean unsolved = false;
					for (int row = 0; row < owner.gridSize; row++) {
						for (int col = 0; col < owner.gridSize; col++) {
							// A cell holding the gap or a tile without an image is neither drawn
							// nor checked.
							if (owner.board[index] != owner.emptyTile && owner.tiles[owner.board[index]] != null) {
								// Every cell uses tiles[0]'s size. With 100-pixel tiles and
								// canvasWidth 320, column 0 sits at -1 + 0.3125 = -0.6875, and
								// each column adds 100/160 + 0.02 = 0.645, so column 1 is at
								// -0.0425; rows step the other way with 0.015 spacing.
								g.drawImage(owner.tiles[owner.board[index]],
										screen.toScreenX(-1.0f + owner.tiles[0].getWidth() / owner.canvasWidth
												+ (owner.tiles[0].getWidth() / (0.5f * owner.canvasWidth) + 0.02f) * col),
										screen.toScreenY(1.0f - owner.tiles[0].getHeight() / owner.canvasHeight
												- (owner.tiles[0].getHeight() / (0.5f * owner.canvasHeight) + 0.015f) * row), 3);
								if (owner.board[index] != index) {
									unsolved = true;
								}
								// The label uses the tile's x, while its y formula starts from 0.9
								// instead of 1.0.
								int number = owner.tileIds[owner.board[index]];
								int numberX = screen.toScreenX(-1.0f + owner.tiles[0].getWidth() / owner.canvasWidth
										+ (owner.tiles[0].getWidth() / (0.5f * owner.canvasWidth) + 0.02f) * col);
								int numberY = screen.toScreenY(0.9f - owner.tiles[0].getHeight() / owner.canvasHeight
										- (owner.tiles[0].getHeight() / (0.5f * owner.canvasHeight) + 0.015f) * row);
								String text = "" + number;
								// Each digit takes column ch - '0' of the ten-column strip. For
								// 12, '1' comes from x = strip width / 10, and '2' is drawn one
								// glyph width to the right.
								for (int k = 0; k < text.length(); k++) {
									char ch = text.charAt(k);
									g.drawRegion(owner.scoreFont,
											(ch - '0') * owner.scoreFont.getWidth() / 10, 0,
											owner.scoreFont.getWidth() / 10, owner.scoreFont.getHeight(), 0,
											numberX + k * owner.scoreFont.getWidth() / 10, numberY, 3);
								}
							}
							index++;
						}
					}
					// Once the state becomes 2, this case is not reached again until play resumes,
					// so the score is saved once per solve.
					if (!unsolved) {
						GameState.state = 2;
						// keep the lowest move count per grid size
						if (owner.gridSize == 3) {
							// A stored 0 means empty, so the first solve always saves; after that,
							// only a strictly lower score replaces it.
							if (owner.highScores[0] > owner.score || owner.highScores[0] == 0) {
								owner.highScores[0] = owner.score;
								owner.recordStore.saveScore(owner.score, 0);
							}
						}
						if (owner.gridSize == 4) {
							if (owner.highScores[1] > owner.score || owner.highScores[1] == 0) {
								owner.highScores[1] = owner.score;
								owner.recordStore.saveScore(owner.score, 1);
							}
						}
						if (owner.gridSize == 5) {
							if (owner.highScores[2] > owner.score || owner.highScores[2] == 0) {
								owner.highScores[2] = owner.score;
								owner.recordStore.saveScore(owner.score, 2);
							}
						}
					}
					g.drawImage(owner.pauseButton, screen.toScreenX(0.85f), screen.toScreenY(-0.85f), 3);
					if (GameState.soundEnabled) {
						g.drawImage(owner.soundOnImages[0], screen.toScreenX(-0.85f), screen.toScreenY(-0.9f), 3);
						if (owner.menuSelection == 100) {
							screen.drawScaledImage(g, owner.soundOnImages[0], 1.2f, -0.85f, -0.9f);
						}
					} else {
						g.drawImage(owner.soundOffImages[0], screen.toScreenX(-0.85f), screen.toScreenY(-0.9f), 3);
						if (owner.menuSelection == 100) {
							screen.drawScaledImage(g, owner.soundOffImages[0], 1.2f, -0.85f, -0.9f);
						}
					}
					if (owner.menuSelection == 10) {
						screen.drawScaledImage(g, owner.pauseButton, 1.2f, 0.85f, -0.85f);
					}
					screen.drawNumber(g, owner.score, screen.toScreenX(-0.9f), screen.toScreenY(0.9f));
					return;
				}
				case 9:
					// Shows only the black background for about 51 frames, then enters the puzzle;
					// phase keeps its value here.
					screen.phase++;
					if (screen.phase > 50) {
						GameState.state = 8;
						return;
					}
					break;
				case 10:
					g.drawImage(owner.uiBackground, screen.toScreenX(0.0f), screen.toScreenY(0.0f), 3);
					// The rows reuse the main-menu positions 0.53, 0.14 and -0.25 for 3x3, 4x4 and
					// 5x5, highlighted by selections 1 to 3.
					for (int n = 0; n < 3; n++) {
						g.drawImage(owner.scoreBox, screen.toScreenX(0.0f), screen.toScreenY(0.53f - n * 0.39f), 3);
						switch (n) {
						case 0:
							if (owner.menuSelection == 1) {
								g.drawImage(owner.scoreButtonSe, screen.toScreenX(0.0f), screen.toScreenY(0.53f), 3);
							}
							g.drawImage(owner.icon3x3, screen.toScreenX(-0.32f), screen.toScreenY(0.53f), 3);
							g.drawImage(owner.easyButton, screen.toScreenX(0.2f), screen.toScreenY(0.53f), 3);
							break;
						case 1:
							if (owner.menuSelection == 2) {
								g.drawImage(owner.scoreButtonSe, screen.toScreenX(0.0f), screen.toScreenY(0.13999999f), 3);
							}
							g.drawImage(owner.icon4x4, screen.toScreenX(-0.32f), screen.toScreenY(0.13999999f), 3);
							g.drawImage(owner.mediumButton, screen.toScreenX(0.16f), screen.toScreenY(0.13999999f), 3);
							break;
						default:
							if (owner.menuSelection == 3) {
								g.drawImage(owner.scoreButtonSe, screen.toScreenX(0.0f), screen.toScreenY(-0.25f), 3);
							}
							g.drawImage(owner.icon5x5, screen.toScreenX(-0.32f), screen.toScreenY(-0.25f), 3);
							g.drawImage(owner.hardButton, screen.toScreenX(0.2f), screen.toScreenY(-0.25f), 3);
							break;
						}
					}
					g.drawImage(owner.backButton, screen.toScreenX(0.6f), screen.toScreenY(-0.8f), 3);
					if (owner.menuSelection == 5) {
						screen.drawScaledImage(g, owner.backButton, 1.2f, 0.6f, -0.8f);
					}
					screen.drawParticles(g);
					return;
				case 11:
					g.drawImage(owner.uiBackground, screen.toScreenX(0.0f), screen.toScreenY(0.0f), 3);
					g.drawImage(owner.aboutText, screen.toScreenX(0.0f), screen.toScreenY(0.0f), 3);
					g.drawImage(owner.backButton, screen.toScreenX(0.6f), screen.toScreenY(-0.85f), 3);
					if (owner.menuSelection == 1) {
						screen.drawScaledImage(g, owner.backButton, 1.2f, 0.6f, -0.85f);
					}
					screen.drawParticles(g);
					return;
				case 12: {
					// The frame around the selected wall is drawn only when phase is even, so it
					// blinks on alternate repaints.
					screen.phase++;
					int index = 0;
					// Lays out eight walls as two rows of three and a last row of two, with index
					// running 0 to 7 row by row. Positions use the puzzle-tile formula with
					// walls[0]'s size.
					for (int row = 0; row < 3; row++) {
						if (row < 2) {
							for (int col = 0; col < 3; col++) {
								if (owner.walls[index] != null) {
									g.drawImage(owner.walls[index],
											screen.toScreenX(-1.0f + owner.walls[0].getWidth() / owner.canvasWidth
													+ (owner.walls[0].getWidth() / (0.5f * owner.canvasWidth) + 0.02f) * col),
											screen.toScreenY(1.0f - owner.walls[0].getHeight() / owner.canvasHeight
													- (owner.walls[0].getHeight() / (0.5f * owner.canvasHeight) + 0.015f) * row),
											3);
									// blinking frame around the selected wall
									if (index == owner.menuSelection && screen.phase % 2 == 0) {
										g.drawImage(owner.frame,
												screen.toScreenX(-1.0f + owner.walls[0].getWidth() / owner.canvasWidth
														+ (owner.walls[0].getWidth() / (0.5f * owner.canvasWidth) + 0.02f) * col),
												screen.toScreenY(1.0f - owner.walls[0].getHeight() / owner.canvasHeight
														- (owner.walls[0].getHeight() / (0.5f * owner.canvasHeight) + 0.015f) * row),
												3);
									}
								}
								index++;
							}
						}
						if (row >= 2) {
							for (int col = 0; col < 2; col++) {
								if (owner.walls[index] != null) {
									g.drawImage(owner.walls[index],
											screen.toScreenX(-1.0f + owner.walls[0].getWidth() / owner.canvasWidth
													+ (owner.walls[0].getWidth() / (0.5f * owner.canvasWidth) + 0.02f) * col),
											screen.toScreenY(1.0f - owner.walls[0].getHeight() / owner.canvasHeight
													- (owner.walls[0].getHeight() / (0.5f * owner.canvasHeight) + 0.015f) * row),
											3);
									if (index == owner.menuSelection && screen.phase % 2 == 0) {
										g.drawImage(owner.frame,
												screen.toScreenX(-1.0f + owner.walls[0].getWidth() / owner.canvasWidth
														+ (owner.walls[0].getWidth() / (0.5f * owner.canvasWidth) + 0.02f) * col),
												screen.toScreenY(1.0f - owner.walls[0].getHeight() / owner.canvasHeight
														- (owner.walls[0].getHeight() / (0.5f * owner.canvasHeight) + 0.015f) * row),
												3);
									}
								}
								index++;
							}
						}
					}
					g.drawImage(owner.backIcon, screen.toScreenX(0.8f), screen.toScreenY(-0.85f), 3);
					if (owner.menuSelection == 10) {
						screen.drawScaledImage(g, owner.backIcon, 1.2f, 0.8f, -0.85f);
					}
					return;
				}
				case 13:
					// Shows the whole picture that sliceTiles kept.
					g.drawImage(owner.backgroundImage, screen.toScreenX(0.0f), screen.toScreenY(0.0f), 3);
					g.drawImage(owner.backButton, screen.toScreenX(0.6f), screen.toScreenY(-0.85f), 3);
					if (owner.menuSelection == 1) {
						screen.drawScaledImage(g, owner.backButton, 1.2f, 0.6f, -0.85f);
					}
					return;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Sleeping 50 ms between repaint requests caps the frame counters at about 20 steps a second.
	 * An interrupt only cuts one sleep short, and the loop never ends.
	 */
	public final void run() {
		while (true) {
			try {
				Thread.sleep(50);
				repaint();
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * The leading "/" resolves names from the root of the application's resources. A failure is
	 * printed and null is returned, so callers receive null images.
	 */
	private static Image loadImage(String name) {
		try {
			return Image.createImage("/" + name);
		} catch (Exception e) {
			System.out.println("image not load   " + e);
			return null;
		}
	}

	// nearest-neighbour scaling with integer error accumulation
	public static Image scaleImage(Image src, double xFactor, double yFactor) {
		int w = src.getWidth();
		int h = src.getHeight();
		// Target sizes truncate. A factor that yields less than one pixel makes dw or dh 0, and
		// the divisions below then throw ArithmeticException.
		int dw = (int) (xFactor * w);
		int dh = (int) (yFactor * h);

		int[] inPixels = new int[w * h];
		src.getRGB(inPixels, 0, w, 0, 0, w, h);
		int[] outPixels = new int[dw * dh];

		// Within a row the offset advances deltaX per pixel, plus one each time error2 reaches D,
		// for exactly w in total, which lands on the next source row. This increment then skips h
		// / dh - 1 more rows, and the vertical error adds one more row each time it reaches N.
		int xIncrement = ((h / dh) * w) - w;
		int numerator = h % dh;
		int N = dh;

		int deltaX = w / dw; // Quotient
		int M = w % dw; // Remainder
		int D = dw;

		int sourceOffset = 0;
		int destinationOffset = 0;

		int error = 0;
		for (int i = 0; i < N; i++) {
			int error2 = 0;
			for (int j = 0; j < D; j++) {
				// Example with w = 10 and dw = 4: deltaX is 2 and M is 2, so columns 0, 2, 5 and 7
				// are sampled, and the offset ends at 10, the start of the next row.
				outPixels[destinationOffset++] = inPixels[sourceOffset];
				sourceOffset += deltaX;
				error2 += M;
				if (error2 >= D) {

					error2 -= D;
					sourceOffset += 1;
				}
			}

			sourceOffset += xIncrement;
			error += numerator;
			if (error >= N) {
				error -= N;
				sourceOffset += w;
			}
		}
		// true keeps the alpha channel read by getRGB.
		return Image.createRGBImage(outPixels, dw, dh, true);
	}

	/*
	 * eventType: 0 = pointer pressed, 2 = pointer released, 4 = key released.
	 * For pointer events keyOrX/codeOrY are the x/y coordinates, for key
	 * events they are the game action and the key code.
	 */
	private boolean handleMainMenuInput(int eventType, int keyOrX, int codeOrY) {
		// A press starts from no selection, so a press off every button leaves 0, and the release
		// then triggers nothing unless it lands on a button.
		if (eventType != 4) {
			if (eventType == 0)
				menuSelection = 0;

			for (int n = 0; n < 4; n++) {
				if (GameScreen.hitTest(screen.toScreenX(0.0f), screen
						.toScreenY(0.53f - n * 0.39f), listButton.getWidth() / 2,
						listButton.getHeight() / 3, keyOrX, codeOrY, 4.0f)) {
					menuSelection = n + 1;
				}
			}

			// The exit button is tested at its own position using buttonDe's size, and it becomes
			// selection 5.
			if (GameScreen.hitTest(screen.toScreenX(0.88f), screen
					.toScreenY(-0.9f), buttonDe.getWidth() / 2,
					buttonDe.getHeight() / 2, keyOrX, codeOrY, 4.0f)) {
				menuSelection = 5;
			}
		}

		if (eventType == 4) {
			// Key navigation wraps within 1 to 4; only a pointer reaches 5. From 5, DOWN goes to 1
			// and UP goes to 4.
			if (keyOrX == Canvas.DOWN || keyOrX == Canvas.KEY_NUM8) {
				if (menuSelection < 4) {
					menuSelection++;
				} else {
					menuSelection = 1;
				}
			}
			if (keyOrX == Canvas.UP || keyOrX == Canvas.KEY_NUM2) {
				if (menuSelection > 1) {
					menuSelection--;
				} else {
					menuSelection = 4;
				}
			}
			// Key code -7 on the main menu starts the end sequence directly, without a selection.
			if (codeOrY == -7) {
				screen.phase = 0;
				vservMidlet = midlet;

				if (isEndInstanceRunning)
					return false;

				isEndInstanceRunning = true;
				configHashTable = new Hashtable();
				configHashTable.put("staticAdOnlyOnFailure", "false");
				configHashTable.put("zoneId", "YOUR_ZONE_ID");
				configHashTable.put("viewMandatory", "true");
				configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
				// Use '|' as delimiter
				configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
				configHashTable.put("staticAdPosition", "0");
				configHashTable.put("staticAdTemplate", "staticAd_end.txt");
				configHashTable.put("showAds", "true");
				new VservManager(vservMidlet, configHashTable).showAtEnd();
			}

		}
		// A pointer release always acts on the current selection; for keys, only FIRE or 5 does.
		if (eventType == 2
				|| (eventType == 4 && (keyOrX == Canvas.FIRE
						|| keyOrX == Canvas.KEY_NUM5))) {

			switch (menuSelection) {
			case 1:
				GameState.state = 10;
				// After a key choice the next screen opens with its first item highlighted; after
				// a pointer choice the selection carries over.
				if (eventType == 4) menuSelection = 1;
				break;
			case 2:
				GameState.state = 5;
				if (eventType == 4) menuSelection = 1;
				break;
			case 3:
				GameState.state = 11;
				if (eventType == 4) menuSelection = 1;
				break;
			case 4:
				GameState.state = 3;
				if (eventType == 4) menuSelection = 1;
				break;
			case 5:
				screen.phase = 0;
				vservMidlet = midlet;

				if (isEndInstanceRunning)
					return false;

				isEndInstanceRunning = true;
				configHashTable = new Hashtable();
				configHashTable.put("staticAdOnlyOnFailure", "false");
				configHashTable.put("zoneId", "YOUR_ZONE_ID");
				configHashTable.put("viewMandatory", "true");
				configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
				// Use '|' as delimiter
				configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
				configHashTable.put("staticAdPosition", "0");
				configHashTable.put("staticAdTemplate", "staticAd_end.txt");
				configHashTable.put("showAds", "true");
				new VservManager(vservMidlet, configHashTable).showAtEnd();
				break;
			}
		}
		// Returns false only when an end sequence was already running.
		return true;
	}
	/**
	 * Edges are exclusive: with rx = 10 and rw = 20, only x values from 11 to 29 are inside.
	 */
	private static boolean isInRect(int px, int py, int rx, int ry, int rw,
			int rh) {
		if (px > rx && px < rx + rw) {
			if (py > ry && py < ry + rh) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}

	}
	/**
	 * Loops without end (-1) and only when sound is on; any exception, including one from a null
	 * player, is ignored.
	 */
	public static void startMusic()
	{
		try
		{
			if (GameState.soundEnabled)
			{
				midiPlayer.setLoopCount(-1);
				midiPlayer.start();
			}
		} catch (Exception ex1) {}
	}

	/**
	 * Called on every frame outside the puzzle, and exceptions are ignored, so stopping an idle or
	 * missing player is harmless.
	 */
	public static void stopMusic()
	{
		try
		{
			midiPlayer.stop();
		} catch (Exception ex1) {}
	}
}
