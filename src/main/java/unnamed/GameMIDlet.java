package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import dalvizo.MainCanvas;

public class GameMIDlet extends MIDlet {
    MainCanvas canvas;

    /**
     * Static, so it survives pause and resume within the same VM. This keeps a later startApp call
     * from building a second canvas and thread.
     */
    public static int launchCount = 0;
    
    public void startApp() {
        if (launchCount == 0) {
            // This canvas and its thread are not stored in the canvas field. Only showCanvas sets
            // that field.
            MainCanvas mainCanvas = new MainCanvas(this, 0);
            mainCanvas.startThread();
            launchCount++;
        } else {
            onResume();
        }
    }
    
    public void pauseApp() {}

    public void destroyApp(boolean unconditional) {
        // Tells the application manager the MIDlet has finished its cleanup.
        notifyDestroyed();
    }
    
    public void showCanvas() {
        canvas = new MainCanvas(this);
        Display.getDisplay(this).setCurrent(this.canvas);
    }
    
    public void onResume() {}
    
    public void restartCanvas() {
        showCanvas();
    }
    
    public void resumeGame() {
        onResume();
    }
}
