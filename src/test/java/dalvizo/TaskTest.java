/*
 * Drives the task board of NPC 60 from a village game with an empty bag. depart picks a row and
 * sub-task and loads its area, complete kills the objective enemies and clicks through the result,
 * and target reads the objectives in GameData.bagItems. The tests chain these helpers to check
 * departing, rewards, unlocking and saving.
 */
package dalvizo;

import static org.junit.Assert.*;

import game.GameData;
import game.Hero;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/** The task board, a task's detail, departing, and the result with its rewards. */
public class TaskTest {
    private Game game;

    @Before
    public void start() throws Exception {
        game = Game.inVillage();
        Arrays.fill(GameData.inventory, (short) 0);
        game.visit(60);
    }

    private int field(String name) throws Exception {
        return (Integer) game.field(name);
    }

    /** From the board's row (1 一, 2 二 ...), sub-task s is accepted without changing equipment; its area loads. */
    private void depart(int row, int s) {
        // Three key 2 presses come first, then one key 8 press per row.
        game.press(50, 50, 50);
        for (int i = 0; i < row; i++) {
            game.press(56);
        }
        game.press(53);
        for (int i = 0; i < s; i++) {
            game.press(54);
        }
        // Key 5 twice accepts, BACK skips the equipment change, and 16 frames let the area load.
        game.press(53, 53, -7);
        game.frames(16);
    }

    /** In the task's area the hero strikes each target brought in front of him; the map then starts the result. */
    private void complete() throws Exception {
        for (int i = 0; i < 60 && !game.in(7, 18); i++) {
            game.frame();
        }
        GameData p = Assets.player;
        for (int i = 0; i < Assets.actors.length; i++) {
            Hero a = (Hero) Assets.actors[i];
            // Each actor gets at most 40 strikes. Before each strike the hero's hp is refilled and
            // the actor is moved into the current room, 16 pixels ahead. The loop stops once
            // attributes[7] is negative or the actor's rank is no longer needed.
            for (int n = 0; n < 40 && a.attributes[7] >= 0 && target(a.rank); n++) {
                a.attributes[7] = (short) game.assets.mapData.room;
                a.active = true;
                a.posX = p.posX + 16;
                a.posY = p.posY;
                p.hp[0] = p.hp[1];
                game.press(53);
            }
        }
        assertTrue(game.assets.resultShowing());
        // Key 5 is pressed until resultCode reaches 4, at most 100 times.
        for (int i = 0; i < 100 && field("resultCode") < 4; i++) {
            game.press(53);
        }
    }

    /** True while the objectives still need an enemy of this rank. */
    private static boolean target(int rank) {
        // Entries are bagStride apart, and the list ends at the first rank below 5. An entry still
        // needs kills while its count at i + 3 is under its target at i + 1.
        for (int i = 0; GameData.bagItems[i] >= 5; i += GameData.bagStride) {
            if (GameData.bagItems[i] == rank && GameData.bagItems[i + 3] < GameData.bagItems[i + 1]) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aLockedLevelRefusesAndAnAcceptedTaskDepartsWithItsObjectives() throws Exception {
        GameData.boxAdd(1, 2);
        game.press(56, 56, 53);
        assertTrue(game.in(4, 1));
        // The second row is locked, and key 0 (code 48) clears the hint.
        assertEquals(1, field("lockedHint"));
        game.press(48);
        assertEquals(0, field("lockedHint"));
        game.press(50, 53);
        assertTrue(game.in(4, 2));
        game.press(56);
        assertEquals(5, GameData.state[24]);
        game.press(53, 53, 53);
        assertTrue(game.in(4, 3));
        game.press(53, 53);
        assertEquals(1, field("wizardStep"));
        game.press(-7);
        assertTrue(game.in(4, 2));
        game.frames(16);
        assertTrue(game.in(1, 0));
        assertEquals(1, game.assets.mapIds[0]);
        // The objective is rank 5, with two needed and none counted.
        assertArrayEquals(new int[] {5, 2, 0, 0, 0}, Arrays.copyOf(GameData.bagItems, 5));
        assertEquals(1, GameData.state[43]);
        assertNotNull(GameData.questText);
    }

    @Test
    public void completingGivesTheRewardsOnceThenTheLevelIsDoneAndTheNextOpen() throws Exception {
        depart(1, 0);
        int gold = Assets.player.gold[0];
        complete();
        game.frames(3);
        assertEquals(gold + 100, Assets.player.gold[0]);
        assertEquals(2, GameData.attrValue(41, GameData.inventory));
        // Closing the result with key 5 pays nothing more: the gold stays, and the objectives,
        // quest text and forced step are cleared.
        game.press(53);
        assertFalse(game.assets.resultShowing());
        assertEquals(gold + 100, Assets.player.gold[0]);
        assertEquals(0, GameData.bagItems[0]);
        assertNull(GameData.questText);
        assertEquals(0, GameData.state[43]);
        game.visit(60);
        depart(1, 1);
        complete();
        game.press(53);
        game.visit(60);
        // Completing both sub-tasks of the first row opens row 2, whose flag is 1 and whose detail
        // has 5 lines.
        assertEquals(2, GameData.countCompleted(new int[][] {{0}, {1}}));
        game.press(56, 53);
        assertTrue(game.in(4, 2));
        assertEquals(1, GameData.taskFlags[2]);
        game.press(54);
        assertEquals(5, GameData.taskLines.length);
    }

    @Test
    public void theSaveKeepsTheTaskProgressAndTheRunningTask() {
        GameData.taskFlags[GameData.TASK_DONE] = 1;
        depart(1, 1);
        game.frames(10);
        game.assets.saveGame();
        // newGame clears the flag, and loadGame restores it along with area map 2 and the
        // sub-task's rank-6 objective.
        game.assets.newGame();
        assertEquals(0, GameData.taskFlags[GameData.TASK_DONE]);
        game.assets.loadGame();
        assertEquals(1, GameData.taskFlags[GameData.TASK_DONE]);
        assertEquals(2, game.assets.mapIds[0]);
        assertEquals(6, GameData.bagItems[0]);
        assertNotNull(GameData.questText);
    }
}
