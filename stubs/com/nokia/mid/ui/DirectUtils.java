// Stand-in for the Nokia UI API's DirectUtils, which no registry serves: DirectGraphics drawn with plain MIDP 2.0 calls.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public final class DirectUtils {
    private DirectUtils() {
    }

    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            /** Even-odd scanline fill; each span is blended with the colour's alpha through drawRGB. */
            public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argb) {
                if (nPoints < 3 || (argb >>> 24) == 0) {
                    return;
                }
                int minY = Integer.MAX_VALUE;
                int maxY = Integer.MIN_VALUE;
                for (int i = 0; i < nPoints; i++) {
                    minY = Math.min(minY, yPoints[yOffset + i]);
                    maxY = Math.max(maxY, yPoints[yOffset + i]);
                }
                minY = Math.max(minY, g.getClipY());
                maxY = Math.min(maxY, g.getClipY() + g.getClipHeight());
                int clipX = g.getClipX();
                int clipRight = clipX + g.getClipWidth();
                int[] cross = new int[nPoints];
                int[] span = new int[0];
                for (int y = minY; y < maxY; y++) {
                    int crossCount = 0;
                    for (int i = 0; i < nPoints; i++) {
                        int j = (i + 1) % nPoints;
                        int ax = xPoints[xOffset + i], ay = yPoints[yOffset + i], bx = xPoints[xOffset + j], by = yPoints[yOffset + j];
                        // the scanline runs through pixel centres, y + 0.5
                        if ((2 * ay < 2 * y + 1) != (2 * by < 2 * y + 1)) {
                            cross[crossCount++] = ax + (int) Math.floor((double) (2 * y + 1 - 2 * ay) * (bx - ax) / (2 * (by - ay)) + 0.5);
                        }
                    }
                    for (int a = 1; a < crossCount; a++) {
                        int crossX = cross[a], b = a - 1;
                        while (b >= 0 && cross[b] > crossX) {
                            cross[b + 1] = cross[b];
                            b--;
                        }
                        cross[b + 1] = crossX;
                    }
                    for (int k = 0; k + 1 < crossCount; k += 2) {
                        int x0 = Math.max(cross[k], clipX);
                        int x1 = Math.min(cross[k + 1], clipRight);
                        if (x1 <= x0) {
                            continue;
                        }
                        if (span.length < x1 - x0) {
                            span = new int[x1 - x0];
                        }
                        for (int p = 0; p < x1 - x0; p++) {
                            span[p] = argb;
                        }
                        g.drawRGB(span, 0, x1 - x0, x0, y, x1 - x0, 1, true);
                    }
                }
            }
        };
    }
}
