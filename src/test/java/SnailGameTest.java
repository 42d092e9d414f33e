/*
 * Walks one running game through its screens in a fixed order, each test leaving the phone where
 * the next expects it, mostly at the menu. backToMenu presses pound after any test that ends in
 * state 1. Keys and taps go through the emulator's display. Exact cases pause a round with
 * pausedRound, place sprites by hand and call step, which runs one game-loop pass directly, so
 * outcomes do not hang on timing. Private canvas state is reached through Phone's reflection
 * helpers, and nextStart builds a second canvas to check what a fresh start sees.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Player;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

// One phone for the whole class, so the tests run in name order; the last one exits the game.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SnailGameTest extends Phone {
    static int width;
    static int height;

    @BeforeClass
    public static void start() throws Exception {
        startPhone();
        width = canvas.getWidth();
        height = canvas.getHeight();
    }

    @Test
    public void t01_startShowsTheLanguageListOnceAndAgainAfterAPause() throws Exception {
        // The phone starts in state 11 with six languages; after a pause and a second startApp the
        // same canvas must still be current, since EMidlet builds it only while none exists.
        assertEquals(11, state());
        assertEquals(6, get(canvas, "langCount"));
        MIDletBridge.getMIDletAccess(midlet).pauseApp();
        MIDletBridge.getMIDletAccess(midlet).startApp();
        settle();
        assertSame(canvas, Display.getDisplay(midlet).getCurrent());
    }

    @Test
    public void t02_languageByKeysOrTapThenLogoSplashAndMenu() throws Exception {
        Thread.sleep(2000); // as long as a player reads the list: the game loop gets compiled meanwhile
        // UP gives index 5, so the list wraps upward; the two DOWNs go from 5 round to 0 and then
        // to 1, whose menu word is "Spielen".
        action(Canvas.UP);
        assertEquals(5, get(canvas, "languageIndex"));
        action(Canvas.DOWN);
        action(Canvas.DOWN);
        action(Canvas.FIRE);
        assertEquals("Spielen", GameView.messages[1]);
        assertEquals(7, state());

        // The fresh canvas takes a tap a quarter of its height plus 2 × 31 + 15 pixels down; the
        // tap must switch the shared messages to "Jugar" and move that canvas to state 7.
        SnailGameCanvas next = nextStart();
        next.pointerPressed(next.getWidth() / 2, next.getHeight() / 4 + 2 * 31 + 15);
        assertEquals("Jugar", GameView.messages[1]);
        assertEquals(7, get(next, "screenState"));
        set(next, "running", false);

        // With running cleared on the second canvas, the shown canvas must pass state 9 and then
        // reach the menu, 8, with no input.
        waitFor(() -> state() == 9, 5000);
        waitFor(() -> state() == 8, 5000);
    }

    @Test
    public void t03_menuOpensItsEntriesByKeysAndTaps() throws Exception {
        // DOWN and FIRE open state 2; after pound, 8 moves down and 5 opens state 3, and after
        // FIRE a tap 85 pixels below menuTop opens state 4, which a bottom-right tap leaves for
        // the menu.
        action(Canvas.DOWN);
        action(Canvas.FIRE);
        assertEquals(2, state());
        key(Canvas.KEY_POUND);
        key(Canvas.KEY_NUM8);
        key(Canvas.KEY_NUM5);
        assertEquals(3, state());
        action(Canvas.FIRE);
        tap(20, (Integer) get(canvas, "menuTop") + 3 * 25 + 10);
        assertEquals(4, state());
        tap(width - 10, height - 10);
        assertEquals(8, state());
    }

    @Test
    public void t04_menuWrapsAround() throws Exception {
        // UP from entry 1 wraps to 5 and DOWN back to 1; the 2 and 8 keys do the same as UP and
        // DOWN.
        select(1);
        action(Canvas.UP);
        assertEquals(5, canvas.menuIndex);
        action(Canvas.DOWN);
        assertEquals(1, canvas.menuIndex);
        key(Canvas.KEY_NUM2);
        assertEquals(5, canvas.menuIndex);
        key(Canvas.KEY_NUM8);
        assertEquals(1, canvas.menuIndex);
    }

    @Test
    public void t05_playRowsRiseSnailFallsSteersAndIsPushedOut() throws Exception {
        // Live play: the first row must rise, the snail must fall, and after RIGHT its x must pass
        // its own width.
        open(1);
        assertEquals(1, state());
        Sprite player = sprite("player");
        Sprite row = rows()[0];
        int rowY = row.getY();
        int playerY = player.getY();
        action(Canvas.RIGHT);
        waitFor(() -> row.getY() < rowY, 10000);
        waitFor(() -> player.getY() > playerY, 10000);
        waitFor(() -> player.getX() > player.getWidth(), 10000);
        // LEFT and a tap at mid-screen each set one direction flag and clear the other; that tap
        // sets right.
        action(Canvas.LEFT);
        assertTrue(canvas.movingLeft && !canvas.movingRight);
        tap(width / 2, height / 2);
        assertTrue(canvas.movingRight && !canvas.movingLeft);
        // Once pushed out, the snail is hidden and score holds at least the sum of both parts.
        pushedOut();
        assertFalse(player.isVisible());
        assertTrue(canvas.score >= canvas.baseScore + canvas.bonusScore);
    }

    @Test
    public void t06_afterGameOverRetryOrBackToMenu() throws Exception {
        // FIRE after game over starts a new round at once in state 1, the 5 key also restarts, and
        // a bottom-right tap returns to the menu.
        open(1);
        pushedOut();
        action(Canvas.FIRE);
        assertFalse(canvas.gameOver);
        assertTrue(sprite("player").isVisible());
        assertEquals(1, state());
        pushedOut();
        key(Canvas.KEY_NUM5);
        assertFalse(canvas.gameOver);
        pushedOut();
        tap(width - 10, height - 10);
        assertEquals(8, state());
    }

    @Test
    public void t06b_aStepWhileANewRoundIsSetUpDoesNotEndIt() throws Exception {
        pausedRound();
        sprite("player").setPosition(50, 0); // where the last game over left the snail
        // The snail is left at y 0, and a step falls between prepareLevel and startLevel, yet the
        // new round must not begin in game over.
        canvas.prepareLevel();
        step(); // the game loop goes on while Play or retry sets the round up
        canvas.startLevel();
        assertFalse(canvas.gameOver);
    }

    @Test
    public void t07_pauseAndResumeByKeysAndButtons() throws Exception {
        // Star pauses and the first row stands still; star again resumes, and the row must move
        // within two seconds.
        open(1);
        key(Canvas.KEY_STAR);
        assertTrue((Boolean) get(canvas, "paused"));
        Sprite row = rows()[0];
        int rowY = standsStill(row);
        key(Canvas.KEY_STAR);
        assertFalse((Boolean) get(canvas, "paused"));
        waitFor(() -> row.getY() != rowY, 2000);

        // A top-right tap pauses and a bottom-left tap resumes; pausing again and tapping
        // bottom-right leaves for the menu.
        tap(width - 10, 10);
        assertTrue((Boolean) get(canvas, "paused"));
        tap(10, height - 10);
        assertFalse(canvas.suspended);
        tap(width - 10, 10);
        tap(width - 10, height - 10);
        assertEquals(8, state());

        // FIRE on the menu opens the entry still selected by open(1), and pound while paused
        // returns to the menu.
        action(Canvas.FIRE);
        key(Canvas.KEY_STAR);
        assertTrue((Boolean) get(canvas, "paused"));
        key(Canvas.KEY_POUND);
        assertEquals(8, state());
    }

    @Test
    public void t08_aRowLeavingTheTopScoresOneAndACoinFive() throws Exception {
        Sprite[] rows = pausedRound();
        Sprite player = sprite("player");
        // The row's bottom edge sits 5 pixels below the top, so one step carries it out:
        // bonusScore becomes 1 and the row is moved below the screen.
        rows[0].setPosition(0, -rows[0].getHeight() + 5);
        player.setPosition(50, 100);
        step();
        assertEquals(1, canvas.bonusScore);
        assertTrue(rows[0].getY() > height);

        // A coin on the row just under the snail is taken on the next step for 5 in baseScore, is
        // hidden, and leaves bonusScore at 1.
        Sprite coin = onRowUnderPlayer((Sprite[]) get(canvas, "coins"), rows[0], player);
        step();
        assertEquals(5, canvas.baseScore);
        assertFalse(coin.isVisible());
        assertEquals(1, canvas.bonusScore);
    }

    @Test
    public void t08b_aCoinIsPaintedOnTheScreenWhereItStands() throws Exception {
        Sprite[] rows = pausedRound();
        Sprite[] coins = (Sprite[]) get(canvas, "coins");
        for (Sprite coin : coins) {
            coin.setVisible(false);
        }
        sprite("speedUp").setVisible(false);
        // The snail goes near the right edge, and the other coins and speedUp are hidden, so only
        // coins[1] can paint gold in the column read below.
        sprite("player").setPosition(width - 60, 100);
        coins[1].setVisible(true);
        coins[1].setPosition(20, 0);
        rows[0].setPosition(0, height - 20);
        key(Canvas.KEY_STAR); // the round goes on, so the row may rise while the screen is painted
        Image screen = Image.createImage(width, height);
        canvas.paint(screen.getGraphics());
        int[] column = new int[height];
        // Reads a column one pixel wide through the coin's centre; the mask drops the alpha byte
        // before each pixel is compared with 0xFFD700.
        screen.getRGB(column, 0, 1, coins[1].getX() + coins[1].getWidth() / 2, 0, 1, height);
        int gold = 0;
        for (int pixel : column) {
            if ((pixel & 0xFFFFFF) == 0xFFD700) gold++;
        }
        assertEquals(coins[1].getHeight(), gold);
    }

    @Test
    public void t09_speedUpCentresTheSnailAndRowsLeavingScoreNothing() throws Exception {
        Sprite[] rows = pausedRound();
        Sprite player = sprite("player");
        // A speedUp item taken in one step sets sideLock, is hidden and moves the snail to the
        // screen's centre.
        Sprite speedUp = onRowUnderPlayer(new Sprite[] {sprite("speedUp")}, rows[0], player);
        step();
        assertTrue(canvas.sideLock);
        assertFalse(speedUp.isVisible());
        assertEquals(width / 2, player.getX());
        assertEquals(height / 2, player.getY());

        // With sideLock set, a row leaving the top is still moved below the screen but adds
        // nothing to bonusScore.
        rows[0].setPosition(0, -rows[0].getHeight() + 5);
        step();
        assertTrue(rows[0].getY() > height);
        assertEquals(0, canvas.bonusScore);
    }

    @Test
    public void t10_rowsSwayOnceTheScorePasses30And60AndBackPast150() throws Exception {
        Sprite[] rows = pausedRound();
        sprite("player").setPosition(50, 100);
        int x0 = rows[0].getX();
        int x2 = rows[2].getX();
        // At bonusScore 30 the first row keeps its x, at 31 it moves 3 right while the third
        // stays, and at 61 the third moves 3 left.
        canvas.bonusScore = 30;
        step();
        assertEquals(x0, rows[0].getX());
        canvas.bonusScore = 31;
        step();
        assertEquals(x0 + 3, rows[0].getX());
        assertEquals(x2, rows[2].getX());
        canvas.bonusScore = 61;
        step();
        assertEquals(x2 - 3, rows[2].getX());

        set(canvas, "swayPhase", 60);
        // With swayPhase at 60 and bonusScore 151, one step moves the second row 4 right and the
        // fourth 3 left.
        int x1 = rows[1].getX();
        int x3 = rows[3].getX();
        canvas.bonusScore = 151;
        step();
        assertEquals(x1 + 4, rows[1].getX());
        assertEquals(x3 - 3, rows[3].getX());
    }

    @Test
    public void t11_gameOverInTheTopBarKeepsTheHighScoreForTheNextStart() throws Exception {
        pausedRound();
        Sprite player = sprite("player");
        int topBar = sprite("topBar").getHeight();
        canvas.bonusScore = 777;
        // At exactly the top bar's height the snail survives a step; one pixel higher ends the
        // round and sets score to 777.
        player.setPosition(50, topBar);
        step();
        assertFalse(canvas.gameOver);
        player.setPosition(50, topBar - 1);
        step();
        assertTrue(canvas.gameOver);
        assertEquals(777, canvas.score);
        step(); // the game-over screen saves again on each step
        GameEngine store = new GameEngine();
        store.open("HighScore");
        assertEquals(2, store.readAll().size());
        store.close();

        // A new canvas reads the saved record back, so its score starts at 777.
        SnailGameCanvas next = nextStart();
        set(next, "running", false);
        assertEquals(777, next.score);
        store.open("Blank");
        // A record of no bytes must read back through readAll as the empty string.
        store.addRecord("");
        assertEquals("", store.readAll().elementAt(0));
        store.close();
    }

    @Test
    public void t12_aboutAndHelpWrapTheirTextAndScroll() throws Exception {
        open(2);
        waitFor(() -> lines()[0].trim().equals("Snail"), 2000);
        // The first wrapped line is "Snail", and the remaining lines, joined with single spaces,
        // equal message 10 after its '&'.
        assertEquals(GameView.messages[10].substring(GameView.messages[10].indexOf('&') + 1), joined(lines(), 1));
        action(Canvas.FIRE);
        assertEquals(8, state());

        // Help wraps to more lines than one page holds; as many DOWNs as there are lines stop the
        // offset at lineCount − linesPerPage, e.g. 20 lines and 8 a page stop at 12, and UP then
        // gives 11.
        open(4);
        waitFor(() -> GameView.messages[11].startsWith(lines()[0]), 2000);
        int lineCount = (Integer) get(canvas, "lineCount");
        int linesPerPage = (Integer) get(canvas, "linesPerPage");
        assertTrue(lineCount > linesPerPage);
        for (int i = 0; i < lineCount; i++) {
            action(Canvas.DOWN);
        }
        assertEquals(lineCount - linesPerPage, get(canvas, "scrollOffset"));
        action(Canvas.UP);
        assertEquals(lineCount - linesPerPage - 1, get(canvas, "scrollOffset"));
        key(Canvas.KEY_NUM5);
        assertEquals(8, state());
    }

    @Test
    public void t13_soundSetsTheVolumeFrom0To5AndMusicFollows() throws Exception {
        open(3);
        // Six LEFTs reach volume 0 from any level from 0 to 5; that turns the music off, so play
        // then starts with no player.
        for (int i = 0; i < 6; i++) {
            action(Canvas.LEFT);
        }
        assertEquals(0, get(canvas, "volumeLevel"));
        assertFalse((Boolean) get(canvas, "musicOn"));
        key(Canvas.KEY_POUND);
        open(1);
        waitFor(() -> canvas.initialized == 1, 2000);
        assertNull(get(canvas, "musicPlayer"));
        key(Canvas.KEY_POUND);

        open(3);
        for (int i = 0; i < 6; i++) {
            action(Canvas.RIGHT);
        }
        assertEquals(5, get(canvas, "volumeLevel"));
        // Two LEFTs take 5 to 3, and the left tap followed by the right tap must leave it at 3.
        action(Canvas.LEFT);
        action(Canvas.LEFT);
        tap(10, height / 2);
        tap(width - 10, height / 2);
        assertEquals(3, get(canvas, "volumeLevel"));
        action(Canvas.FIRE);
        open(1);
        // Waits until initialized is 1 and a player exists; that player must be started, and pound
        // must drop it.
        waitFor(() -> {
            sprite("player").setPosition(50, height / 2); // kept off the top bar: game over would end the music
            return canvas.initialized == 1 && get(canvas, "musicPlayer") != null;
        }, 10000);
        assertEquals(Player.STARTED, ((Player) get(canvas, "musicPlayer")).getState());
        key(Canvas.KEY_POUND);
        assertNull(get(canvas, "musicPlayer"));
    }

    @Test
    public void t14_exitEndsTheGameAndDestroysTheMidlet() throws Exception {
        // Exit must stop the game loop and then let the emulator destroy the MIDlet, which clears
        // its context; as the last test by name, nothing runs after it.
        open(5);
        waitFor(() -> !(Boolean) get(canvas, "running"), 3000);
        waitFor(() -> MIDletBridge.getMIDletContext(midlet) == null, 3000);
    }

    @After
    public void backToMenu() throws Exception {
        if (state() == 1) {
            key(Canvas.KEY_POUND);
        }
    }

    // A snail that never steers may keep falling through the gaps: it is held in the top bar until the round ends.
    static void pushedOut() throws Exception {
        Sprite player = sprite("player");
        waitFor(() -> {
            if (canvas.gameOver) return true;
            player.setPosition(50, 0);
            return false;
        }, 20000);
    }

    static String[] lines() throws Exception {
        return (String[]) get(canvas, "wrappedLines");
    }

    static Sprite[] rows() throws Exception {
        return (Sprite[]) get(canvas, "obstacles");
    }

    // A new round from the menu, paused, so that only the test steps it; every row far below the snail.
    static Sprite[] pausedRound() throws Exception {
        open(1);
        key(Canvas.KEY_STAR);
        step();
        Sprite[] rows = rows();
        for (int i = 0; i < rows.length; i++) {
            // Each row goes to x 0 and y 1000 + index, so a test can place one row and leave the
            // others out of play.
            rows[i].setPosition(0, 1000 + i);
        }
        return rows;
    }

    static void step() {
        // Runs one game-loop pass on the test thread through drawGame, drawing with the canvas's
        // own screen graphics.
        canvas.drawGame(canvas.screenGraphics);
    }

    // Shows the first of these items alone, at the snail's x, where the next step puts it on the row just under the snail.
    static Sprite onRowUnderPlayer(Sprite[] items, Sprite row, Sprite player) {
        for (Sprite item : items) {
            item.setVisible(false);
        }
        // With several items index 1 is used; a single item, such as speedUp, uses index 0.
        Sprite item = items[items.length > 1 ? 1 : 0];
        item.setVisible(true);
        // The item goes to y 0, 10 pixels right of the snail, and the row goes 50 pixels below the
        // snail's top.
        item.setPosition(player.getX() + 10, 0);
        row.setPosition(0, player.getY() + 50);
        return item;
    }

    static SnailGameCanvas nextStart() {
        // A second canvas on the same MIDlet, as a new start builds it; the tests never make it
        // current.
        return new SnailGameCanvas(midlet);
    }

    static String joined(String[] lines, int from) {
        StringBuilder text = new StringBuilder();
        for (int i = from; i < lines.length; i++) {
            // Each line but the last is followed by one space, and double spaces are then made
            // single, e.g. "a " and "b" join to "a  b" and become "a b".
            text.append(lines[i]).append(i < lines.length - 1 ? " " : "");
        }
        return text.toString().replace("  ", " ");
    }
}
