// Stand-in for the Nokia UI API's DirectGraphics, which no registry serves: the one member the game calls.
package com.nokia.mid.ui;

public interface DirectGraphics {
    /** Fills a polygon in an ARGB colour; the top byte is the alpha. */
    void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor);
}
