/*
 * Paints an 8x8 grid of DIM-sized squares from (boardStartXY, boardStartXY), column by column, in
 * two alternating colours.
 */
package ts.zac.br.dm;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * This class draws the tabiera
 */
class DrawBoard {

    public static void drawBoard(Canvas c, int boardStartXY, int DIM) {
        float Y;
        int X = boardStartXY;

        Paint[] colours = new Paint[2];
        colours[0] = new Paint();
        colours[0].setColor(Color.rgb(240, 200, 150));

        colours[1] = new Paint();
        colours[1].setColor(Color.rgb(152, 118, 84));

        for (int i = 0; i < 8; i++) {
            Y = boardStartXY;

            for (int j = 0; j < 8; j++) {
                // The old Y is the top edge before Y += DIM, and (i + j) % 2 alternates, so (0,0)
                // is light and (0,1) dark.
                c.drawRect(X, Y, X + DIM, (Y += DIM),
                        colours[(i + j) % 2]);
            }
            X += DIM;
        }
    }
}
