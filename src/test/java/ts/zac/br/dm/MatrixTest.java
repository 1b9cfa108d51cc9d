/*
 * Checks Matrix's cell tests on edge and corner cells; in the cases shown, the playable dark cells
 * have an odd sum x + y.
 */
package ts.zac.br.dm;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MatrixTest {

    @Test
    public void onlyTheDarkCellsOfTheBoardArePlayable() {
        assertTrue(Matrix.onBoard(0, 7));
        assertFalse(Matrix.onBoard(-1, 3));
        assertFalse(Matrix.onBoard(3, 8));
        assertTrue(Matrix.onBlackCell(0, 5));
        assertTrue(Matrix.onBlackCell(7, 0));
        assertFalse(Matrix.onBlackCell(0, 4));
    }
}
