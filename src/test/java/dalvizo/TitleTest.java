/*
 * Checks the boot and the title menu. The setup clears the record store, loads the stored flags
 * and brings up the title; open turns the carousel to an entry by its label code in
 * GameData2.itemKinds and enters it. States are pairs read through Game.in, such as (22, 0) for
 * the title and (22, n) for its screens. After each test the static exit request is cleared, so
 * later tests start without it.
 */
package dalvizo;

import static org.junit.Assert.*;

import game.GameData;
import game.GameData2;
import game.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The boot, the title menu and its system screens, driven by keys as the canvas sees them. */
public class TitleTest {
    private static final int RIGHT = -4, LEFT = -3, UP = -1, DOWN = -2, FIVE = 53, OK = -6, BACK = -7;
    private Game game;

    @Before
    public void start() throws Exception {
        Game.clearRecords();
        Util.load();
        game = Game.start();
        game.frames(2);
        game.press(FIVE);
    }

    @After
    public void stop() {
        MainCanvas.exitRequested = false;
    }

    private int titleIndex() throws Exception {
        return titleIndex(game);
    }

    /** Moves the carousel to a label code and opens the entry. */
    private void open(int label) throws Exception {
        // RIGHT is pressed until the label matches, with titleIndex read by name through
        // Game.field.
        while (GameData2.itemKinds[titleIndex()] != label) {
            game.press(RIGHT);
        }
        game.press(FIVE);
    }

    @Test
    public void bootShowsTheLogoThenTheSplashThenTheTitleWhoseCarouselCycles() throws Exception {
        // At boot the state is 30, then 21 after one frame, then the title after 61 more frames.
        Game fresh = Game.start();
        assertTrue(fresh.in(30, 0));
        fresh.frame();
        assertTrue(fresh.in(21, 0));
        fresh.frames(61);
        assertTrue(fresh.in(22, 0));
        // RIGHT wraps: after itemKinds.length presses the index is back at 0, and LEFT from 0 goes
        // to the last entry.
        for (int i = 1; i <= GameData2.itemKinds.length; i++) {
            fresh.press(RIGHT);
            assertEquals(i % GameData2.itemKinds.length, titleIndex(fresh));
        }
        fresh.press(LEFT);
        assertEquals(GameData2.itemKinds.length - 1, titleIndex(fresh));
    }

    private static int titleIndex(Game g) throws Exception {
        return (Integer) g.field("titleIndex");
    }

    @Test
    public void newGameAsksBeforeErasingASaveAndStartsTheOpeningCutscene() throws Exception {
        game.assets.saveGame();
        open(0);
        assertTrue(game.in(22, 0));
        // With a save, the first key 5 asks a question, and RIGHT moves to yes. A single
        // pre-update after the key reaches the cutscene state 31, with the save erased and 500
        // gold.
        game.press(RIGHT);
        game.canvas.keyPressed(FIVE);
        game.assets.preUpdate();
        assertTrue("yes erases the save and starts", game.in(31, 0));
        assertFalse(game.assets.hasSave());
        assertEquals(0, game.assets.mapIds[1]);
        assertEquals(0, Assets.cutsceneStep);
        assertEquals(500, Assets.player.gold[0]);
    }

    @Test
    public void newGameQuestionAnsweredNoKeepsTheSave() throws Exception {
        game.assets.saveGame();
        open(0);
        // Key 5 without RIGHT answers no, so the save and the title stay.
        game.press(FIVE);
        assertTrue(game.in(22, 0));
        assertTrue(game.assets.hasSave());
    }

    @Test
    public void continueLoadsTheSavedGoldAndMapAndIsRefusedWithoutASave() throws Exception {
        open(1);
        // Continue without a save stays on the title. After saving, the same key 5 loads into
        // state 1 with the saved 1234 gold and map 2.
        assertTrue("no save: nothing happens", game.in(22, 0));
        GameData.reset();
        Assets.player.gold[0] = 1234;
        game.assets.mapIds[0] = 2;
        game.assets.saveGame();
        Assets.player.gold[0] = 0;
        game.assets.mapIds[0] = 0;
        game.press(FIVE);
        assertTrue(game.in(1, 0));
        assertEquals(1234, Assets.player.gold[0]);
        assertEquals(2, game.assets.mapIds[0]);
    }

    @Test
    public void helpPagesDownToItsLastPageAndBackReturns() throws Exception {
        open(2);
        assertTrue(game.in(22, 1));
        int perPage = GameData.state[25];
        // Example for the last page start: 23 lines at 10 a page give 22 / 10 * 10 = 20. Ten DOWN
        // presses stop there, and UP goes back one page.
        int last = (GameData.scrollLines.length - 1) / perPage * perPage;
        assertTrue("help spans two pages or more", last > 0);
        for (int i = 0; i < 10; i++) {
            game.press(DOWN);
        }
        assertEquals(last, GameData.state[24]);
        game.press(UP);
        assertEquals(last - perPage, GameData.state[24]);
        game.press(BACK);
        assertTrue(game.in(22, 0));
    }

    @Test
    public void aboutShowsAndBackReturns() throws Exception {
        open(3);
        assertTrue(game.in(22, 2));
        game.press(BACK);
        assertTrue(game.in(22, 0));
    }

    @Test
    public void musicLevelStaysWithinZeroToFourAndIsKeptAcrossARestart() throws Exception {
        open(6);
        assertTrue(game.in(22, 3));
        for (int i = 0; i < 6; i++) {
            game.press(RIGHT);
        }
        // Six RIGHT presses stop at 4, and LEFT then gives 3. The level is then set to 0 and read
        // back from storage, and a fresh Game.start keeps it at 0.
        assertEquals(4, Util.flag((byte) 1));
        game.press(LEFT);
        assertEquals(3, Util.flag((byte) 1));
        game.press(BACK);
        assertTrue(game.in(22, 0));
        Util.setFlag((byte) 1, 0);
        Util.load();
        assertEquals(0, Util.flag((byte) 1));
        Game.start();
        assertEquals(0, Util.flag((byte) 1));
    }

    @Test
    public void networkEntryConnectsOnYesAndReturnsOnNo() throws Exception {
        // Game.requested records a requested URL. BACK on entry 34 leaves it null, while OK on
        // entry 35 requests CHANNEL_URL and returns to the title.
        Game.requested = null;
        open(34);
        assertTrue(game.in(22, 4));
        game.press(BACK);
        assertTrue(game.in(22, 0));
        assertNull(Game.requested);
        open(35);
        game.press(OK);
        assertEquals(Assets.CHANNEL_URL, Game.requested);
        assertTrue(game.in(22, 0));
    }

    @Test
    public void exitAsksThenShowsMoreGamesThenEndsTheMidlet() throws Exception {
        open(7);
        assertTrue(game.in(22, 5));
        // OK on the exit question returns to the title. BACK shows screen (22, 6), and a second
        // BACK sets the exit request.
        game.press(OK);
        assertTrue("no returns", game.in(22, 0));
        open(7);
        game.press(BACK);
        assertTrue(game.in(22, 6));
        assertFalse(MainCanvas.exitRequested);
        game.press(BACK);
        assertTrue(MainCanvas.exitRequested);
    }
}
