package game;

/** A character: the player, a monster or an NPC. */
public class Hero extends Actor {
    /** [2] keeps the character drawn in states 5..39. */
    public boolean[] flags = new boolean[4];
    public boolean active;
    /** [0] current, [1] maximum. */
    public short[] hp = new short[2];
    /** Kind of creature; 13 and above is a boss. */
    public int rank;
    /** [7] is the room the character is in. */
    public short[] attributes = new short[8];
}
