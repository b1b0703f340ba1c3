package dalvizo;

import static org.junit.Assert.*;

import game.GameData2;

import org.junit.Before;
import org.junit.Test;

/** J2..J9: the boot, the title menu and its system screens, driven by keys as the canvas sees them. */
public class TitleTest {
    private Game game;

    @Before
    public void start() throws Exception {
        Game.clearRecords();
        game = Game.start();
        game.frames(2);
    }

    /** Moves the title carousel to a label code. */
    private void select(int label) {
        while (GameData2.itemKinds[titleIndex()] != label) {
            game.press(54);
        }
    }

    private int titleIndex() {
        for (int i = 0; i < GameData2.itemKinds.length; i++) {
            if (GameData2.itemKinds[i] == selection()) {
                return i;
            }
        }
        return 0;
    }

    private int selection() {
        game.paint();
        return GameData2.itemKinds[indexShown()];
    }

    private int indexShown() {
        try {
            java.lang.reflect.Field f = Assets.class.getDeclaredField("titleIndex");
            f.setAccessible(true);
            return f.getInt(game.assets);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void bootShowsTheLogoThenTheSplashThenTheTitleWhoseCarouselCycles() {
        assertTrue(game.in(21, 0));
        game.press(53);
        assertTrue(game.in(22, 0));
        for (int i = 1; i <= GameData2.itemKinds.length; i++) {
            game.press(-4);
            assertEquals(i % GameData2.itemKinds.length, indexShown());
        }
        game.press(52);
        assertEquals(GameData2.itemKinds.length - 1, indexShown());
    }
}
