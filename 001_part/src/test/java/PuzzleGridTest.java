/*
 * Tests PuzzleGrid on plain byte boards, where 0 is an empty cell, 1 a penguin still to turn and 2
 * a turned penguin. flipAt takes the board, a column and a row, and records the cells it turned in
 * touchedCells as {column, row} pairs. The last test checks every stage in Constants.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PuzzleGridTest {

    private static byte[][] board() {
        return new byte[][] {{1, 1, 1, 0, 0}, {1, 0, 1, 0, 0}, {1, 1, 2, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}};
    }

    @Test
    public void flipTurnsTheCellAndItsNeighboursSkippingHolesAndEdges() {
        PuzzleGrid grid = new PuzzleGrid();
        byte[][] b = board();
        // Flipping column 1, row 0 turns it and its left and right neighbours from 1 to 2. The
        // cell below is 0 and the row above is off the board, so touchedCells holds three pairs
        // and fills the last two slots with -1.
        grid.flipAt(b, 1, 0);
        assertArrayEquals(new byte[] {2, 2, 2, 0, 0}, b[0]);
        assertArrayEquals(new byte[] {1, 0, 1, 0, 0}, b[1]);
        assertArrayEquals(new byte[][] {{1, 0}, {0, 0}, {2, 0}, {-1, -1}, {-1, -1}}, grid.touchedCells);

        // Flipping column 2, row 1 toggles 1 and 2: [0][2] goes 2 to 1, [1][2] goes 1 to 2 and
        // [2][2] goes 2 to 1. The empty cells at its left and right stay 0.
        grid.flipAt(b, 2, 1);
        assertArrayEquals(new byte[] {2, 2, 1, 0, 0}, b[0]);
        assertArrayEquals(new byte[] {1, 0, 2, 0, 0}, b[1]);
        assertArrayEquals(new byte[] {1, 1, 1, 0, 0}, b[2]);
    }

    @Test
    public void flipOutsideTheBoardChangesNothing() {
        PuzzleGrid grid = new PuzzleGrid();
        byte[][] b = board();
        grid.flipAt(b, 0, 0);
        // Positions off the board make flipAt return false, and they leave both the board and the
        // touchedCells of the earlier flip as they were.
        assertFalse(grid.flipAt(b, 5, 0));
        assertFalse(grid.flipAt(b, 0, -1));
        assertArrayEquals(new byte[] {2, 2, 1, 0, 0}, b[0]);
        assertArrayEquals(new byte[] {0, 0}, grid.touchedCells[0]);
    }

    @Test
    public void stageIsClearWhenNoPenguinIsLeftAtOne() {
        PuzzleGrid grid = new PuzzleGrid();
        // A stage is clear when no cell holds 1, so an all-empty board counts as clear. A null
        // board gives false.
        assertFalse(grid.isStageClear(board()));
        assertTrue(grid.isStageClear(new byte[][] {{2, 0}, {0, 2}}));
        assertTrue(grid.isStageClear(new byte[][] {{0, 0}, {0, 0}}));
        assertFalse(grid.isStageClear(null));
    }

    /** By Sutner's theorem any set of penguins can be turned, so each stage needs only some. */
    @Test
    public void everyStageHoldsPenguinsStillToTurn() {
        // There must be 30 stages, each holding only 0 and 1 and at least one penguin to turn.
        assertEquals(30, Constants.STAGES.length);
        for (byte[][] stage : Constants.STAGES) {
            int penguins = 0;
            for (byte[] row : stage) {
                for (byte b : row) {
                    assertTrue(b == 0 || b == 1);
                    penguins += b;
                }
            }
            assertTrue(penguins > 0);
        }
    }
}
