package game;

/** Anything drawn from a sprite set: position (world y up), state, facing and animation. */
public class Actor extends Hud {
    public int state;
    public int spriteSet;
    public int frame;
    public int posX;
    public int posY;
    /** [0] is the current animation. */
    public byte[] animation = new byte[1];
    /** 2 faces left (mirrored). */
    public int facing;
}
