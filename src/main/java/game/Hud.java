package game;

/** Display units of a screen or actor, and the weapon an actor carries. */
public class Hud {
    /** Row of GameData.weaponTable. */
    public int weapon;
    /** Unit records of 13 ints: set, animation, step, -, -, x, y, flip, visible, -, -, absolute, mode. */
    public int[][] units;
}
