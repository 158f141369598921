/*
 * Draws the puzzle game's menus, score table and particle effects, and routes each event passed to
 * handleKey to a handler chosen by the global screen state. All drawing works in normalized
 * coordinates, with x and y from -1 to 1 and y pointing up. toScreenX and toScreenY turn these
 * into pixel positions, and images are centred on them with anchor 3. Input arrives as eventType 0
 * (pointer press), 2 (pointer release) or 4 (key). A press usually only sets the shared
 * menuSelection, and a later release or FIRE key acts on it by changing GameState.state, the board
 * or the score. All mutable game data, from particles to the board and images, lives in the owning
 * PuzzleCanvas, and these methods read and write its fields directly.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen {

    /**
     * Owning canvas; every method here reads and mutates its fields, so this object keeps little
     * state of its own.
     */
    PuzzleCanvas game;

    int phase = 0;

    // Rotation angle applied to particles
    int angle;
    int winTimer = 0;

    // where and in which colour the win screen's next sparkle burst starts
    float sparkleX;
    float sparkleY;
    int sparkleColor;

    float gravity = 0.003f;
    float windDrag = 0.003f;

    GameScreen(PuzzleCanvas parent) {
        // Store the owning PuzzleCanvas instance
        this.game = parent;
    }

    /**
     * Reuses off-screen particles, launching them from the given point.
     */
    final void spawnParticles(float x, float y, int kind) {
        int index;
        float direction;
        int count = 0;
        float side = 0.001f;
        // Walks the shared particle pool and stops at its end or once pankImages[0].length
        // particles have been launched, so a burst is at most one image row in size.
        for (index = 0; index < this.game.snowflakes.length && count < this.game.pankImages[0].length; ++index) {
            // Only particles outside ±1.1 on either axis count as free; visible ones are skipped,
            // so a burst never takes a particle in flight.
            if (!(this.game.snowflakes[index].x < -1.1) &&
                !(this.game.snowflakes[index].x > 1.1) &&
                !(this.game.snowflakes[index].y < -1.1) &&
                !(this.game.snowflakes[index].y > 1.1)) continue;

            ++count;

            // side flips sign before each use, starting from 0.001. The first particle gets -0.001
            // times 0 to 14 and the next +0.001 times 0 to 14, so particles alternate left and
            // right with speeds up to 0.014.
            direction = GameState.random.nextInt(15) * (side = -side);

            // Upward speed: nextInt(20) + 10 gives 10 to 29, so velocity lies between 0.010 and
            // 0.029 per frame, with positive y pointing up.
            float velocity = (float) (0.001 * (GameState.random.nextInt(20) + 10.0f));

            // count was already incremented, so the first particle of a burst gets kind * length +
            // 1 and the last gets kind * length + length. drawParticles splits this number by 6
            // into an image row and column.
            int particleIndex = kind * this.game.pankImages[0].length + count;

            this.game.snowflakes[index].x = x;
            this.game.snowflakes[index].y = y;
            this.game.snowflakes[index].velocityY = velocity;
            this.game.snowflakes[index].velocityX = direction;
            this.game.snowflakes[index].index = particleIndex;
            // A full lifetime is the budget drawParticles wears down before parking the particle
            // off-screen.
            this.game.snowflakes[index].lifetime = 1.0f;
        }
    }

    /**
     * Draws each on-screen particle rotated by the current angle,
     * then advances its motion.
     */
    final void drawParticles(Graphics graphics) {
        int index = 0;
        while (index < this.game.snowflakes.length) {
            // Only particles within ±1.2 on both axes are drawn and moved; particles parked at
            // -100 are skipped.
            if (this.game.snowflakes[index].x > -1.2 &&
                this.game.snowflakes[index].x < 1.2 &&
                this.game.snowflakes[index].y > -1.2 &&
                this.game.snowflakes[index].y < 1.2) {
                // keep the image index non-negative
                this.game.snowflakes[index].index = Math.abs(this.game.snowflakes[index].index);
                // The row is index / 6 and the column index % 6, so the image table is read six
                // entries per row; index 8 picks row 1, column 2.
                Image image = this.game.pankImages[this.game.snowflakes[index].index / 6][this.game.snowflakes[index].index % 6];
                // Parsed as (angle % 360) * 10, so the result can reach 3590; angle 40 gives 400
                // degrees, which sin and cos treat the same as 40.
                int rotateAngle = this.angle % 360 * 10;
                float x = this.game.snowflakes[index].x;
                float y = this.game.snowflakes[index].y;
                int mw = image.getWidth();
                int mh = image.getHeight();
                // A rotated copy is built from the pixel array on every frame for each visible
                // particle.
                int[] array = new int[mw * mh];
                image.getRGB(array, 0, mw, 0, 0, mw, mh);
                int[] array2 = new int[mw * mh];
                float sin = (float) Math.sin(rotateAngle * Math.PI / 180.0);
                float cos = (float) Math.cos(rotateAngle * Math.PI / 180.0);
                // Fixed point with 8 fraction bits: sin and cos are scaled by 256 here, and the
                // products are shifted back by 8 below. At 90 degrees sin2 is 256 and cos2 is 0.
                int sin2 = (int) (256.0f * sin);
                int cos2 = (int) (256.0f * cos);
                // rotate around the image centre, clamping source pixels to the edges
                int dy = -(mh >> 1);
                // Maps each destination pixel back to a source pixel (inverse rotation), so the
                // result has no holes; dx and dy are offsets from the image centre.
                for (int i = 0; i < mh; ++i) {
                    int dx = -(mw >> 1);
                    for (int j = 0; j < mw; ++j) {
                        // Addition binds tighter than >>, so the whole sum is shifted. With sin2
                        // 256, cos2 0, dx 5 and dy 0, this gives rotatedX 0 and rotatedY -5.
                        int rotatedX = dx * cos2 + dy * sin2 >> 8;
                        int rotatedY = -dx * sin2 + dy * cos2 >> 8;
                        int srcX = rotatedX + (mw >> 1);
                        int srcY = rotatedY + (mh >> 1);
                        // Source points that fall outside the image are clamped to the nearest
                        // edge pixel, so rotated corners repeat border colours instead of becoming
                        // empty.
                        if (srcX < 0) {
                            srcX = 0;
                        }
                        if (srcY < 0) {
                            srcY = 0;
                        }
                        if (srcX > mw - 1) {
                            srcX = mw - 1;
                        }
                        if (srcY > mh - 1) {
                            srcY = mh - 1;
                        }
                        array2[j + i * mw] = array[srcX + srcY * mw];
                        ++dx;
                    }
                    ++dy;
                }
                // true keeps the alpha channel copied by getRGB, so transparent areas stay
                // transparent.
                Image rotatedImage = Image.createRGBImage(array2, mw, mh, true);
                // Anchor 3 is HCENTER | VCENTER, so the particle is centred on its position.
                graphics.drawImage(rotatedImage, toScreenX(x), toScreenY(y), 3);
                // Motion is applied after drawing, so a new particle is first shown at its spawn
                // point.
                Particle particle = this.game.snowflakes[index];
                // update particle physics
                particle.x += particle.velocityX;
                particle.y += particle.velocityY;
                // Constant downward pull: a particle launched upward at 0.02 stops rising after 10
                // frames and then falls.
                particle.velocityY -= 0.002f;
                // Lifetime shrinks by twice the horizontal speed each frame. With velocityX 0.01
                // it drops from 1.0 to about 0.1 in roughly 45 frames. With velocityX 0 it never
                // shrinks, and the particle stops being drawn only by crossing ±1.2.
                if (particle.lifetime > 0.1f) {
                    particle.lifetime -= Math.abs(particle.velocityX * 2.0f);
                } else {
                    // move it off-screen so it can be reused
                    particle.y = -100.0f;
                    particle.x = -100.0f;
                }
            }
            ++index;
        }
    }

    /**
     * Draws each falling sprite and moves it; sprites that leave the area
     * restart at the top with a new speed and image.
     */
    final void drawFlakes(Graphics graphics) {
        int i = 0;
        while (i < this.game.sprites.length) {
            // snowImages is an image array; indexing by the sprite's image kind
            Image image = this.game.snowImages[this.game.sprites[i].kind];
            // Draw using converted coordinates
            graphics.drawImage(image, toScreenX(this.game.sprites[i].x), toScreenY(this.game.sprites[i].y), 3);
            Sparkle sparkle = this.game.sprites[i];
            // acceleration is added straight to y each frame, so it acts as a per-frame speed;
            // restarted values are negative, which moves the sprite down the screen.
            sparkle.y += sparkle.acceleration;
            // x is never changed in this loop, so in this method only falling below -1.1 can newly
            // trigger a restart.
            if (!(sparkle.y < -1.1) &&
                !(sparkle.x < -2.1) &&
                !(sparkle.x > 2.1)) {
                // still inside the area
            } else {
                // restart from the top
                sparkle.y = 1.1f;
                // negative acceleration
                sparkle.acceleration = -(0.01f + GameState.random.nextFloat() * 0.001f);
                // re-randomize our kind
                sparkle.kind = GameState.random.nextInt(3);
            }
            ++i;
        }
    }

    /**
     * eventType 0 and 2 carry pointer coordinates in keyOrX/codeOrY;
     * eventType 4 carries key values.
     */
    public final boolean handleKey(int eventType, int keyOrX, int codeOrY) {
        // Dispatches on the global screen state, and states without a case, such as 6, ignore the
        // event. The handlers' return values are dropped, and this method always returns true.
        switch (GameState.state) {
            case 4: {
                this.handlePauseInput(eventType, keyOrX, codeOrY);
                break;
            }
            case 10: {
                this.handleGridSelectInput(eventType, keyOrX, codeOrY);
                break;
            }
            case 12: {
                this.handleWallSelectInput(eventType, keyOrX, codeOrY);
                break;
            }
            case 13: {
                this.handlePreviewInput(eventType, keyOrX, codeOrY);
                break;
            }
            case 8: {
                this.handlePuzzleInput(eventType, keyOrX, codeOrY);
                break;
            }
            case 2:
            case 3:
            case 5:
            // Four screens share one handler, which only offers a way back to state 6.
            case 11: {
                this.handleOptionsInput(eventType, keyOrX, codeOrY);
                break;
            }
            case 1: {
                this.handleSplashInput(eventType, keyOrX, codeOrY);
                break;
            }
        }
        return true;
    }

    /**
     * Draws four stacked buttons at y = 0.33 - i * 0.29, giving 0.33, 0.04, -0.25 and -0.54, the
     * literal centres used in the cases. menuSelection 1 to 4 highlights row selection - 1, and 0
     * highlights none.
     */
    final void drawPauseMenu(Graphics graphics) {
        // draw background
        graphics.drawImage(this.game.uiBackground, toScreenX(0.0f), toScreenY(0.0f), 3);
        for (int i = 0; i < 4; ++i) {
            graphics.drawImage(this.game.listButton, toScreenX(0.0f), toScreenY(0.33f - i * 0.29f), 3);
            // highlight behind the selected entry, then draw its label
            switch (i) {
                case 0: {
                    if (this.game.menuSelection == 1) {
                        graphics.drawImage(this.game.selectedButton, toScreenX(0.0f), toScreenY(0.33f), 3);
                    }
                    graphics.drawImage(this.game.continueButton, toScreenX(0.0f), toScreenY(0.33f), 3);
                    continue;
                }
                case 1: {
                    if (this.game.menuSelection == 2) {
                        graphics.drawImage(this.game.selectedButton, toScreenX(0.0f), toScreenY(0.04000002f), 3);
                    }
                    graphics.drawImage(this.game.resetButton, toScreenX(0.0f), toScreenY(0.04000002f), 3);
                    continue;
                }
                case 2: {
                    if (this.game.menuSelection == 3) {
                        graphics.drawImage(this.game.selectedButton, toScreenX(0.0f), toScreenY(-0.24999997f), 3);
                    }
                    graphics.drawImage(this.game.previewButton, toScreenX(0.0f), toScreenY(-0.24999997f), 3);
                    continue;
                }
                default: {
                    if (this.game.menuSelection == 4) {
                        graphics.drawImage(this.game.selectedButton, toScreenX(0.0f), toScreenY(-0.53999996f), 3);
                    }
                    graphics.drawImage(this.game.menuButton, toScreenX(0.0f), toScreenY(-0.53999996f), 3);
                }
            }
        }
    }

    final boolean handlePauseInput(int eventType, int keyOrX, int codeOrY) {
        if (eventType == 0) {
            // A press clears the selection first, so a press outside all four rows leaves 0 and
            // the following release activates nothing.
            this.game.menuSelection = 0;
            for (int i = 0; i < 4; ++i) {
                // Each hit box uses a third of the list button's size as half-width and
                // half-height, plus 4 pixels, centred on the same rows drawPauseMenu uses.
                if (GameScreen.hitTest(toScreenX(0.0f), toScreenY(0.33f - i * 0.29f), this.game.listButton.getWidth() / 3, this.game.listButton.getHeight() / 3, keyOrX, codeOrY, 4.0f)) {
                    this.game.menuSelection = i + 1;
                }
            }
        }
        if (eventType == 4) {
            // DOWN/8 moves down and UP/2 moves up, wrapping between 1 and 4.
            if (keyOrX == Canvas.DOWN || keyOrX == Canvas.KEY_NUM8) {
                if (this.game.menuSelection < 4) {
                    ++this.game.menuSelection;
                } else {
                    this.game.menuSelection = 1;
                }
            }
            if (keyOrX == Canvas.UP || keyOrX == Canvas.KEY_NUM2) {
                if (this.game.menuSelection > 1) {
                    --this.game.menuSelection;
                } else {
                    this.game.menuSelection = 4;
                }
            }
        }
        // eventType 2 activates whatever is selected, as does FIRE or 5 under eventType 4.
        if (eventType == 2 || eventType == 4 && (keyOrX == Canvas.FIRE || keyOrX == Canvas.KEY_NUM5)) {
            // Selection 0 matches no case, so FIRE before any movement does nothing.
            switch (this.game.menuSelection) {
                case 1: {
                    GameState.state = 8;
                    break;
                }
                case 2: {
                    // reset
                    this.game.score = 0;
                    // score counts moves, so reset zeroes it and reshuffles the current tiles
                    // before returning to the puzzle.
                    this.game.shuffleBoard();
                    GameState.state = 8;
                    break;
                }
                case 3: {
                    GameState.state = 13;
                    break;
                }
                case 4: {
                    GameState.state = 6;
                    // Leaves the first entry selected for state 6.
                    this.game.menuSelection = 1;
                    break;
                }
            }
        }
        return true;
    }

    final void drawScoreScreen(Graphics graphics) {
        graphics.drawImage(this.game.uiBackground, toScreenX(0.0f), toScreenY(0.0f), 3);
        for (int i = 0; i < 3; ++i) {
            // Reloads each difficulty's stored score from recordStore on every draw and overwrites
            // highScores, so the table shows what is stored.
            this.game.highScores[i] = this.game.recordStore.readScore(i);
            switch (i) {
                case 0: {
                    graphics.drawImage(this.game.scoreBox, toScreenX(0.05f), toScreenY(0.53f - i * 0.4f), 3);
                    graphics.drawImage(this.game.easyButton, toScreenX(0.27f), toScreenY(0.53f - i * 0.4f), 3);
                    // A stored 0 means there is no score, so only the box and label are drawn.
                    if (this.game.highScores[0] == 0) continue;
                    String string = this.game.highScores[0] + "";
                    // This is half the width of the digit string, halved again at the call, so the
                    // number shifts left by a quarter of its width. With a 100-pixel strip
                    // (10-pixel cells) and score 123, this is 15, giving an offset of 7.
                    int textWidth = string.length() * (this.game.fontStrip.getWidth() / 10) / 2;
                    drawNumber(graphics, this.game.highScores[0], toScreenX(-0.2f) - textWidth / 2, toScreenY(0.53f - i * 0.41f));
                    continue;
                }
                case 1: {
                    graphics.drawImage(this.game.scoreBox, toScreenX(0.05f), toScreenY(0.53f - i * 0.4f), 3);
                    graphics.drawImage(this.game.mediumButton, toScreenX(0.25f), toScreenY(0.53f - i * 0.4f), 3);
                    if (this.game.highScores[1] == 0) continue;
                    String string = this.game.highScores[1] + "";
                    int textWidth = string.length() * (this.game.fontStrip.getWidth() / 10) / 2;
                    drawNumber(graphics, this.game.highScores[1], toScreenX(-0.2f) - textWidth / 2, toScreenY(0.53f - i * 0.41f));
                    continue;
                }
                case 2: {
                    graphics.drawImage(this.game.scoreBox, toScreenX(0.05f), toScreenY(0.53f - i * 0.4f), 3);
                    graphics.drawImage(this.game.hardButton, toScreenX(0.26f), toScreenY(0.53f - i * 0.4f), 3);
                    if (this.game.highScores[2] == 0) continue;
                    String string = this.game.highScores[2] + "";
                    int textWidth = string.length() * (this.game.fontStrip.getWidth() / 10) / 2;
                    drawNumber(graphics, this.game.highScores[2], toScreenX(-0.2f) - textWidth / 2, toScreenY(0.53f - i * 0.41f));
                }
            }
        }
        // When menuSelection is 1, a copy scaled 1.2 times is drawn over the back button as its
        // highlight, rescaled on each draw.
        graphics.drawImage(this.game.backButton, toScreenX(0.6f), toScreenY(-0.8f), 3);
        if (this.game.menuSelection == 1) {
            this.drawScaledImage(graphics, this.game.backButton, 1.2f, 0.6f, -0.8f);
        }
    }

    final boolean handlePreviewInput(int eventType, int keyOrX, int codeOrY) {
        // A press on the back button at (0.6, -0.8) selects it; a press elsewhere leaves the
        // selection unchanged.
        if (eventType == 0 && GameScreen.hitTest(toScreenX(0.6f), toScreenY(-0.8f), this.game.listButton.getWidth() / 2, this.game.buttonDe.getHeight() / 2, keyOrX, codeOrY, 4.0f)) {
            this.game.menuSelection = 1;
        }
        // Returns to the pause menu (state 4) with nothing selected when a release lands on the
        // same button after it was selected, or on key code -7.
        if (eventType == 2 && GameScreen.hitTest(toScreenX(0.6f), toScreenY(-0.8f), this.game.listButton.getWidth() / 2, this.game.buttonDe.getHeight() / 2, keyOrX, codeOrY, 4.0f) && this.game.menuSelection == 1 || eventType == 4 && -7 == codeOrY) {
            GameState.state = 4;
            this.game.menuSelection = 0;
        }
        return true;
    }

    final boolean handleGridSelectInput(int eventType, int keyOrX, int codeOrY) {
        // Pointer events, both press and release, run the hit tests, so the selection also follows
        // where the pointer is released.
        if (eventType != 4) {
            if (eventType == 0) {
                // Only a press clears the selection before testing the three rows at y 0.53, 0.14
                // and -0.25.
                this.game.menuSelection = 0;
                for (int i = 0; i < 3; ++i) {
                    if (GameScreen.hitTest(toScreenX(0.0f), toScreenY(0.53f - i * 0.39f), this.game.listButton.getWidth() / 2, this.game.listButton.getHeight() / 3, keyOrX, codeOrY, 4.0f)) {
                        this.game.menuSelection = i + 1;
                    }
                }
            }
            // The back button at (0.75, -0.9) gets selection 5, outside the 1 to 3 range the keys
            // cycle through.
            if (GameScreen.hitTest(toScreenX(0.75f), toScreenY(-0.9f), this.game.buttonDe.getWidth() / 2, this.game.buttonDe.getHeight() / 2, keyOrX, codeOrY, 4.0f)) {
                this.game.menuSelection = 5;
            }
        }
        if (eventType == 4) {
            // Keys cycle through 1, 2 and 3 and wrap around; from 5, DOWN lands on 1.
            if (keyOrX == Canvas.DOWN || keyOrX == Canvas.KEY_NUM8) {
                if (this.game.menuSelection < 3) {
                    ++this.game.menuSelection;
                } else {
                    this.game.menuSelection = 1;
                }
            }
            if (keyOrX == Canvas.UP || keyOrX == Canvas.KEY_NUM2) {
                if (this.game.menuSelection > 1) {
                    --this.game.menuSelection;
                } else {
                    this.game.menuSelection = 3;
                }
            }
            // Key code -7 leaves for state 6 directly, whatever the selection.
            if (codeOrY == -7) {
                GameState.state = 6;
                this.game.menuSelection = 1;
            }
        }
        // Selections 1 to 3 load the wall images, switch to the wall picker (state 12) and set the
        // board to 3, 4 or 5 tiles per side; medium gives a 4 × 4 board of 16 slots. Selection 5
        // goes back to state 6.
        if (eventType == 2 || eventType == 4 && (keyOrX == Canvas.FIRE || keyOrX == Canvas.KEY_NUM5)) {
            switch (this.game.menuSelection) {
                case 1: {
                    // easy
                    this.game.loadWalls();
                    GameState.state = 12;
                    this.game.gridSize = 3;
                    break;
                }
                case 2: {
                    // medium
                    this.game.loadWalls();
                    GameState.state = 12;
                    this.game.gridSize = 4;
                    break;
                }
                case 3: {
                    // hard
                    this.game.loadWalls();
                    GameState.state = 12;
                    this.game.gridSize = 5;
                    break;
                }
                case 5: {
                    GameState.state = 6;
                    break;
                }
            }
        }
        return true;
    }

    final boolean handleWallSelectInput(int eventType, int keyOrX, int codeOrY) {
        // Keys move a cursor over eight thumbnails numbered 0 to 7 in rows of three, where
        // menuSelection % 3 is the column and menuSelection / 3 the row.
        if (eventType == 4) {
            switch (keyOrX) {
                case Canvas.FIRE:
                case Canvas.KEY_NUM5: {
                    // Only 0 to 7 name a wall image; moving right from 7 or down from 5 gives 8,
                    // and FIRE then does nothing.
                    if (this.game.menuSelection >= 0 && this.game.menuSelection < 8) {
                        // Selection 4 loads wall4.jpg. The tiles are cut before the score is
                        // zeroed and the board shuffled, and play then starts in state 8.
                        this.game.sliceTiles("wall" + this.game.menuSelection + ".jpg");
                        this.game.score = 0;
                        this.game.shuffleBoard();
                        GameState.state = 8;
                    }
                    break;
                }
                case Canvas.RIGHT:
                case Canvas.KEY_NUM6: {
                    if (this.game.menuSelection % 3 < 2) {
                        ++this.game.menuSelection;
                    }
                    break;
                }
                case Canvas.DOWN:
                case Canvas.KEY_NUM8: {
                    if (this.game.menuSelection / 3 < 2) {
                        this.game.menuSelection += 3;
                    }
                    break;
                }
                case Canvas.UP:
                case Canvas.KEY_NUM2: {
                    if (this.game.menuSelection / 3 > 0) {
                        this.game.menuSelection -= 3;
                    }
                    break;
                }
                case Canvas.LEFT:
                case Canvas.KEY_NUM4: {
                    if (this.game.menuSelection % 3 > 0) {
                        --this.game.menuSelection;
                    }
                    break;
                }
            }
        }
        // idx numbers the thumbnails row by row, matching the cursor numbering and the wall file
        // number.
        int idx = 0;
        int chosenWall = -1;
        switch (eventType) {
            case 0: {
                // A press on the back button at (0.8, -0.9) only highlights it, with selection 10.
                if (GameScreen.hitTest(toScreenX(0.8f), toScreenY(-0.9f), this.game.backButton.getWidth() / 2, this.game.backButton.getHeight() / 2, keyOrX, codeOrY, 4.0f)) {
                    this.game.menuSelection = 10;
                }
                return false;
            }
            case 2: {
                if (GameScreen.hitTest(toScreenX(0.8f), toScreenY(-0.9f), this.game.backButton.getWidth() / 2, this.game.backButton.getHeight() / 2, keyOrX, codeOrY, 4.0f)) {
                    // A release on the back button returns to the grid-size menu, state 10.
                    GameState.state = 10;
                    this.game.menuSelection = 0;
                    return false;
                }
                // two rows of three thumbnails, then one row of two
                for (int row = 0; row < 3 && chosenWall == -1; ++row) {
                    if (row < 2) {
                        for (int column = 0; column < 3 && chosenWall == -1; ++column) {
                            // Centre of a thumbnail in normalized units. A width of w pixels spans
                            // w / (0.5 * canvasWidth) units, so the first column sits half a
                            // thumbnail in from the left edge. Each further column sits one width
                            // plus a 0.02 gap to the right; with canvasWidth 240 and w 60, the
                            // step is 0.52.
                            float x = -1.0f + this.game.walls[0].getWidth() / this.game.canvasWidth + (this.game.walls[0].getWidth() / (0.5f * this.game.canvasWidth) + 0.02f) * column;
                            // Rows step down the same way with a 0.015 gap, starting half a
                            // thumbnail below the top edge.
                            float y = 1.0f - this.game.walls[0].getHeight() / this.game.canvasHeight - (this.game.walls[0].getHeight() / (0.5f * this.game.canvasHeight) + 0.015f) * row;
                            if (GameScreen.hitTest(toScreenX(x), toScreenY(y), this.game.walls[0].getWidth() / 2, this.game.walls[0].getHeight() / 2, keyOrX, codeOrY, 4.0f)) {
                                chosenWall = idx;
                                this.game.sliceTiles("wall" + idx + ".jpg");
                                this.game.score = 0;
                                this.game.shuffleBoard();
                                GameState.state = 8;
                            }
                            ++idx;
                        }
                    }
                    // The first two rows were handled by the three-column loop; only the last row
                    // uses the two-column loop below.
                    if (row < 2) continue;
                    // Both loops stop once chosenWall is set, so one release starts at most one
                    // puzzle.
                    for (int column = 0; column < 2 && chosenWall == -1; ++column) {
                        float x = -1.0f + this.game.walls[0].getWidth() / this.game.canvasWidth + (this.game.walls[0].getWidth() / (0.5f * this.game.canvasWidth) + 0.02f) * column;
                        float y = 1.0f - this.game.walls[0].getHeight() / this.game.canvasHeight - (this.game.walls[0].getHeight() / (0.5f * this.game.canvasHeight) + 0.015f) * row;
                        if (GameScreen.hitTest(toScreenX(x), toScreenY(y), this.game.walls[0].getWidth() / 2, this.game.walls[0].getHeight() / 2, keyOrX, codeOrY, 4.0f)) {
                            chosenWall = idx;
                            this.game.sliceTiles("wall" + idx + ".jpg");
                            this.game.score = 0;
                            this.game.shuffleBoard();
                            GameState.state = 8;
                        }
                        ++idx;
                    }
                }
            }
        }
        return false;
    }

    final boolean handleOptionsInput(int eventType, int keyOrX, int codeOrY) {
        // Same back-button pattern as the preview screen, at (0.75, -0.9): a press on it selects
        // 1, and a release there while selected, or key code -7, goes to state 6.
        if (eventType == 0) {
            if (GameScreen.hitTest(toScreenX(0.75f), toScreenY(-0.9f), this.game.buttonDe.getWidth() / 2, this.game.buttonDe.getHeight() / 2, keyOrX, codeOrY, 4.0f)) {
                this.game.menuSelection = 1;
            }
        }
        if (eventType == 2 && this.game.menuSelection == 1 && GameScreen.hitTest(toScreenX(0.75f), toScreenY(-0.9f), this.game.buttonDe.getWidth() / 2, this.game.buttonDe.getHeight() / 2, keyOrX, codeOrY, 4.0f) || eventType == 4 && -7 == codeOrY) {
            GameState.state = 6;
            this.game.menuSelection = 1;
        }
        return false;
    }

    final boolean handlePuzzleInput(int eventType, int keyOrX, int codeOrY) {
        if (eventType == 4) {
            int emptyIndex;
            // The board is row-major with gridSize columns, so slot = row * gridSize + column;
            // this scan finds the slot that holds emptyTile.
            for (emptyIndex = 0; emptyIndex < this.game.gridSize * this.game.gridSize && this.game.board[emptyIndex] != this.game.emptyTile; ++emptyIndex) {
            }
            switch (keyOrX) {
                case Canvas.DOWN:
                case Canvas.KEY_NUM8: {
                    // The keys move a neighbouring tile into the gap: DOWN/8 pulls the tile above
                    // down, unless the gap is in the top row.
                    if (emptyIndex < this.game.gridSize) break;
                    // With gridSize 4 and the gap at 6, tile 2 moves into slot 6 and slot 2
                    // becomes the gap.
                    this.game.board[emptyIndex] = this.game.board[emptyIndex - this.game.gridSize];
                    this.game.board[emptyIndex - this.game.gridSize] = this.game.emptyTile;
                    // score counts moves and rises only when a tile actually slides.
                    ++this.game.score;
                    break;
                }
                case Canvas.UP:
                case Canvas.KEY_NUM2: {
                    // UP/2 pulls the tile below the gap up; it is blocked when the gap is in the
                    // bottom row, slots 12 to 15 on a 4 × 4 board.
                    if (emptyIndex >= this.game.gridSize * this.game.gridSize - this.game.gridSize) break;
                    this.game.board[emptyIndex] = this.game.board[emptyIndex + this.game.gridSize];
                    this.game.board[emptyIndex + this.game.gridSize] = this.game.emptyTile;
                    ++this.game.score;
                    break;
                }
                case Canvas.RIGHT:
                case Canvas.KEY_NUM6: {
                    // RIGHT/6 pulls the tile left of the gap rightward; it is blocked in the first
                    // column.
                    if (emptyIndex % this.game.gridSize == 0) break;
                    this.game.board[emptyIndex] = this.game.board[emptyIndex - 1];
                    this.game.board[emptyIndex - 1] = this.game.emptyTile;
                    ++this.game.score;
                    break;
                }
                case Canvas.LEFT:
                case Canvas.KEY_NUM4: {
                    // LEFT/4 pulls the tile right of the gap leftward. It is blocked in the last
                    // column, where index + 1 is a multiple of gridSize: 3, 7, 11 and 15 on a 4 ×
                    // 4 board.
                    if ((emptyIndex + 1) % this.game.gridSize == 0) break;
                    this.game.board[emptyIndex] = this.game.board[emptyIndex + 1];
                    this.game.board[emptyIndex + 1] = this.game.emptyTile;
                    ++this.game.score;
                    break;
                }
            }
            return true;
        }
        int idx = 0;
        int hitIndex = -1;
        switch (eventType) {
            case 0: {
                // A press on either bottom corner only highlights it: the right one (0.9, -0.9)
                // with 10, the left one (-0.9, -0.9) with 100.
                if (GameScreen.hitTest(toScreenX(0.9f), toScreenY(-0.9f), this.game.backButton.getWidth() / 2, this.game.backButton.getHeight() / 2, keyOrX, codeOrY, 4.0f)) {
                    this.game.menuSelection = 10;
                }
                if (GameScreen.hitTest(toScreenX(-0.9f), toScreenY(-0.9f), this.game.backButton.getWidth() / 2, this.game.backButton.getHeight() / 2, keyOrX, codeOrY, 4.0f)) {
                    this.game.menuSelection = 100;
                }
                return false;
            }
            case 2: {
                // A release on the right corner opens the pause menu, state 4.
                if (GameScreen.hitTest(toScreenX(0.9f), toScreenY(-0.9f), this.game.backButton.getWidth() / 2, this.game.backButton.getHeight() / 2, keyOrX, codeOrY, 4.0f)) {
                    this.game.menuSelection = 0;
                    GameState.state = 4;
                }
                if (GameScreen.hitTest(toScreenX(-0.9f), toScreenY(-0.9f), this.game.backButton.getWidth() / 2, this.game.backButton.getHeight() / 2, keyOrX, codeOrY, 4.0f)) {
                    this.game.menuSelection = 0;
                    // The left corner toggles sound, and break skips the tile search below.
                    GameState.soundEnabled = !GameState.soundEnabled;
                    break;
                }
                // find tile
                int row = 0;
                // Tile centres use the same layout formula as the wall thumbnails, and idx counts
                // row by row, so hitIndex is the board slot.
                while (row < this.game.gridSize && hitIndex == -1) {
                    int column = 0;
                    while (column < this.game.gridSize && hitIndex == -1) {
                        float x = -1.0f + this.game.tiles[0].getWidth() / this.game.canvasWidth + (this.game.tiles[0].getWidth() / (0.5f * this.game.canvasWidth) + 0.02f) * column;
                        float y = 1.0f - this.game.tiles[0].getHeight() / this.game.canvasHeight - (this.game.tiles[0].getHeight() / (0.5f * this.game.canvasHeight) + 0.015f) * row;
                        if (GameScreen.hitTest(toScreenX(x), toScreenY(y), this.game.tiles[0].getWidth() / 2, this.game.tiles[0].getHeight() / 2, keyOrX, codeOrY, 4.0f)) {
                            hitIndex = idx;
                        }
                        ++idx;
                        ++column;
                    }
                    ++row;
                }
                // slide the tapped tile into a neighbouring empty slot
                if (hitIndex != -1 && this.game.board[hitIndex] != this.game.emptyTile) {
                    // Neighbours are checked in this order: left, right, up, down. Since only one
                    // slot is empty, at most one of them applies, and only a tile that slides
                    // counts as a move.
                    if (hitIndex > 0 && hitIndex % this.game.gridSize != 0 && this.game.board[hitIndex - 1] == this.game.emptyTile) {
                        this.game.board[hitIndex - 1] = this.game.board[hitIndex];
                        this.game.board[hitIndex] = this.game.emptyTile;
                        ++this.game.score;
                        break;
                    }
                    // Right neighbour: excluded in the last column, so a tile never wraps to the
                    // next row.
                    if (hitIndex <= this.game.gridSize * this.game.gridSize - 2 && hitIndex % this.game.gridSize != this.game.gridSize - 1 && this.game.board[hitIndex + 1] == this.game.emptyTile) {
                        this.game.board[hitIndex + 1] = this.game.board[hitIndex];
                        this.game.board[hitIndex] = this.game.emptyTile;
                        ++this.game.score;
                        break;
                    }
                    // Up needs a row above, so hitIndex must be at least gridSize.
                    if (hitIndex >= this.game.gridSize && this.game.board[hitIndex - this.game.gridSize] == this.game.emptyTile) {
                        this.game.board[hitIndex - this.game.gridSize] = this.game.board[hitIndex];
                        this.game.board[hitIndex] = this.game.emptyTile;
                        ++this.game.score;
                        break;
                    }
                    // Down needs hitIndex above the bottom row; with gridSize 3 the bottom row is
                    // 6 to 8, so the limit is 5.
                    if (hitIndex <= this.game.gridSize * this.game.gridSize - this.game.gridSize - 1 && this.game.board[hitIndex + this.game.gridSize] == this.game.emptyTile) {
                        this.game.board[hitIndex + this.game.gridSize] = this.game.board[hitIndex];
                        this.game.board[hitIndex] = this.game.emptyTile;
                        ++this.game.score;
                    }
                }
                break;
            }
        }
        return false;
    }

    final boolean handleSplashInput(int eventType, int keyOrX, int codeOrY) {
        if (eventType == 0) {
            this.game.menuSelection = 1;
        }
        // A press anywhere selects 1, so its release leaves to state 6, as the keys -7 and FIRE do.
        if (eventType == 2 && this.game.menuSelection == 1 || eventType == 4 && (-7 == codeOrY || keyOrX == Canvas.FIRE)) {
            GameState.state = 6;
            this.game.menuSelection = 1;
        }
        return true;
    }

    /**
     * Draws the decimal digits of value from the ten-cell fontStrip, left to right, with each cell
     * centred on its own point.
     */
    final void drawNumber(Graphics graphics, int value, int x, int y) {
        String string = "" + value;
        for (int i = 0; i < string.length(); ++i) {
            char digit = string.charAt(i);
            // the font strip holds the digits 0-9 side by side
            int srcX = (digit - '0') * this.game.fontStrip.getWidth() / 10;
            int cellWidth = this.game.fontStrip.getWidth() / 10;
            int cellHeight = this.game.fontStrip.getHeight();
            // Each digit moves one cell right; with x 50 and 10-pixel cells, 123 is centred at 50,
            // 60 and 70.
            int destX = x + i * this.game.fontStrip.getWidth() / 10;
            graphics.drawRegion(this.game.fontStrip, srcX, 0, cellWidth, cellHeight, 0, destX, y, 3);
        }
    }

    /**
     * Pure pixel test used by the input handlers, which pass a centre from toScreenX/Y, half an
     * image's size and a margin of 4.
     */
    static boolean hitTest(float centerX, float centerY, float halfWidth, float halfHeight, float pointX, float pointY, float margin) {
        // The bounds are inclusive and margin pixels are added on every side; for example, a
        // half-width of 20 with a margin of 4 accepts points within 24.
        if (Math.abs(pointX - centerX) <= halfWidth + margin && Math.abs(pointY - centerY) <= halfHeight + margin) {
            return true;
        }
        return false;
    }

    /**
     * Builds a scaled copy on each call through PuzzleCanvas.scaleImage, then draws it centred at
     * the normalized point.
     */
    final void drawScaledImage(Graphics graphics, Image image, float scale, float x, float y) {
        graphics.drawImage(PuzzleCanvas.scaleImage(image, scale, scale), toScreenX(x), toScreenY(y), 3);
    }

    /**
     * Maps -1..1 to 0..screenWidth; with screenWidth 240, x 0.6 gives 1.6 * 120 = 192, and the int
     * cast truncates toward zero.
     */
    final int toScreenX(float xNorm) {
        return (int) ((xNorm + 1.0f) * this.game.screenWidth / 2.0f);
    }

    /**
     * Flips the axis so that y 1 is the top row and -1 the bottom; with screenHeight 320, y -0.8
     * gives 1.8 * 160 = 288.
     */
    final int toScreenY(float yNorm) {
        return (int) ((1.0f - yNorm) * this.game.screenHeight / 2.0f);
    }
}
