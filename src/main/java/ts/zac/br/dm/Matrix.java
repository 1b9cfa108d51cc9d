/*
 * Static helpers for an 8x8 board indexed as m[x][y]: bounds and dark-square tests, plus a log
 * dump.
 */
package ts.zac.br.dm;

import android.util.Log;

class Matrix {

	/**
	 * Logs one line per row y; the codes -2, -1, 0, 1, 2 print as B, b, ., w, W, and any other
	 * value prints as ?.
	 */
	public static void debug_matrix( int m[][] ) {
		StringBuilder row;
		Log.d("DEBUGX", "  0 1 2 3 4 5 6 7");
		for ( int y = 0; y < 8; y++ ) {
			row = new StringBuilder("" + y);
			for (int x = 0; x < 8; x++) {
				row.append(" ").append( cellToChar( m[x][y] ) );
			}
			Log.d("DEBUGX", row.toString() );
		}
	}

	public static boolean onBoard( int x, int y ) {
		return onBoard(x) && onBoard(y);
	}
	public static boolean onBlackCell( int x, int y ) {
		// Dark squares are those where x and y have different parity; for example, (0,5) is one.
		return  ( y % 2 != x % 2 );
	}
	private static char cellToChar(int v) {
		return v == -2 ? 'B' : v == -1 ? 'b' : v == 0 ? '.'
			: v == 1 ? 'w' : v == 2 ? 'W' :'?';
	}

	public static boolean onBoard(int t) {
		return  t >= 0 && t <= 7;
	}
}
