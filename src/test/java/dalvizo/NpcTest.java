/*
 * Checks the in-game menu, the status panel and NPC talks on a game already in the village. Keys
 * are driven through Game, and the checks read states, GameData statics and canvas fields by name.
 * The setup's BACK press (-7) opens the menu, state (2, 0), which the first tests start from.
 */
package dalvizo;

import static org.junit.Assert.*;

import game.GameData;

import org.junit.Before;
import org.junit.Test;

/** The in-game menu, the status panel and talking to the NPCs, driven by keys. */
public class NpcTest {
    private Game g;

    @Before
    public void start() throws Exception {
        g = Game.inVillage();
        g.press(-7);
    }

    private short[] npcMenu() throws Exception {
        return (short[]) g.field("npcMenu");
    }

    @Test
    public void returnToTheVillageIsRefusedDuringAForcedStepOrBeforeTheStoryAllowsIt() {
        // Key 8 (code 56) moves to the return entry. With the forced step set, or with storyFlag
        // at 0, both key 5 and OK leave the menu open.
        g.press(56);
        GameData.state[43] = 1;
        g.press(53);
        assertTrue(g.in(2, 0));
        GameData.state[43] = 0;
        g.assets.storyFlag = 0;
        g.press(-6);
        assertTrue(g.in(2, 0));
        g.assets.storyFlag = 1;
        g.press(53);
        assertFalse(g.in(2, 0));
    }

    @Test
    public void mainMenuSavesAndReturnsToTheTitle() {
        g.assets.deleteSave();
        g.press(50, 53);
        assertTrue(g.in(22, 0));
        assertTrue(g.assets.hasSave());
    }

    @Test
    public void statusPanelListsTheBagShowsTheEquipmentAndPagesTheTask() {
        GameData.addItem(41, 3, 0);
        GameData.addItem(58, 1, 0);
        // The status panel (2, 4) shows the hint of the selected bag item, and key 8 moves to the
        // next item.
        g.press(56, 56, 53);
        assertTrue(g.in(2, 4));
        assertTrue(GameData.hintText.startsWith("回复药"));
        g.press(56);
        assertTrue(GameData.hintText.startsWith("解毒药"));
        g.press(-4);
        Assets.player.equipment[0][3] = 102;
        g.frame();
        g.press(54);
        assertNull(GameData.questText);
        GameData.questText = new String[] {"one page"};
        g.press(56);
        assertEquals(0, GameData.state[24]);
        // Twelve lines are paged 5 at a time. Three key 8 presses would reach 15, but paging stops
        // at the last page, (12 - 1) / 5 * 5 = 10.
        GameData.questText = new String[12];
        java.util.Arrays.fill(GameData.questText, "line");
        g.press(56, 56, 56);
        assertEquals(10, GameData.state[24]);
        g.press(-7);
        assertTrue(g.in(2, 0));
    }

    @Test
    public void talkingPagesTheLinesThenOpensTheNpcsService() throws Exception {
        g.assets.talkTo(56);
        g.press(53);
        assertEquals(5, GameData.state[24]);
        assertTrue(g.in(4, 0));
        g.press(-6);
        assertTrue(g.in(7, 18));

        g.assets.talkTo(57);
        GameData.state[43] = 1;
        g.press(-7);
        assertNull(npcMenu());
        GameData.state[43] = 0;
        g.press(-7);
        // Without the forced step, the NPC's service menu appears, and on a first visit its hint
        // points at entry 2. The next BACK only clears the hint.
        assertArrayEquals(new short[] {29, 30, 31, 28}, npcMenu());
        assertEquals("the first visit points to 武器加工", 2, g.field("menuHint"));
        g.press(-7);
        assertEquals(0, g.field("menuHint"));
        assertTrue(g.in(4, 0));
        g.press(53);
        assertFalse(g.in(7, 18));

        g.assets.talkTo(59);
        g.press(53);
        // For NPC 59 the menu is GameData.menuOrder itself.
        assertSame(GameData.menuOrder, npcMenu());
        g.press(50, 53);
        assertTrue(g.in(7, 18));
    }
}
