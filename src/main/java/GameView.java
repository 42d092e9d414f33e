/*
 * Runs the screen flow and input handling of a touch-and-keypad phone game on a full-screen
 * GameCanvas, and leaves level logic, timing and in-game drawing to a subclass through abstract
 * hooks. One integer, screenState, decides what paint draws and how pointer and key events are
 * read. The constructor probes the language files, loads images and starts the run thread, which
 * moves from the logo to the splash to the menu and then redraws the game screen continuously.
 * Menu rows map directly to states. Pausing, leaving or hiding the game flips the shared paused,
 * suspended and confirmDialog flags, stops the subclass timer and releases the MIDI players.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Subclasses provide the level, timer, resource and key hooks, and this class decides when each of
 * them is called. The run loop, paint and the input callbacks all read and write the same fields,
 * so a change to one flag affects all three paths.
 */
public abstract class GameView
        extends GameCanvas
        implements Runnable {
    /**
     * Captured once in the constructor after full-screen mode is set, and used by the text layout
     * and the language and score-box positions. Other code asks getWidth() and getHeight()
     * directly.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Sixteen localized strings, read in file order by loadStrings and shared by every instance
     * because the array is static. Indices 1, 2, 4, 5 and 6 label the menu rows, 2, 4 and 5 also
     * title their pages, 3 labels the score box, 7 is the exit prompt, 8 the pause text, and 10
     * and 11 are the two scrolling texts.
     */
    protected static final String[] messages = new String[16];
    /**
     * Candidate language resources, probed in this order; the label array in drawLanguageMenu uses
     * the same order.
     */
    private static String[] langFiles = {
            "/lan/lang.en", "/lan/lang.de", "/lan/lang.es", "/lan/lang.it", "/lan/lang.fr", "/lan/lang.pt"
    };
    /**
     * Maps each visible row of the language menu to a langFiles position. Only the first langCount
     * entries are filled and the rest stay -1. Example: if only the German and French files exist,
     * this becomes {1, 4, -1, -1, -1, -1} with langCount 2.
     */
    private int[] langIndexes = { -1, -1, -1, -1, -1, -1 };
    private int langCount = 0;
    Graphics screenGraphics;
    /**
     * Selects the active screen: 11 language menu, 7 logo, 9 splash, 8 main menu, 1 game, 2 and 4
     * scrolling text pages, 3 volume, 5 ends the game on its next paint, 6 and 122 are handled
     * only by keys, and 1111 resumes a suspended game when painted. It is volatile because the run
     * thread and the event callbacks both change it.
     */
    private volatile int screenState;
    /**
     * Null whenever no in-game track is loaded; stopMusic clears it and loadMusic replaces it.
     */
    private Player musicPlayer = null;
    private Player sfxPlayer = null;
    GameEngine engine;
    Vector objectList;
    Timer timer;
    TimerTask timerTask;
    private Image volume0Image;
    private Image volume1Image;
    Image gameImage = null;
    Image backdropImage = null;
    /**
     * Level played by the game screen; only the level-choice keys change it in this class.
     */
    int currentLevel;
    private int selectedLevel;
    /**
     * Highest level reached. endGame raises it to currentLevel, and the level-choice screen starts
     * a level only when it is not above this value.
     */
    private int maxLevel = 1;
    /**
     * One-based highlighted menu row, which also becomes the screenState when the row is
     * confirmed. It starts at 2.
     */
    int menuIndex;
    /**
     * Top of the first menu row. The start value holds only until the menu is first painted,
     * because paint recomputes it from the screen height and pointerPressed tests taps against it.
     */
    private int menuTop = 140;
    private int menuSpacing = 25;
    /**
     * Counts passes of the run loop while in the game screen; see run().
     */
    int frameCounter;
    /**
     * Volume step from 0 to 5. The players receive step * 20, which gives 0 to 100, and the volume
     * bar clip receives step * 16 pixels.
     */
    private int volumeLevel = 5;
    private int menuCount = 0;
    int baseScore = 0;
    int bonusScore = 0;
    private boolean musicOn = true;
    /**
     * A player-chosen pause sets both paused and suspended. suspended alone stops game drawing and
     * game keys, and confirmDialog marks the exit prompt that hideNotify raises.
     */
    private boolean paused;
    volatile boolean suspended;
    private boolean confirmDialog;
    /**
     * Loop condition of run(). endGame clears it, and that ends the thread.
     */
    private volatile boolean running = true;
    /**
     * Per the MIDP Font constants this is the system face in bold at medium size; size 8 below is
     * the small size.
     */
    public Font largeFont = Font.getFont(0, 1, 0);
    public Font smallFont = Font.getFont(0, 1, 8);
    /**
     * Taken from the music player when it is loaded. It is only used while musicPlayer is
     * non-null.
     */
    private VolumeControl musicVolume;
    private VolumeControl sfxVolume;
    /**
     * 0 means game music has not yet been started for the current entry into the game screen. A
     * game-screen paint starts the music and sets this to 1, so every path that resets it to 0
     * makes the next game paint start the music again.
     */
    int initialized;
    boolean gameOver = false;
    boolean splashDone = false;
    /**
     * When set, taps in the play area leave the direction unchanged. This class only reads it.
     */
    boolean sideLock = false;
    /**
     * Direction flags written by play-area taps; turned is set on every tap-driven change.
     */
    boolean movingRight = false;
    boolean movingLeft = false;
    boolean turned = false;
    /**
     * Score shown in the menu box. Leaving a game for the menu first raises it to baseScore +
     * bonusScore when that sum is larger, then calls saveProgress.
     */
    int score = 0;
    public Image backButtonImage = null;
    private Image playButtonImage = null;
    public Image pauseButtonImage = null;
    public Image retryImage = null;
    /**
     * Highlighted row of the language menu. It indexes langIndexes, not langFiles.
     */
    private int languageIndex;
    /**
     * Output of the last drawWrappedText call, which rebuilds it on every paint of a text page.
     */
    private String[] wrappedLines;
    private int lineCount;
    /**
     * Scroll position in whole lines. Taps that leave a text page reset it to 0, and the key paths
     * leave it as it is.
     */
    private int scrollOffset;
    /**
     * Number of rows that fit in the text band, recomputed by drawWrappedText and used as the page
     * size for scroll limits.
     */
    private int linesPerPage;

    public GameView() {
        // Passing false keeps game keys flowing to keyPressed and keyReleased instead of
        // suppressing them.
        super(false);
        setFullScreenMode(true);
        screenGraphics = getGraphics();
        screenWidth = getWidth();
        screenHeight = getHeight();
        // Probing runs before the start screen is chosen. If exactly one file is found, its
        // strings are already loaded and the language menu is skipped.
        detectLanguages();
        if (this.langCount == 1) {
            this.screenState = 7;
        } else {
            this.screenState = 11;
        }
        this.currentLevel = 1;
        // A failed image load is only printed, and the field for that image and the ones after it
        // in this block stay null.
        try {
            this.volume0Image = Image.createImage("/vol0.png");
            this.volume1Image = Image.createImage("/vol1.png");
            this.backButtonImage = Image.createImage("/back.png");
            this.playButtonImage = Image.createImage("/playButton.png");
            this.pauseButtonImage = Image.createImage("/pauseButton.png");
            this.retryImage = Image.createImage("/retry.png");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Created before initResources so the subclass hook can use the engine and the object
        // list.
        this.engine = new GameEngine();
        this.objectList = new Vector();
        // Subclass resource hook; it runs before the run thread is started.
        initResources();
        try {
            BitmapFont bitmapFont1 = new BitmapFont(Image.createImage("/lan/font_small.png"), "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789:-/\";\'!\\.#*()", 0);
            BitmapFont bitmapFont2 = new BitmapFont(Image.createImage("/lan/font_big1.png"), "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890!\"#$%&\'()*+,-.^:;<>=?@[]\\/`_{}~|", 0);
        } catch (Exception exception) {
        }
        // The menu highlight starts on the second row.
        menuIndex = 2;
        // Started last so the loop begins with every field set. run() derives screenState from
        // langCount again.
        Thread thread = new Thread(this);
        thread.start();
    }

    /**
     * Reads exactly messages.length strings in DataInputStream.readUTF format, each a two-byte
     * length followed by modified UTF-8. Any failure, including a missing resource, is swallowed,
     * and the entries not yet read keep whatever they held before.
     */
    private void loadStrings(String lanFileName) {
        try {
            InputStream inputStream = getClass().getResourceAsStream(lanFileName);
            DataInputStream dataInputStream = new DataInputStream(inputStream);
            for (int i = 0; i < messages.length; i++) {
                messages[i] = dataInputStream.readUTF();
            }
            dataInputStream.close();
            return;
        } catch (Exception exception) {
        }
    }

    /**
     * A language counts as present when its resource opens and a byte can be read.
     * getResourceAsStream returns null for a missing file, so read() throws and the catch skips
     * that entry.
     */
    private void detectLanguages() {
        for (int i = 0; i < langFiles.length; i++) {
            try {
                InputStream inputStream = getClass().getResourceAsStream(langFiles[i]);
                inputStream.read();
                inputStream.close();
            } catch (Exception exception) {
                continue;
            }
            // Reached only after a successful probe, so rows are packed in langFiles order with no
            // gaps.
            this.langIndexes[this.langCount] = i;
            this.langCount++;
        }
        // With a single language there is nothing to choose, so its strings load now.
        if (this.langCount == 1) {
            loadStrings(langFiles[this.langIndexes[0]]);
        }
    }

    /**
     * Draws one 31-pixel row per detected language, starting a quarter of the way down. Each label
     * is anchored top-left (20), with an icon anchored top-right (24) 5 px to its left. The
     * highlighted row's label is then drawn again in a second color. The rows line up with the hit
     * bands in pointerPressed. An exception, such as a missing icon, stops drawing at that point.
     */
    private void drawLanguageMenu(Graphics graphics) {
        try {
            // Same order as langFiles and reached through langIndexes.
            String[] langLabels = {
                    "English", "Deutsch", "Espa\u00f1ol", "Italiano", "Fran\u00e7ais", "portugu\u00eas"
            };
            graphics.setColor(3755032);
            graphics.fillRect(0, 0, getWidth(), getHeight());
            graphics.setFont(Font.getFont(0, 1, 0));
            graphics.setColor(16777215);
            // Example: on a 320 px tall screen the rows start at y 80, 111 and 142.
            for (int i = 0; i < this.langCount; i++) {
                graphics.drawString(langLabels[this.langIndexes[i]], this.screenWidth / 3 + this.screenWidth / 10 - 5, getHeight() / 4 + i * 31, 20);
                graphics.drawImage(Image.createImage("/langIcons/icon" + i + ".png"), this.screenWidth / 3 + this.screenWidth / 10 - 10, getHeight() / 4 + i * 31, 24);
            }
            graphics.setColor(16776960);
            graphics.drawString(langLabels[this.langIndexes[this.languageIndex]], this.screenWidth / 3 + this.screenWidth / 10 - 5, getHeight() / 4 + 31 * this.languageIndex, 20);
            return;
        } catch (Exception exception) {
        }
    }

    /**
     * Builds a MIDI player from /sound/<name> and realizes it so its VolumeControl can be fetched.
     * It sets the loop count to -1 so the track repeats without end and applies the current step
     * as volumeLevel * 20. The player is stored but not started; startGameMusic starts it. Errors
     * are printed, and if createPlayer itself fails the field keeps its earlier value.
     */
    public final void loadMusic(String musicFileName) {
        InputStream inputStream = getClass().getResourceAsStream("/sound/" + musicFileName);
        try {
            this.musicPlayer = Manager.createPlayer(inputStream, "audio/midi");
            this.musicPlayer.realize();
            this.musicPlayer.setLoopCount(-1);
            this.musicVolume = (VolumeControl) this.musicPlayer.getControl("VolumeControl");
            this.musicVolume.setLevel(this.volumeLevel * 20);
            return;
        } catch (MediaException mediaException) {
            mediaException.printStackTrace();
            return;
        } catch (Exception exception) {
            exception.printStackTrace();
            return;
        }
    }

    /**
     * Works like loadMusic but fills the effect player and sets no loop count, so each start plays
     * the clip once.
     */
    public final void loadSfx(String sfxFileName) {
        InputStream inputStream = getClass().getResourceAsStream("/sound/" + sfxFileName);
        try {
            this.sfxPlayer = Manager.createPlayer(inputStream, "audio/midi");
            this.sfxPlayer.realize();
            this.sfxVolume = (VolumeControl) this.sfxPlayer.getControl("VolumeControl");
            this.sfxVolume.setLevel(this.volumeLevel * 20);
            return;
        } catch (MediaException mediaException) {
            mediaException.printStackTrace();
            return;
        } catch (Exception exception) {
            exception.printStackTrace();
            return;
        }
    }

    /**
     * Splits text into lines no wider than screenWidth - 30. It breaks at spaces and at each '&',
     * and hyphenates a word that is too long for one line. It stores the lines in wrappedLines and
     * draws them in white from y 50, shifted up by scrollOffset lines, clipped to the band from 50
     * to screenHeight - 50.
     */
    private void drawWrappedText(Graphics graphics, String text, Font font, int x, int y, int margin, int color, int anchor) {
        int maxWidth = this.screenWidth - 30;
        int textLength = text.length();
        // Starting guess for the array size: three slots per full line width of text, at least 5,
        // doubled when full. Example: text 500 px wide with maxWidth 210 gives 500 / 210 = 2,
        // times 3, so 6 slots.
        int capacity = font.stringWidth(text) / maxWidth * 3;
        if (capacity < 5) {
            capacity = 5;
        }
        String[] stringArray = new String[capacity];
        // set when a '&' forces a line break
        boolean lineBreak = false;
        // lineStart is where the pending line begins, and testEnd is the current break candidate
        // (a space, an '&' or the end of the text). reserveEnd is the end of the word after the
        // candidate, used to test whether that next word still fits on the line.
        int lineCount = 0;
        int lineStart = 0;
        int testEnd = 0;
        int reserveEnd = 0;
        // nextAmp is the next forced break. When no '&' remains it equals textLength, which makes
        // the end of the text a forced break and so writes out the last line.
        int nextAmp = text.indexOf('&');
        if (-1 == nextAmp) {
            nextAmp = textLength;
        }
        while (true) {
            // Moves to the next space. Each search starts one past the previous candidate, so a
            // space at index 0 is never a candidate.
            testEnd = text.indexOf(32, testEnd + 1);
            if (-1 == testEnd) {
                testEnd = textLength;
            } else {
                // Looks one word ahead so the fit test below measures the current line plus the
                // next word.
                reserveEnd = text.indexOf(32, testEnd + 1);
                if (-1 == reserveEnd) {
                    reserveEnd = textLength;
                }
                int ampAfter;
                // An '&' that comes before the next space also ends the look-ahead word.
                if (nextAmp != textLength && (ampAfter = text.indexOf('&', testEnd + 1)) < reserveEnd) {
                    reserveEnd = ampAfter;
                }
            }
            // A forced break at or before the candidate takes priority: the line ends at the '&'
            // and the search moves on to the following '&'. Example: for "ab&cd" the first pass
            // breaks at 2 and gives "ab", and the second pass breaks at 5, the end of the text,
            // and gives "cd".
            if (nextAmp <= testEnd) {
                lineBreak = true;
                testEnd = nextAmp;
                nextAmp = text.indexOf('&', nextAmp + 1);
                if (-1 == nextAmp) {
                    nextAmp = textLength;
                }
            }
            // A line is written when a break is forced or when adding the next word would
            // overflow. Example with "aa bb" fitting on one row: candidate 2 is passed over
            // because 0..5 fits, then the end-of-text break at 5 writes "aa bb".
            if (lineBreak || maxWidth < font.substringWidth(text, lineStart, reserveEnd - lineStart)) {
                lineBreak = false;
                // A single word wider than the line is cut. Characters drop off its end until the
                // piece fits within maxWidth - 10, which leaves room for the hyphen appended next.
                if (maxWidth < font.substringWidth(text, lineStart, testEnd - lineStart)) {
                    do {
                        --testEnd;
                    } while (maxWidth - 10 < font.substringWidth(text, lineStart, testEnd - lineStart));
                    stringArray[lineCount] = new StringBuffer().append(text.substring(lineStart, testEnd)).append("-").toString();
                    // Together with the increment below, this makes the next line start at the
                    // first character that was cut off, so that character is not skipped.
                    --testEnd;
                } else {
                    // In the normal case the line excludes the break character, and the increment
                    // below steps past it.
                    stringArray[lineCount] = text.substring(lineStart, testEnd);
                }
                // The array doubles as soon as it is full, so the next store always has a free
                // slot.
                if (++lineCount >= capacity) {
                    String[] temp = new String[capacity];
                    System.arraycopy(stringArray, 0, temp, 0, capacity);
                    capacity <<= 1;
                    stringArray = new String[capacity];
                    System.arraycopy(temp, 0, stringArray, 0, temp.length);
                }
                testEnd++;
                lineStart = testEnd;
            }
            // Stops once the candidate has reached the end of the text. The forced break at
            // textLength has written the last line by then.
            if (testEnd >= textLength) break;
        }
        // Trims the array to the lines actually produced, so lineCount equals the number of rows.
        String[] wrappedLines = new String[lineCount];
        System.arraycopy(stringArray, 0, wrappedLines, 0, lineCount);
        this.wrappedLines = wrappedLines;
        this.lineCount = this.wrappedLines.length;
        // Rows that fit in the 100 px taken by the 50 px top and bottom margins are subtracted
        // from the height; the key scroll limits use this as the page size.
        this.linesPerPage = (this.screenHeight - 50 - 50) / font.getHeight();
        // Scrolling moves in whole lines: each step shifts the text by one font height plus the 1
        // px gap that drawLines adds.
        int lineOffset = this.scrollOffset * (font.getHeight() + 1);
        graphics.setFont(font);
        graphics.setColor(16777215);
        GameView.drawLines(graphics, 50, this.screenHeight - 50, font, this.wrappedLines, x, 50 - lineOffset, 20);
    }

    /**
     * Draws the lines one font height plus 1 px apart, starting at y. A line is skipped when its
     * top is outside [top, bottom), which keeps scrolled text inside the band. Returns the y just
     * after the last line.
     */
    private static int drawLines(Graphics graphics, int top, int bottom, Font font, String[] lines, int x, int y, int anchor) {
        int lineHeight = font.getHeight() + 1;
        graphics.setFont(font);
        int yPosition = y;
        for (int i = 0; i < lines.length; ++i) {
            if (top <= yPosition && yPosition < bottom) {
                graphics.drawString(lines[i], x, yPosition, anchor);
            }
            yPosition += lineHeight;
        }
        return yPosition;
    }

    /**
     * Shows an up arrow, with its bottom at y 50, when the text is scrolled. Shows a down arrow at
     * the bottom of the screen while lines remain below the page. Both tests match the key scroll
     * limits in keyPressed, and anchor 33 is BOTTOM | HCENTER.
     */
    private void drawScrollArrows(Graphics graphics, int pageHeight, int firstLine, int lastLine, int totalLines) {
        try {
            if (this.scrollOffset > 0) {
                graphics.drawImage(Image.createImage("/up.png"), this.getWidth() / 2, 50, 33);
            }
            if (this.scrollOffset < this.lineCount - this.linesPerPage) {
                graphics.drawImage(Image.createImage("/down.png"), this.getWidth() / 2, this.getHeight(), 33);
            }
        } catch (Exception exception) {
        }
    }

    /**
     * With music off, stops any existing music player and returns. Otherwise loads a fresh looping
     * in-game track and starts it. It runs on game-screen paints while initialized is 0 and on
     * resume paths.
     */
    private void startGameMusic() {
        try {
            if (!this.musicOn) {
                if (this.musicPlayer != null) {
                    this.musicPlayer.stop();
                }
                return;
            }
            this.loadMusic("ingame_snail.mid");
            if (this.musicPlayer == null) {
                return;
            }
            this.musicPlayer.start();
        } catch (MediaException mediaException) {
            mediaException.printStackTrace();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Works on the effect player: with music on it loads pick.mid for a single play and starts it,
     * and with music off it stops the effect player.
     */
    public final void playMenuMusic() {
        try {
            if (!this.musicOn) {
                if (this.sfxPlayer != null) {
                    this.sfxPlayer.stop();
                }
                return;
            }
            this.loadSfx("pick.mid");
            if (this.sfxPlayer == null) {
                return;
            }
            this.sfxPlayer.start();
        } catch (MediaException mediaException) {
            System.out.println("************2**************" + mediaException);
            mediaException.printStackTrace();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Stops and releases the music player, then clears the field. The null checks elsewhere then
     * skip volume updates, and the next load creates a new player.
     */
    public final void stopMusic() {
        try {
            if (this.musicPlayer != null) {
                this.musicPlayer.stop();
                this.musicPlayer.deallocate();
                this.musicPlayer = null;
            }
            return;
        } catch (MediaException mediaException) {
            mediaException.printStackTrace();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Does the same as stopMusic for the effect player.
     */
    private void stopSoundEffect() {
        try {
            if (this.sfxPlayer != null) {
                this.sfxPlayer.stop();
                this.sfxPlayer.deallocate();
                this.sfxPlayer = null;
            }
            return;
        } catch (MediaException mediaException) {
            mediaException.printStackTrace();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Called after prepareLevel when a game starts from the menu or restarts after game over. The
     * level-choice path calls it on its own after setting currentLevel.
     */
    public abstract void startLevel();

    /**
     * Runs before startLevel on a menu start and on a retry. The level-choice path does not call
     * it.
     */
    abstract void prepareLevel();

    /**
     * Called from hideNotify and from every path that leaves a game for the menu. The leaving
     * paths first raise score to baseScore + bonusScore when larger.
     */
    public abstract void saveProgress();

    /**
     * Draws the screen chosen by screenState. Several branches end with repaint(), so those
     * screens keep redrawing. The locals _g2d, _pre and their numbered copies are only other names
     * for graphics and this.
     */
    public void paint(Graphics graphics) {
        Graphics _g2d = graphics;
        GameView _pre = this;
        switch (this.screenState) {
            // Scrolling text page for messages[10] under the title messages[2], with the back
            // button drawn bottom-right where the 60 px touch corner leaves the page.
            case 2: {
                Graphics _g2d1 = _g2d;
                GameView _about = _pre;
                _g2d1.setColor(0, 0, 0);
                _g2d1.fillRect(0, 0, _about.getWidth(), _about.getHeight());
                _g2d1.setFont(_about.smallFont);
                _g2d1.setColor(0);
                _g2d1.drawImage(_about.backdropImage, _about.getWidth() / 2, _about.getHeight() / 2, 3);
                _g2d1.drawImage(_about.backButtonImage, _about.getWidth() - _about.backButtonImage.getWidth(), _about.getHeight() - _about.backButtonImage.getHeight(), 0);
                _pre.drawWrappedText(_g2d1, messages[10], _pre.smallFont, 0, 50, 30, 16777215, 20);
                _pre.drawScrollArrows(_g2d, _pre.screenHeight - 100, _pre.scrollOffset * _pre.linesPerPage, _pre.scrollOffset * _pre.linesPerPage + _pre.linesPerPage - 1, _pre.lineCount);
                _g2d1.setColor(16777215);
                _g2d1.drawString(messages[2], _pre.screenWidth / 2, 2, 17);
                break;
            }
            // Resumes a suspended game: clears the pause and prompt flags, resets initialized so
            // music restarts, starts the timer and switches to the game screen.
            case 1111:
                if (_pre.suspended) {
                    _pre.initialized = 0;
                    _pre.confirmDialog = false;
                    _pre.paused = false;
                    _pre.suspended = false;
                    _pre.startTimer();
                    _pre.screenState = 1;
                    break;
                }
                break;
            // Reached from the fifth menu row. It shuts the game down through endGame.
            case 5:
                _pre.endGame();
                break;
            // Draws the splash image at the top-left on a cleared background. createCoins runs on
            // every paint of this screen while splashDone is false, and run() moves on to the menu
            // after 3 s.
            case 9: {
                Graphics _g2d2 = _g2d;
                GameView _about1 = _pre;
                _g2d2.setColor(255, 255, 255);
                _g2d2.fillRect(0, 0, _about1.getWidth(), _about1.getHeight());
                try {
                    _g2d2.drawImage(Image.createImage("/splash.png"), 0, 0, 0);
                    if (_about1.splashDone) break;
                    _about1.createCoins();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                break;
            }
            case 11:
                drawLanguageMenu(graphics);
                break;
            // Draws the logo centered (anchor 3, HCENTER | VCENTER). createObstacles runs on every
            // paint of this screen while splashDone is false, and run() moves on to the splash
            // after 3 s.
            case 7: {
                Graphics _g2d3 = _g2d;
                GameView _about2 = _pre;
                _g2d3.setColor(255, 255, 255);
                _g2d3.fillRect(0, 0, _about2.getWidth(), _about2.getHeight());
                try {
                    _g2d3.drawImage(Image.createImage("/logo.png"), _about2.getWidth() / 2, _about2.getHeight() / 2, 3);
                    if (_about2.splashDone) break;
                    _about2.createObstacles();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                break;
            }
            // Main menu: backdrop, title and five rows, with the best score in a box at the
            // bottom-right. The closing repaint keeps the menu redrawing.
            case 8: {
                Graphics _g2d4 = _g2d;
                GameView _about3 = _pre;
                try {
                    _g2d4.setColor(0);
                    _g2d4.fillRect(0, 0, _about3.getWidth(), _about3.getHeight());
                    String[] _menuItems = {
                            messages[1], messages[2], messages[4], messages[5], messages[6]
                    };
                    _g2d4.fillRect(0, 0, _about3.getWidth(), _about3.getHeight());
                    _g2d4.drawImage(_about3.backdropImage, _about3.getWidth() / 2, _about3.getHeight() / 2, 3);
                    _g2d4.drawImage(Image.createImage("/title.png"), _about3.getWidth() / 2, 0, 17);
                    _about3.menuCount = _menuItems.length;
                    _g2d4.setFont(Font.getFont(0, 1, 0));
                    // Places the rows so the last one ends one spacing above the bottom: height -
                    // 5 * 25 - 25, which is 170 on a 320 px screen. pointerPressed uses the same
                    // value for its hit tests.
                    _about3.menuTop = _about3.getHeight() - _menuItems.length * _about3.menuSpacing - _about3.menuSpacing;
                    _g2d4.setColor(16776960);
                    for (int i2 = 0; i2 < _menuItems.length; ++i2) {
                        _g2d4.drawString(_menuItems[i2], 10, _about3.menuTop + _about3.menuSpacing * i2, 20);
                    }
                    _g2d4.setColor(15962113);
                    // Draws the highlighted row again in a second color; menuIndex is one-based,
                    // hence the - 1.
                    _g2d4.drawString(_menuItems[_about3.menuIndex - 1], 10, _about3.menuTop + _about3.menuSpacing * (_about3.menuIndex - 1), 20);
                    _g2d4.setColor(16777215);
                    _g2d4.setFont(_about3.largeFont);
                    // The score label is anchored BOTTOM | RIGHT at the box's top edge, so it sits
                    // directly above the box drawn next.
                    _g2d4.drawString(messages[3], _about3.screenWidth - 2, _about3.screenHeight - _about3.largeFont.getHeight() - 5, 40);
                    _g2d4.setColor(229, 243, 123);
                    _g2d4.fillRect(_about3.screenWidth - 2 - _about3.largeFont.stringWidth(messages[3]), _about3.screenHeight - _about3.largeFont.getHeight() - 5, _about3.largeFont.stringWidth(messages[3]), _about3.largeFont.getHeight());
                    _g2d4.setColor(24, 0, 255);
                    // The x is the box center plus half the score's width, which with a right
                    // anchor centers the score in the box. The y is the bottom of the box.
                    _g2d4.drawString("" + _about3.score, _about3.screenWidth - 2 - _about3.largeFont.stringWidth(messages[3]) / 2 + _about3.largeFont.stringWidth(Integer.toString(_about3.score)) / 2, _about3.screenHeight - 5, 40);
                    _g2d4.setColor(255, 0, 0);
                    // Stroke style 1 is DOTTED.
                    _g2d4.setStrokeStyle(1);
                    _g2d4.drawRect(_about3.screenWidth - 2 - _about3.largeFont.stringWidth(messages[3]), _about3.screenHeight - _about3.largeFont.getHeight() - 5, _about3.largeFont.stringWidth(messages[3]), _about3.largeFont.getHeight());
                    _about3.repaint();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                break;
            }
            // Game screen. The subclass draws the scene unless the game is suspended, then one of
            // two overlays appears. The pause panel has the play button bottom-left, the back
            // button bottom-right and messages[8]. The exit prompt has messages[7], NO bottom-left
            // and YES bottom-right. Both match the 50 px touch corners in pointerPressed.
            case 1: {
                if (!this.suspended) {
                    this.drawGame(graphics);
                }
                if (this.paused && this.suspended && !this.confirmDialog) {
                    Graphics _g2d5 = graphics;
                    GameView _about4 = this;
                    _g2d5.setFont(_about4.largeFont);
                    _g2d5.setColor(16777215);
                    try {
                        _g2d5.drawImage(_about4.gameImage, _about4.getWidth() / 2, _about4.getHeight() / 2, 3);
                        _g2d5.drawImage(_about4.backButtonImage, _about4.getWidth() - _about4.backButtonImage.getWidth(), _about4.getHeight() - _about4.backButtonImage.getHeight(), 0);
                        _g2d5.drawImage(_about4.playButtonImage, 0, _about4.getHeight() - _about4.playButtonImage.getHeight(), 0);
                        _g2d5.drawString(messages[8], _about4.getWidth() / 2, _about4.getHeight() / 2 - _about4.largeFont.getHeight() / 2, 17);
                        _about4.repaint();
                    } catch (Exception exception) {
                    }
                } else if (this.confirmDialog) {
                    Graphics _g2d6 = graphics;
                    GameView _about5 = this;
                    try {
                        // Size 16 is the large system font. The text is still positioned using
                        // largeFont's height.
                        _g2d6.setFont(Font.getFont(0, 1, 16));
                        _g2d6.setColor(16777215);
                        _g2d6.drawImage(_about5.gameImage, _about5.getWidth() / 2, _about5.getHeight() / 2, 3);
                        _g2d6.drawString(messages[7], _about5.getWidth() / 2, _about5.getHeight() / 2 - _about5.largeFont.getHeight() / 2, 17);
                        _g2d6.drawString("YES", _about5.getWidth(), _about5.getHeight(), 40);
                        _g2d6.drawString("NO", 0, _about5.getHeight(), 36);
                        _about5.repaint();
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
                // Starts the music once per entry into the game; any path that resets initialized
                // makes this run again.
                if (this.initialized == 0) {
                    this.startGameMusic();
                    this.initialized = 1;
                }
                break;
            }
            // Volume page. The left and right arrows at the side centers match the 60 px touch
            // strips that step the volume, and the back button sits in the bottom-right corner.
            case 3: {
                Graphics _g2d7 = _g2d;
                GameView _about6 = _pre;
                _g2d7.setColor(0);
                _g2d7.fillRect(0, 0, _about6.getWidth(), _about6.getHeight());
                try {
                    _g2d7.setColor(16777215);
                    _g2d7.setFont(_about6.largeFont);
                    _g2d7.setColor(16777215);
                    _g2d7.drawImage(_about6.backdropImage, _about6.getWidth() / 2, _about6.getHeight() / 2, 3);
                    _g2d7.drawImage(_about6.backButtonImage, _about6.getWidth() - _about6.backButtonImage.getWidth(), _about6.getHeight() - _about6.backButtonImage.getHeight(), 0);
                    _g2d7.drawImage(Image.createImage("/left.png"), 2, _about6.getHeight() / 2 - Image.createImage("/left.png").getHeight() / 2, 20);
                    _g2d7.drawImage(Image.createImage("/right.png"), _about6.getWidth() - 2, _about6.getHeight() / 2 - Image.createImage("/left.png").getHeight() / 2, 24);
                    _g2d7.drawString(messages[4], _about6.screenWidth / 2, 2, 17);
                    _g2d7.drawImage(Image.createImage("/vol.png"), _about6.getWidth() / 2 - _about6.volume0Image.getWidth() / 2, _about6.getHeight() / 2, 3);
                    _g2d7.drawImage(_about6.volume0Image, _about6.getWidth() / 2 + _about6.volume0Image.getWidth() / 3, _about6.getHeight() / 2, 3);
                    // the clip width reveals the filled bar in proportion to the volume
                    _g2d7.setClip(_about6.getWidth() / 2 - _about6.volume0Image.getWidth() / 5, _about6.getHeight() / 2 - 25, 16 * _about6.volumeLevel, 55);
                    _g2d7.drawImage(_about6.volume1Image, _about6.getWidth() / 2 + _about6.volume0Image.getWidth() / 3, _about6.getHeight() / 2, 3);
                    _about6.repaint();
                    break;
                } catch (Exception exception) {
                    exception.printStackTrace();
                    break;
                }
            }
            // Scrolling text page for messages[11] under the title messages[5], with the text
            // indented to x 10.
            case 4: {
                Graphics _g2d8 = _g2d;
                GameView _about7 = _pre;
                _g2d8.setColor(0, 0, 0);
                _g2d8.fillRect(0, 0, _about7.getWidth(), _about7.getHeight());
                _g2d8.setColor(0);
                _g2d8.setFont(_about7.largeFont);
                _g2d8.setColor(16777215);
                _g2d8.drawImage(_about7.backdropImage, _about7.getWidth() / 2, _about7.getHeight() / 2, 3);
                _g2d8.drawImage(_about7.backButtonImage, _about7.getWidth() - _about7.backButtonImage.getWidth(), _about7.getHeight() - _about7.backButtonImage.getHeight(), 0);
                _g2d8.drawString(messages[5], _about7.screenWidth / 2, 2, 17);
                _g2d8.setFont(_about7.smallFont);
                _pre.drawWrappedText(_g2d8, messages[11], _pre.smallFont, 10, 50, 30, 16777215, 20);
                _pre.drawScrollArrows(_g2d, _pre.screenHeight - 100, _pre.scrollOffset * _pre.linesPerPage, _pre.scrollOffset * _pre.linesPerPage + _pre.linesPerPage - 1, _pre.lineCount);
            }
        }
    }

    /**
     * Subclass timer control, called wherever the game starts, pauses, resumes or is left.
     */
    abstract void startTimer();

    /**
     * Subclass resource setup, called once from the constructor.
     */
    abstract void initResources();

    abstract void stopTimer();

    /**
     * Called from paint and from the run loop. The loop draws straight to the off-screen buffer of
     * the GameCanvas and flushes it.
     */
    abstract void drawGame(Graphics graphics);

    /**
     * Stops the music and records the highest level reached. It then stops the timer and clears
     * running so run() ends, and finally hands over to the subclass. It is reached from the fifth
     * menu row, from the exit prompt's YES corner and from '#' while the prompt is up.
     */
    private void endGame() {
        this.stopMusic();
        if (this.maxLevel < this.currentLevel) {
            this.maxLevel = this.currentLevel;
        }
        try {
            this.stopTimer();
            this.running = false;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        this.onGameEnd();
    }

    /**
     * Subclass step that runs last in endGame, after the loop flag is cleared.
     */
    abstract void onGameEnd();

    /**
     * Called by the platform when the canvas leaves the screen. It saves and releases both
     * players. During a game it also suspends play behind the exit prompt and stops the timer, so
     * the game screen shows YES and NO on return instead of live play.
     */
    public void hideNotify() {
        try {
            this.saveProgress();
            this.stopMusic();
            this.stopSoundEffect();
            if (this.screenState == 1) {
                this.suspended = true;
                this.confirmDialog = true;
                this.stopTimer();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Touch input by screen: the rows of the language and main menus, 60 px corners and side
     * strips on the text and volume pages, and 50 px corners plus the play area during a game.
     */
    protected void pointerPressed(int x, int y) {
        if (this.screenState == 11) {
            // Example: with two languages on a 320 px screen, any tap at y 142 or lower on the
            // screen is ignored.
            if (y >= this.getHeight() / 4 + 31 * this.langCount) {
                return; // below the last listed language
            }
            // Each band runs in x from the label's left edge minus 26 to four fifths of the width,
            // and in y strictly inside one 31 px row. A tap exactly on a row boundary matches no
            // row. Example: on a 320 px screen, y 100 falls in row 0, which runs from 80 to 111.
            if (x > this.screenWidth / 3 + this.screenWidth / 10 - 31 && x < this.getWidth() - this.getWidth() / 5 && y > this.getHeight() / 4 && y < this.getHeight() / 4 + 31) {
                this.languageIndex = 0;
                loadStrings(langFiles[this.langIndexes[this.languageIndex]]);
                // The strings are loaded before the switch to the logo screen, so every screen
                // after it has its text.
                this.screenState = 7;
                System.out.println("lang 11111111111");
                this.repaint();
            } else if (x > this.screenWidth / 3 + this.screenWidth / 10 - 31 && x < this.getWidth() - this.getWidth() / 5 && y > this.getHeight() / 4 + 31 && y < this.getHeight() / 4 + 62) {
                this.languageIndex = 1;
                loadStrings(langFiles[this.langIndexes[this.languageIndex]]);
                this.screenState = 7;
                this.repaint();
            } else if (x > this.screenWidth / 3 + this.screenWidth / 10 - 31 && x < this.getWidth() - this.getWidth() / 5 && y > this.getHeight() / 4 + 62 && y < this.getHeight() / 4 + 93) {
                this.languageIndex = 2;
                loadStrings(langFiles[this.langIndexes[this.languageIndex]]);
                this.screenState = 7;
                this.repaint();
            } else if (x > this.screenWidth / 3 + this.screenWidth / 10 - 31 && x < this.getWidth() - this.getWidth() / 5 && y > this.getHeight() / 4 + 93 && y < this.getHeight() / 4 + 124) {
                this.languageIndex = 3;
                loadStrings(langFiles[this.langIndexes[this.languageIndex]]);
                this.screenState = 7;
                this.repaint();
            } else if (x > this.screenWidth / 3 + this.screenWidth / 10 - 31 && x < this.getWidth() - this.getWidth() / 5 && y > this.getHeight() / 4 + 124 && y < this.getHeight() / 4 + 155) {
                this.languageIndex = 4;
                loadStrings(langFiles[this.langIndexes[this.languageIndex]]);
                this.screenState = 7;
                this.repaint();
            } else if (x > this.screenWidth / 3 + this.screenWidth / 10 - 31 && x < this.getWidth() - this.getWidth() / 5 && y > this.getHeight() / 4 + 155 && y < this.getHeight() / 4 + 186) {
                this.languageIndex = 5;
                loadStrings(langFiles[this.langIndexes[this.languageIndex]]);
                this.screenState = 7;
                this.repaint();
            }
            return;
        }
        if (this.screenState == 8) {
            // Set when a tap lands on a row. x must lie between 10 and half the width, and y
            // strictly inside one 25 px row counted from menuTop.
            int tapped = 0;
            if (x < this.getWidth() / 2 && x > 10 && y > this.menuTop + 0 && y < this.menuTop + this.menuSpacing) {
                this.menuIndex = 1;
                ++tapped;
            } else if (x < this.getWidth() / 2 && x > 10 && y > this.menuTop + this.menuSpacing && y < this.menuTop + (this.menuSpacing << 1)) {
                this.menuIndex = 2;
                ++tapped;
            } else if (x < this.getWidth() / 2 && x > 10 && y > this.menuTop + (this.menuSpacing << 1) && y < this.menuTop + this.menuSpacing * 3) {
                this.menuIndex = 3;
                ++tapped;
            } else if (x < this.getWidth() / 2 && x > 10 && y > this.menuTop + this.menuSpacing * 3 && y < this.menuTop + (this.menuSpacing << 2)) {
                this.menuIndex = 4;
                ++tapped;
            } else if (x < this.getWidth() / 2 && x > 10 && y > this.menuTop + (this.menuSpacing << 2) && y < this.menuTop + this.menuSpacing * 5) {
                this.menuIndex = 5;
                ++tapped;
            }
            if (tapped != 0) {
                // The row number becomes the next state. Row 1 starts the game with the timer,
                // prepareLevel and startLevel, and row 5 ends it on the next paint.
                this.screenState = this.menuIndex;
                if (this.screenState == 1) {
                    this.suspended = false;
                    this.paused = false;
                    this.startTimer();
                    this.prepareLevel();
                    this.startLevel();
                } else if (this.screenState == 2 || this.screenState == 4 || this.screenState == 6) {
                    this.stopSoundEffect();
                }
                this.repaint();
            }
        } else if (this.screenState == 4) {
            // The bottom-right 60 px corner, where the back button is drawn, returns to the menu
            // and resets the scroll.
            if (x > this.getWidth() - 60 && y > this.getHeight() - 60) {
                this.scrollOffset = 0;
                this.screenState = 8;
                this.repaint();
            }
        } else if (this.screenState == 2) {
            if (x > this.getWidth() - 60 && y > this.getHeight() - 60) {
                this.scrollOffset = 0;
                this.screenState = 8;
                this.repaint();
            }
        } else if (this.screenState == 3) {
            // The left strip beside the vertical center lowers the step. Reaching 0 also turns
            // music off, so startGameMusic stops the track instead of loading it.
            if (x < 60 && y > this.getHeight() / 2 - 50 && y < this.getHeight() / 2 + 50) {
                if (this.volumeLevel > 0) {
                    --this.volumeLevel;
                    if (this.musicPlayer != null) {
                        // The control is only used while its player exists. stopMusic nulls the
                        // player but leaves this field set.
                        this.musicVolume.setLevel(this.volumeLevel * 20);
                    }
                    if (this.sfxPlayer != null) {
                        this.sfxVolume.setLevel(this.volumeLevel * 20);
                    }
                }
                if (this.volumeLevel == 0) {
                    this.musicOn = false;
                }
                this.screenState = 3;
                // Cleared so the next game paint starts the music again at the new setting.
                this.initialized = 0;
                this.repaint();
            } else if (x > this.getWidth() - 60 && y > this.getHeight() / 2 - 50 && y < this.getHeight() / 2 + 50) {
                // The right strip raises the step up to 5 and turns music back on.
                if (this.volumeLevel < 5) {
                    this.musicOn = true;
                    ++this.volumeLevel;
                    if (this.musicPlayer != null) {
                        this.musicVolume.setLevel(this.volumeLevel * 20);
                    }
                    if (this.sfxPlayer != null) {
                        this.sfxVolume.setLevel(this.volumeLevel * 20);
                    }
                }
                this.screenState = 3;
                this.initialized = 0;
                this.repaint();
            } else if (x > this.getWidth() - 60 && y > this.getHeight() - 60) {
                this.screenState = 8;
                this.repaint();
            }
        } else if (this.screenState == 1) {
            // Pause panel: the bottom-left corner resumes the timer and music, and the
            // bottom-right corner saves and returns to the menu.
            if (this.paused && this.screenState == 1 && !this.gameOver && !this.confirmDialog) {
                if (x < 50 && y > this.getHeight() - 50) {
                    this.startTimer();
                    this.paused = false;
                    this.suspended = false;
                    this.stopSoundEffect();
                    this.startGameMusic();
                    this.repaint();
                } else if (x > this.getWidth() - 50 && y > this.getHeight() - 50) {
                    try {
                        if (this.screenState == 1) {
                            this.suspended = true;
                            this.stopTimer();
                            // Keeps the best total: score only rises to baseScore + bonusScore.
                            // Example: score 40 with 25 + 20 becomes 45, while score 50 stays.
                            if (this.score < this.baseScore + this.bonusScore) {
                                this.score = this.baseScore + this.bonusScore;
                            }
                            this.saveProgress();
                            this.stopMusic();
                            this.stopSoundEffect();
                        }
                        this.initialized = 0;
                        this.screenState = 8;
                        this.repaint();
                    } catch (Exception exception) {
                        return;
                    }
                }
            } else if (this.confirmDialog) {
                // Exit prompt: the NO corner at the bottom-left resumes the timer and music, and
                // the YES corner at the bottom-right ends the game.
                if (this.screenState == 1 && this.suspended) {
                    if (x < 50 && y > this.getHeight() - 50) {
                        this.startTimer();
                        this.initialized = 0;
                        this.suspended = false;
                        this.confirmDialog = false;
                        this.startGameMusic();
                        this.repaint();
                    } else if (x > this.getWidth() - 50 && y > this.getHeight() - 50) {
                        this.endGame();
                        this.repaint();
                    }
                }
            } else if (this.screenState == 1 && this.gameOver && !this.confirmDialog) {
                // After game over, the bottom-left corner restarts the level and the bottom-right
                // corner saves and returns to the menu.
                if (x < 50 && y > this.getHeight() - 50) {
                    try {
                        this.gameOver = false;
                        this.paused = false;
                        this.confirmDialog = false;
                        this.splashDone = false;
                        this.prepareLevel();
                        this.startLevel();
                        this.initialized = 0;
                        this.stopSoundEffect();
                        this.screenState = 1;
                        this.repaint();
                    } catch (Exception exception) {
                        return;
                    }
                } else if (x > this.getWidth() - 50 && y > this.getHeight() - 50) {
                    try {
                        this.suspended = true;
                        this.stopTimer();
                        if (this.score < this.baseScore + this.bonusScore) {
                            this.score = this.baseScore + this.bonusScore;
                        }
                        this.saveProgress();
                        System.out.println("back pressssssssed" + this.score);
                        this.stopMusic();
                        this.stopSoundEffect();
                        this.initialized = 0;
                        this.screenState = 8;
                        this.repaint();
                    } catch (Exception exception) {
                        return;
                    }
                }
            } else if (x > this.getWidth() - 50 && y < 50) {
                if (!this.suspended && !this.paused && this.screenState == 1 && !this.gameOver) {
                    this.paused = true;
                    this.suspended = true;
                    this.stopSoundEffect();
                    this.stopMusic();
                    this.stopTimer();
                    this.repaint();
                }
            } else if (x > 10 && y > 35 && !this.suspended && !this.sideLock) {
                if (!this.gameOver && !this.movingRight) {
                    this.movingRight = true;
                    this.turned = true;
                    this.movingLeft = false;
                } else if (!this.gameOver && !this.movingLeft) {
                    this.movingLeft = true;
                    this.turned = true;
                    this.movingRight = false;
                }
            }
        }
    }

    /**
     * Handles keys as game actions from getGameAction (1 UP, 6 DOWN, 2 LEFT, 5 RIGHT, 8 FIRE) and
     * as raw MIDP key codes: 42 is '*', 35 is '#', and 50, 52, 53, 54 and 56 are the digits 2, 4,
     * 5, 6 and 8. The language menu, the exit prompt, the pause toggle and leaving the game are
     * handled first, then a switch on the current state. Exceptions are printed.
     */
    public void keyPressed(int keyCode) {
        int gameActionCode = this.getGameAction(keyCode);
        try {
            if (this.screenState == 11) {
                if (gameActionCode == 6) {
                    System.out.println("count:::" + this.languageIndex);
                    // DOWN wraps: with three languages, row 2 goes back to row 0.
                    if (this.languageIndex > this.langCount - 2) {
                        this.languageIndex = 0;
                    } else {
                        ++this.languageIndex;
                    }
                    this.repaint();
                }
                if (gameActionCode == 1) {
                    --this.languageIndex;
                    if (this.languageIndex < 0) {
                        this.languageIndex = this.langCount - 1;
                    }
                    this.repaint();
                }
                // FIRE loads the highlighted language and moves on to the logo screen.
                if (gameActionCode == 8) {
                    loadStrings(langFiles[this.langIndexes[this.languageIndex]]);
                    this.screenState = 7;
                    this.repaint();
                }
            }
            // While the exit prompt is up nothing below runs. '*' in the game clears the prompt
            // and the suspension, and '#' ends the game.
            if (this.confirmDialog) {
                if (this.screenState == 1 && keyCode == 42) {
                    if (this.suspended) {
                        this.initialized = 0;
                        this.stopSoundEffect();
                        this.suspended = false;
                        this.confirmDialog = false;
                        this.screenState = 1;
                        this.repaint();
                    }
                } else if (keyCode == 35) {
                    this.endGame();
                }
                return;
            }
            // '*' pauses a running game, and a later press of '*' resumes it.
            if (!this.suspended && !this.paused && this.screenState == 1 && !this.gameOver && keyCode == 42) {
                this.paused = true;
                this.suspended = true;
                this.stopSoundEffect();
                this.stopMusic();
                this.stopTimer();
                this.repaint();
            } else if (this.paused && keyCode == 42 && this.screenState == 1) {
                this.startTimer();
                this.paused = false;
                this.suspended = false;
                this.stopSoundEffect();
                this.startGameMusic();
                this.repaint();
            } else if (keyCode == 35 && this.screenState == 1) {
                try {
                    if (this.screenState == 1) {
                        this.suspended = true;
                        this.stopTimer();
                        if (this.score < this.baseScore + this.bonusScore) {
                            this.score = this.baseScore + this.bonusScore;
                        }
                        this.saveProgress();
                        this.stopMusic();
                        this.stopSoundEffect();
                    }
                    this.initialized = 0;
                    this.screenState = 8;
                    this.repaint();
                } catch (Exception exception) {
                }
            }
            // Per-screen keys. This runs after the checks above in the same call, so it sees any
            // state those checks changed.
            switch (this.screenState) {
                case 2: {
                    if (gameActionCode == 8 || keyCode == 53 || keyCode == 35) {
                        this.screenState = 8;
                        this.initialized = 0;
                        this.repaint();
                    }
                    // Scrolls one line at a time within 0 to lineCount - linesPerPage. Example: 25
                    // lines with 10 per page allow offsets 0 to 15.
                    if (gameActionCode == 1 && this.linesPerPage * this.scrollOffset > 0) {
                        --this.scrollOffset;
                        this.repaint();
                    } else if (gameActionCode == 6 && this.scrollOffset < this.lineCount - this.linesPerPage) {
                        ++this.scrollOffset;
                        this.repaint();
                    }
                    this.repaint();
                    return;
                }
                case 3: {
                    if (gameActionCode == 8 || keyCode == 35) {
                        this.screenState = 8;
                        this.initialized = 0;
                        this.repaint();
                    }
                    // LEFT lowers the step, and reaching 0 turns music off, as with the left touch
                    // strip.
                    if (gameActionCode == 2) {
                        if (this.volumeLevel > 0) {
                            --this.volumeLevel;
                            if (this.musicPlayer != null) {
                                this.musicVolume.setLevel(this.volumeLevel * 20);
                            }
                            if (this.sfxPlayer != null) {
                                this.sfxVolume.setLevel(this.volumeLevel * 20);
                            }
                        }
                        if (this.volumeLevel == 0) {
                            this.musicOn = false;
                        }
                        this.screenState = 3;
                        this.initialized = 0;
                        this.repaint();
                        return;
                    }
                    // RIGHT raises the step up to 5 and turns music on.
                    if (gameActionCode == 5) {
                        if (this.volumeLevel < 5) {
                            this.musicOn = true;
                            ++this.volumeLevel;
                            if (this.musicPlayer != null) {
                                this.musicVolume.setLevel(this.volumeLevel * 20);
                            }
                            if (this.sfxPlayer != null) {
                                this.sfxVolume.setLevel(this.volumeLevel * 20);
                            }
                        }
                        this.screenState = 3;
                        this.repaint();
                        return;
                    }
                    return;
                }
                case 4: {
                    if (gameActionCode == 8 || keyCode == 53 || keyCode == 35) {
                        this.screenState = 8;
                        this.initialized = 0;
                        this.repaint();
                    }
                    if (gameActionCode == 1 && this.linesPerPage * this.scrollOffset > 0) {
                        --this.scrollOffset;
                        this.repaint();
                        return;
                    }
                    if (gameActionCode == 6 && this.scrollOffset < this.lineCount - this.linesPerPage) {
                        ++this.scrollOffset;
                        this.repaint();
                        return;
                    }
                    return;
                }
                case 6: {
                    if (gameActionCode == 8 || keyCode == 53 || keyCode == 35) {
                        this.screenState = 8;
                        this.initialized = 0;
                        this.repaint();
                    }
                    return;
                }
                // Keys reach the subclass only while the game is not suspended. After game over,
                // FIRE or '5' restarts the level unless the prompt is up.
                case 1: {
                    if (!this.suspended) {
                        this.handleKey(keyCode);
                    }
                    if (!this.gameOver || gameActionCode != 8 && keyCode != 53 || this.confirmDialog) return;
                    try {
                        this.gameOver = false;
                        this.paused = false;
                        this.confirmDialog = false;
                        this.splashDone = false;
                        this.prepareLevel();
                        this.startLevel();
                        this.initialized = 0;
                        this.stopSoundEffect();
                        this.screenState = 1;
                        this.repaint();
                    } catch (Exception exception) {
                    }
                    return;
                }
                // Levels cycle from 1 to 12: RIGHT or '6' goes forward and LEFT or '4' goes back,
                // so RIGHT from 12 gives 1. '#' returns to the menu.
                case 122: {
                    if (keyCode == 35) {
                        this.screenState = 8;
                        this.initialized = 0;
                        this.repaint();
                    }
                    if (gameActionCode == 5 || keyCode == 54) {
                        if (this.selectedLevel < 12) {
                            ++this.selectedLevel;
                        } else {
                            this.selectedLevel = 1;
                        }
                    } else if (gameActionCode == 2 || keyCode == 52) {
                        if (this.selectedLevel > 1) {
                            --this.selectedLevel;
                        } else {
                            this.selectedLevel = 12;
                        }
                    }
                    // FIRE or '5' starts the chosen level only if it does not exceed maxLevel.
                    if ((gameActionCode == 8 || keyCode == 53) && this.selectedLevel <= this.maxLevel) {
                        this.currentLevel = this.selectedLevel;
                        if (this.suspended) {
                            this.suspended = false;
                        }
                        this.startTimer();
                        this.startLevel();
                        this.initialized = 0;
                        this.screenState = 1;
                    }
                    this.repaint();
                    return;
                }
                // Menu rows wrap: with menuCount 5, DOWN from 5 gives 1 and UP from 1 gives 5.
                // menuCount is set when the menu is painted. FIRE or '5' enters the state of the
                // highlighted row.
                case 8: {
                    if (gameActionCode == 6 || keyCode == 56) {
                        if (this.menuIndex > this.menuCount - 1) {
                            this.menuIndex = 1;
                        } else {
                            ++this.menuIndex;
                        }
                        this.repaint();
                    }
                    if (gameActionCode == 1 || keyCode == 50) {
                        --this.menuIndex;
                        if (this.menuIndex <= 0) {
                            this.menuIndex = this.menuCount;
                        }
                        this.repaint();
                    }
                    if (gameActionCode == 8 || keyCode == 53) {
                        this.screenState = this.menuIndex;
                        if (this.screenState == 1) {
                            this.suspended = false;
                            this.paused = false;
                            this.startTimer();
                            this.prepareLevel();
                            this.startLevel();
                        }
                        this.repaint();
                    }
                    this.repaint();
                    return;
                }
                default:
                    return;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Receives raw key codes while the game screen is active and not suspended.
     */
    abstract void handleKey(int keyCode);

    /**
     * Pauses the calling thread; an interruption is only printed.
     */
    private static void sleep(int n) {
        try {
            Thread.sleep(n);
        } catch (InterruptedException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Screen loop. It times the logo (3 s) and splash (3 s) screens, keeps the menu and
     * level-choice screens repainting, and during a game draws each pass straight to the
     * GameCanvas buffer. It derives the start screen from langCount again and exits once endGame
     * clears running.
     */
    public void run() {
        Graphics graphics = this.getGraphics();
        if (this.langCount == 1) {
            this.screenState = 7;
        } else {
            this.screenState = 11;
        }
        while (this.running) {
            if (!this.suspended) {
                if (this.screenState == 7) {
                    // While suspended the logo and splash timers do not advance, because this
                    // block is skipped.
                    GameView.sleep(3000);
                    this.screenState = 9;
                    this.repaint();
                } else if (this.screenState == 9) {
                    GameView.sleep(3000);
                    this.screenState = 8;
                    this.repaint();
                } else if (this.screenState == 8) {
                    this.repaint();
                } else if (this.screenState == 122) {
                    this.repaint();
                }
            }
            if (this.screenState == 1) {
                // After a reset to 0 the next pass only counts up; from then on every pass draws
                // and flushes. No drawing happens while the game is suspended.
                if (this.frameCounter > 0 && !this.suspended) {
                    this.drawGame(graphics);
                    this.flushGraphics();
                    this.frameCounter = 0;
                }
                ++this.frameCounter;
            }
        }
    }

    /**
     * Called on each paint of the logo screen while splashDone is false.
     */
    public abstract void createObstacles();

    /**
     * Called on each paint of the splash screen while splashDone is false.
     */
    public abstract void createCoins();

    /**
     * Forwards key releases to the subclass only during an active, unsuspended game.
     */
    protected void keyReleased(int keyCode) {
        if (this.screenState == 1 && !this.suspended) {
            this.handleKeyReleased(keyCode);
        }
    }

    /**
     * Receives raw key codes of released keys while the game is running.
     */
    abstract void handleKeyReleased(int keyCode);

    /**
     * Forwards auto-repeated keys to the subclass only during an active, unsuspended game.
     */
    protected void keyRepeated(int keyCode) {
        if (this.screenState == 1 && !this.suspended) {
            this.handleKeyRepeated(keyCode);
        }
    }

    /**
     * Receives raw key codes of held, repeating keys while the game is running.
     */
    abstract void handleKeyRepeated(int keyCode);
}
