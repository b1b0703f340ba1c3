/*
 * Drives the village map and a task area through the game's canvas, starting each test from a new
 * game that the setup plays until the map state (7, 18) shows. Tests press or hold MIDP key codes,
 * advance frames, and read the player record p, the actors and GameData statics, often writing
 * those statics first to build a case. Any test that needs an enemy calls area1 first: it loads
 * area 1 and parks actor 0 at x 150.
 */
package dalvizo;

import static org.junit.Assert.*;

import game.GameData;
import game.Hero;

import org.junit.Before;
import org.junit.Test;

/** The cutscene, the loading and the map, driven by keys. */
public class MapTest {
    private Game g;
    private GameData p;
    private String states = "";

    @Before
    public void newGame() throws Exception {
        Game.clearRecords();
        g = Game.start();
        g.frames(2);
        g.assets.newGame();
        for (int i = 0; i < 30 && !g.in(7, 18); i++) {
            g.frame();
            states += g.assets.gameState[0] + " ";
        }
        p = Assets.player;
    }

    private Object field(String name) throws Exception {
        return g.field(name);
    }

    /** Enters task area 1; its first actor, a bug, is kept off the hero. */
    private Hero area1() {
        g.assets.mapIds[0] = 1;
        g.assets.enter(1, 0);
        g.frames(6);
        assertTrue(g.in(7, 18));
        Hero bug = (Hero) Assets.actors[0];
        bug.posX = 150;
        return bug;
    }

    private void hold(int key, int frames) {
        g.canvas.keyPressed(key);
        g.frames(frames);
        g.canvas.keyReleased(key);
    }

    @Test
    public void newGamePassesTheCutsceneAndTheLoadingIntoTheVillage() {
        // The first two recorded frames are 31, the cutscene state that TitleTest checks, and
        // state 1 comes before the map; departing and Continue also enter state 1.
        assertTrue(states, states.startsWith("31 31") && states.contains(" 1 ") && g.in(7, 18));
        assertEquals(0, g.assets.mapIds[0]);
        assertEquals(1, g.assets.storyFlag);
        assertEquals(1, p.status[18]);
        assertTrue(g.assets.hasSave());
        assertNull(g.assets.cutscene);
        assertArrayEquals("the item bar counts from the first frame", new int[] {3, 2, 1}, (int[]) g.field("slotCounts"));
    }

    @Test
    public void walkingMovesTheHeroAndTheCameraAndAWallStopsHim() {
        int x = p.posX, camera = g.assets.camera[0];
        // Five held frames of key 6 (code 54) give 20 pixels, so the hero moves 4 per frame and
        // the camera moves by the same amount.
        hold(54, 5);
        assertEquals(x + 20, p.posX);
        assertEquals(camera + 20, g.assets.camera[0]);
        x = p.posX;
        g.press(54);
        g.frame();
        assertEquals("a tap counts once", x + 4, p.posX);
        // Sixty held frames reach the wall. Three more frames leave posX unchanged, a tile short
        // of the right edge, width * 16 - 16.
        hold(54, 60);
        x = p.posX;
        hold(54, 3);
        assertEquals(x, p.posX);
        assertTrue(p.posX < g.assets.mapData.width * 16 - 16);
    }

    @Test
    public void aHitTakesTheWeaponsAttackAndAKillCountsForTheTask() {
        Hero bug = area1();
        int hp = bug.hp[0];
        bug.posX = p.posX + 16;
        g.press(53);
        assertEquals(hp - GameData.attackValue(0, p.equipment[0], 0), bug.hp[0]);
        // One objective in bagItems: rank 5, one kill needed at [1], none counted at [3]. The bug
        // with 1 hp then dies and is counted.
        GameData.bagItems[0] = 5;
        GameData.bagItems[1] = 1;
        GameData.bagItems[3] = 0;
        GameData.bagItems[4] = 0;
        bug.hp[0] = 1;
        g.press(53);
        assertFalse(bug.active);
        assertEquals(1, GameData.bagItems[3]);
        assertEquals(1, GameData.attrValue(107, GameData.inventory));
    }

    @Test
    public void aChargedHitIsStrongerAndTheGaugeFillsWhileHeld() {
        Hero bug = area1();
        bug.hp[0] = bug.hp[1] = 200;
        bug.posX = p.posX + 16;
        g.press(53);
        int plain = 200 - bug.hp[0];
        g.canvas.keyPressed(53);
        g.frames(5);
        // Five held frames fill the gauge to 10, so it fills 2 per frame. By frame 45 it has
        // stopped at bars[11] * 100 / 135.
        assertEquals(10, p.bars[10]);
        g.frames(40);
        assertEquals(p.bars[11] * 100 / 135, p.bars[10]);
        bug.posX = p.posX + 16;
        int before = bug.hp[0];
        g.canvas.keyReleased(53);
        g.frame();
        assertTrue(before - bug.hp[0] > plain);
        assertEquals(0, p.bars[10]);
    }

    @Test
    public void theWornWeaponsEnchantsStealLifeLengthenTheStepSpeedTheChargeAndRegainHp() {
        Hero bug = area1();
        bug.hp[0] = bug.hp[1] = 200;
        bug.posX = p.posX + 16;
        GameData.setSocket(-1, 0, 201);
        p.hp[0] = 50;
        g.press(53);
        // Example: a 15 hp hit heals (30 + 99) / 100 = 1.
        assertEquals("2% of the hit, rounded up", 50 + (2 * (200 - bug.hp[0]) + 99) / 100, p.hp[0]);
        assertTrue(p.hp[0] > 50);
        bug.active = false;
        GameData.setSocket(-1, 1, 305);
        int x = p.posX;
        hold(54, 5);
        // The plain 20 pixels in 5 frames, times 1.6, is 32.
        assertEquals("60% longer steps", x + 32, p.posX);
        GameData.setSocket(-1, 0, 405);
        g.canvas.keyPressed(53);
        g.frames(5);
        // The plain charge of 10, times 2.5, is 25.
        assertEquals("150% faster charge", 25, p.bars[10]);
        g.canvas.keyReleased(53);
        GameData.setSocket(-1, 1, 109);
        p.hp[0] = 50;
        g.frames(30);
        // 60000 / 70 = 857 frames a minute, and 30 * 200 / 857 = 7 by integer division, so hp ends
        // at 57.
        assertEquals("200 hp a minute of 70 ms frames", 50 + 30 * 200 / (60000 / 70), p.hp[0]);
    }

    @Test
    public void touchingAMonsterHurtsFlashesAndPoisonsAndTheAntidoteCures() {
        Hero bug = area1();
        // One frame on the hero is the touch: hp falls, and the flash counter state[67] and poison
        // both start. Thirty poisoned frames away from the bug then lower hp again.
        bug.posX = p.posX;
        g.frame();
        assertTrue(p.hp[0] < p.hp[1]);
        assertTrue(GameData.state[67] > 0);
        assertTrue(p.status[GameData.POISON] > 0);
        int hp = p.hp[0];
        bug.posX = 150;
        g.frames(30);
        assertTrue(p.hp[0] < hp);
        // Key 3 (code 51) uses the antidote, leaving one in the bag.
        g.press(51);
        assertEquals(0, p.status[GameData.POISON]);
        assertEquals(1, GameData.attrValue(58, GameData.inventory));
    }

    @Test
    public void aPotionHealsAndItsCountDropsAndWithoutOneNothingHappens() {
        p.hp[0] = 40;
        g.press(49);
        // Key 1 (code 49) heals 40 + 50 = 90, and the potion count falls from 3, the item bar's
        // first count, to 2. With no potions left, the key heals nothing.
        assertEquals(90, p.hp[0]);
        assertEquals(2, GameData.attrValue(41, GameData.inventory));
        GameData.removeItem(41, 2);
        assertEquals("the emptied slot closes up", 58, GameData.inventory[0]);
        g.press(49);
        assertEquals(90, p.hp[0]);
    }

    @Test
    public void theRoomMapOpensWithTheMapItemAndAnyKeyClosesIt() throws Exception {
        // Key 7 (code 55) opens the room map only while item 62 is held; key 4 closes it.
        g.press(55);
        assertEquals(Boolean.TRUE, field("roomMapOpen"));
        g.press(52);
        assertEquals(Boolean.FALSE, field("roomMapOpen"));
        GameData.removeItem(62, 1);
        g.press(55);
        assertEquals(Boolean.FALSE, field("roomMapOpen"));
    }

    @Test
    public void walkingThroughADoorEntersTheNextRoom() {
        area1().active = false;
        // With the bug off, 34 frames of walking right pass the door into room 1, entering at its
        // left edge, where actors[1] is active.
        hold(54, 34);
        assertEquals(1, g.assets.mapData.room);
        assertTrue(p.posX < 16);
        assertTrue(((Hero) Assets.actors[1]).active);
    }

    @Test
    public void pausedFramesChangeNothing() {
        Hero bug = area1();
        // '#' (code 35) toggles the pause: paused frames move neither the hero nor the bug.
        g.press(35);
        int x = p.posX, bugX = bug.posX;
        hold(54, 5);
        assertEquals(x, p.posX);
        assertEquals(bugX, bug.posX);
        g.press(35);
        hold(54, 5);
        assertTrue(p.posX > x);
        g.press(-7, 35, -7);
        x = p.posX;
        hold(54, 5);
        assertTrue("'#' on the menu does not freeze the map", p.posX > x);
    }

    @Test
    public void hpZeroRunsTheDefeatScreensAndReturnsToTheVillage() {
        area1();
        GameData.state[43] = 1;
        p.hp[0] = 0;
        g.frame();
        g.press(53);
        // Right after hp reaches 0, the map state stays and key 5 does nothing. Fifteen frames
        // later, key 5 and 5 more frames bring back the village with full hp.
        assertTrue("the letterbox is still closing", g.in(7, 18));
        g.frames(15);
        g.press(53);
        g.frames(5);
        assertTrue(g.in(7, 18));
        assertEquals(0, g.assets.mapIds[0]);
        assertEquals(p.hp[1], p.hp[0]);
        assertEquals("the forced step ends", 0, GameData.state[43]);
    }
}
