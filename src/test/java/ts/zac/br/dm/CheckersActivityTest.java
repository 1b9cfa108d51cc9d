/*
 * Plays the game screen through Driver under Robolectric and checks the results in CheckersView's
 * static pieces, the MOVE and DEBUGS log tags, the texts shown and Global_prefs. Each test either
 * starts a new game with the main menu's button_2, or first writes a position with store and opens
 * it with button_1. snapshot and at read the 24 pieces after an action, so a refused move shows up
 * as an unchanged snapshot. Tests that must act while HAL is searching pause its background task
 * by replacing ShadowLog's output stream, and always restore it in a finally block.
 */
package ts.zac.br.dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The game screen as the main menu opens it, played through the Driver. Set-up positions have the
 * user on white at the bottom (men move toward row 0) and HAL on black.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckersActivityTest {

    /**
     * A fresh Driver for each test; every test calls start itself, so a position can be stored
     * before the app reads it.
     */
    private final Driver d = new Driver();
    /**
     * The file that CheckersActivity saves into and resumes from; tests write positions here and
     * read back level and userCol.
     */
    private final SharedPreferences gp =
            RuntimeEnvironment.getApplication().getSharedPreferences("Global_prefs", Context.MODE_PRIVATE);

    @Test
    public void newGameShowsAllPiecesAndHalOpensWhenTheUserHasBlack() throws Exception {
        d.start();
        d.act("click button_2");
        // After a new game all 24 pieces are expected on the board, and the user is expected to
        // hold side -1.
        assertEquals(24, Pedine.contaPedine(CheckersView.pedine));
        assertEquals(-1, CheckersView.userCol);
        // HAL's opening move is the only MOVE line so far, marked "A:".
        List<ShadowLog.LogItem> moves = ShadowLog.getLogsForTag("MOVE");
        assertEquals(1, moves.size());
        assertTrue(moves.get(0).msg.contains("A:"));
    }

    @Test
    public void aLegalStepIsPlayedAndHalReplies() throws Exception {
        d.start();
        d.act("click button_2");
        d.act("drag 2,5 3,4");
        List<ShadowLog.LogItem> moves = ShadowLog.getLogsForTag("MOVE");
        // HAL's opener, the user's move marked "U:" and HAL's reply make three lines.
        assertEquals(3, moves.size());
        assertTrue(moves.get(1).msg.endsWith("U: C3,D4"));
        assertTrue(moves.get(2).msg.contains("A:"));
    }

    @Test
    public void aWrongMoveIsRefused() throws Exception {
        d.start();
        d.act("click button_2");
        String before = snapshot();
        // The drag goes on past (3,4) as if capturing, with nothing to take there; the board and
        // the single MOVE line must stay as they were.
        d.act("drag 2,5 3,4 4,3");
        assertEquals(before, snapshot());
        assertEquals(1, ShadowLog.getLogsForTag("MOVE").size());
    }

    @Test
    public void anotherMoveWhileACaptureIsDueOpensTheDialog() throws Exception {
        // The user's (2,5) can jump HAL's (3,4) and land on (4,3), so a plain step with (6,5) must
        // be refused with the must_take dialog.
        resume(true, "2,5 6,5", "3,4 7,0");
        String before = snapshot();
        d.act("drag 6,5 7,4");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(d.front().getString(R.string.must_take), shadowOf(dialog).getMessage().toString());
        assertEquals(before, snapshot());
    }

    @Test
    public void aCaptureRemovesTheTakenPiece() throws Exception {
        resume(true, "2,5 6,5", "3,4 7,0");
        // a quick drag that records a jump off the diagonal
        String before = snapshot();
        d.act("drag 2,5 4,1");
        assertEquals(before, snapshot());

        // The same piece dragged cell by cell through the taken man: (3,4) empties and the user's
        // man lands on (4,3).
        d.act("drag 2,5 3,4 4,3");
        assertNull(at(3, 4));
        assertEquals(1, at(4, 3).c);
        // store puts HAL's pieces at indices 12 to 23, so only (7,0) is left on that side.
        assertEquals(1, Pedine.contaPedine(Arrays.copyOfRange(CheckersView.pedine, 12, 24)));
    }

    @Test
    public void aManCannotJumpThreeMenInARow() throws Exception {
        // From (0,7) the first jump over (1,6) would land on (2,5), which holds another man, so no
        // capture is open and the board must not change.
        resume(true, "0,7", "1,6 2,5 3,4");
        String before = snapshot();
        d.act("drag 0,7 1,6 2,5 3,4 4,3");
        assertEquals(before, snapshot());
    }

    @Test
    public void aManOnTheFarRowIsCrowned() throws Exception {
        resume(true, "2,1", "7,0");
        // Row 0 is the user's far row; p of 2 is the value store writes for a king.
        d.act("drag 2,1 1,0");
        assertEquals(2, at(1, 0).p);
    }

    @Test
    public void theEndOfAGameShowsTheResult() throws Exception {
        resume(true, "2,5", "3,4");
        // Taking HAL's only piece ends the game with the user's win.
        d.act("drag 2,5 3,4 4,3");
        assertTrue(d.texts().contains(d.front().getString(R.string.user_won)));

        d.act("back");
        // store runs after back, so it overwrites what onPause saved when the game screen closed;
        // with HAL to move, its man on (3,4) stands next to the user's only man on (4,5).
        store(false, "4,5", "3,4");
        d.act("click button_1");
        assertTrue(d.texts().contains(d.front().getString(R.string.hal_won)));
    }

    @Test
    public void aSavedGameComesBackAfterTheScreenIsClosed() throws Exception {
        d.start();
        d.act("click button_2");
        d.act("drag 2,5 3,4");
        String before = snapshot();
        // back closes the game screen, whose onPause saves the 24 pieces and the turn that
        // button_1 then restores.
        d.act("back");
        d.act("click button_1");
        assertEquals(before, snapshot());
        // HAL has already replied, so the user is the one to move.
        assertEquals(Stati.USER.ordinal(), CheckersView.getTurn());
    }

    @Test
    public void newGameIsRefusedWhileHalThinks() throws Exception {
        d.start();
        d.act("click button_2");
        CountDownLatch thinking = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        // HAL's task logs its level once it has cleared enableRestart: hold it there
        holdHalsSearch(thinking, release);
        try {
            // perform does not wait, so the move returns while HAL's task is still running.
            d.perform("drag 2,5 3,4");
            assertTrue(thinking.await(30, TimeUnit.SECONDS));
            String before = snapshot();
            // With HAL held, the "New game" item must change nothing.
            d.perform("menu New game");
            assertEquals(before, snapshot());
            // userCol keeps its value from the new game that opened this screen.
            assertEquals(-1, gp.getInt("userCol", 0));
        } finally {
            release.countDown();
            ShadowLog.stream = null;
        }
        // Lets HAL finish its move, after which the same menu item starts a game in which the user
        // is expected to hold side 1.
        Driver.waitIdle();
        d.act("menu New game");
        assertEquals(1, gp.getInt("userCol", 0));
    }

    @Test
    public void aLevelChoiceIsStoredAndUsed() throws Exception {
        d.start();
        d.act("click button_2");
        d.act("menu Level 3");
        // The menu item's id is the level number, as onOptionsItemSelected stores it.
        assertEquals(3, gp.getInt("level", 0));
        d.act("drag 2,5 3,4");
        // HAL's search logs the level it uses
        assertTrue(ShadowLog.getLogsForTag("DEBUGS").stream().anyMatch(l -> l.msg.equals("level=3")));
    }

    @Test
    public void halPlaysTheCaptureThatTakesTheMostPieces() throws Exception {
        // (2,1) can take two men, (7,0) one
        resume(false, "3,2 5,4 6,1", "2,1 7,0");
        // HAL's (2,1) jumps (3,2) to (4,3), then (5,4) to (6,5), two men, where (7,0) could only
        // take (6,1) once; so (6,1) survives and HAL's man ends on (6,5).
        assertNull(at(3, 2));
        assertNull(at(5, 4));
        assertEquals(-1, at(6, 5).c);
        assertEquals(1, at(6, 1).c);
    }

    @Test
    public void halShutsInTheLastKingWhenItCan() throws Exception {
        // (3,4) to (4,5) leaves the king on (0,7) no move; promoting (1,6) would let it out
        resume(false, "0,7K", "1,6 2,5 3,4");
        // resume waits until HAL has moved, so its reply and the result are already shown.
        assertEquals(-1, at(4, 5).c);
        assertTrue(d.texts().contains(d.front().getString(R.string.hal_won)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aMoveMadeWhileHalsReplyIsShownDrawsNoLinesUntilHalHasMovedAgain() throws Exception {
        // The user has (2,5) and (6,5), HAL only (7,0).
        resume(true, "2,5 6,5", "7,0");
        CountDownLatch reached = new CountDownLatch(1), hold = new CountDownLatch(1);
        CountDownLatch thinking = new CountDownLatch(1), release = new CountDownLatch(1);
        // The user's first step, left to run so that HAL's reply is queued on the serial executor.
        d.perform("drag 2,5 1,4");
        // hold the executor after HAL's reply, so its delayed redraw waits behind the next move
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            reached.countDown();
            await(hold);
        });
        // The executor runs tasks one at a time, so once this marker runs, HAL's reply search is
        // done and the marker blocks what is queued after it.
        assertTrue(reached.await(30, TimeUnit.SECONDS));
        // Shows HAL's reply on the UI thread before the user moves again.
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
        holdHalsSearch(thinking, release);
        try {
            // The second step is made while HAL's earlier reply is still on screen.
            d.perform("drag 6,5 7,4");
            hold.countDown();
            assertTrue(thinking.await(30, TimeUnit.SECONDS));
            // the delayed redraw of the last reply runs while HAL thinks
            shadowOf(Looper.getMainLooper()).runToEndOfTasks();
            // Once HAL's search is released, a marker queued behind it shows the search has ended.
            release.countDown();
            CountDownLatch searched = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(searched::countDown);
            assertTrue(searched.await(30, TimeUnit.SECONDS));
            // Draws the board as it stands now into a bitmap to check its pixels.
            View board = Driver.find(d.front().getWindow().getDecorView(), CheckersView.class);
            Bitmap shown = Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888);
            board.draw(new Canvas(shown));
            // HAL's move lines, dark grey when the user has white
            for (int x = 0; x < shown.getWidth(); x++)
                for (int y = 0; y < shown.getHeight(); y++)
                    assertTrue(shown.getPixel(x, y) != Color.rgb(64, 64, 64));
        } finally {
            // Frees both latches even when an assertion fails, so no background task stays
            // blocked.
            hold.countDown();
            release.countDown();
            ShadowLog.stream = null;
        }
        // Leaves no task of HAL's running when the test ends.
        Driver.waitIdle();
    }

    /** HAL's search logs its level before it scores its moves: holds it there until released. */
    private static void holdHalsSearch(CountDownLatch thinking, CountDownLatch release) {
        // Robolectric prints each log line to ShadowLog.stream from the thread that logs it, so
        // this println blocks HAL's search thread; every other line is dropped.
        ShadowLog.stream = new PrintStream(System.out) {
            @Override
            public void println(String line) {
                // The count check makes only the first "level=" line block; later searches pass
                // through.
                if (line.contains("level=") && thinking.getCount() > 0) {
                    thinking.countDown();
                    await(release);
                }
            }
        };
    }

    /**
     * Waits at most 30 seconds and ignores both the timeout and an interrupt, so a stuck latch
     * cannot hang the test for ever.
     */
    private static void await(CountDownLatch latch) {
        try {
            latch.await(30, TimeUnit.SECONDS);
        } catch (InterruptedException ignored) {
        }
    }

    @Test
    public void theUserMustPlayTheWholeLongestCapture() throws Exception {
        // (2,5) can jump (3,4) to (4,3) and then (3,2) to (2,1); stopping after one jump must
        // raise the dialog and undo nothing.
        resume(true, "2,5 7,6", "3,4 3,2 7,0");
        String before = snapshot();
        d.act("drag 2,5 3,4 4,3");
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(before, snapshot());

        // The full path ends with both of HAL's men on the path taken and the user's man on (2,1).
        d.act("drag 2,5 3,4 4,3 3,2 2,1");
        assertNull(at(3, 4));
        assertNull(at(3, 2));
        assertEquals(1, at(2, 1).c);
    }

    /** Stores a position and opens it with "Continue" from the main menu. */
    private void resume(boolean userToMove, String user, String hal) throws Exception {
        // The position must be in preferences before start, because the game screen reads it when
        // it is created.
        store(userToMove, user, hal);
        d.start();
        d.act("click button_1");
    }

    /**
     * Stores a saved game: the user's pieces, then HAL's, as "x,y" cells with K for a king; the
     * rest of the 24 are off the board.
     */
    private void store(boolean userToMove, String user, String hal) {
        // userCol 1 and the turn are stored as the saved game holds them.
        SharedPreferences.Editor ed = gp.edit()
                .putInt("userCol", 1)
                .putInt("turn", (userToMove ? Stati.USER : Stati.HAL).ordinal());
        String[][] sides = {user.split(" "), hal.split(" ")};
        for (int i = 0; i < 24; i++) {
            // Indices 0 to 11 come from the user's list and 12 to 23 from HAL's; a side with fewer
            // cells fills its remaining slots with "-1,-1", off the board.
            String[] side = sides[i / 12];
            String cell = i % 12 < side.length ? side[i % 12] : "-1,-1";
            // "0,7K" gives x 0, y 7 and p 2.
            String[] xy = cell.replace("K", "").split(",");
            ed.putInt("x_" + i, Integer.parseInt(xy[0]))
                    .putInt("y_" + i, Integer.parseInt(xy[1]))
                    .putInt("p_" + i, cell.endsWith("K") ? 2 : 1)
                    .putInt("f_" + i, i < 12 ? 1 : -1);
        }
        // commit writes at once, so the next activity sees the position.
        ed.commit();
    }

    /**
     * Returns the first piece on the cell, or null when it is empty; pieces at -1,-1 never match a
     * board cell.
     */
    private static Pedine at(int x, int y) {
        for (Pedine p : CheckersView.pedine)
            if (p.x == x && p.y == y)
                return p;
        return null;
    }

    /**
     * Lists x, y, p and c of every piece in array order, so two equal snapshots mean the same
     * board with the same pieces at the same indices.
     */
    private static String snapshot() {
        StringBuilder s = new StringBuilder();
        for (Pedine p : CheckersView.pedine)
            s.append(p.x).append(',').append(p.y).append(',').append(p.p).append(',').append(p.c).append(' ');
        return s.toString();
    }
}
