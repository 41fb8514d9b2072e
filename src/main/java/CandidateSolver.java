/*
 * Works out which values 1 to 9 may still go in one Sudoku cell, reading SudokuGenerator's puzzle,
 * fixedCells and cellRules arrays. removeCandidates skips fixed cells, finds the bounds of the
 * cell's 3x3 block and hands them to computeCandidates. That method clears every value found in
 * the row and column, plus, depending on mode, the block, a rule region, the diagonals, a parity
 * rule or a value range. The result goes into the static candidates array, where entry i holds i +
 * 1, or 0 when that value is excluded. With highlight set it also dims the cell's mesh and sets
 * changed, which nothing here resets.
 */
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Mesh;

/**
 * Computes which numbers can still be placed at a cell
 * under the active variant rule mode.
 */
final class CandidateSolver {

    private SudokuGenerator board = PuzzleCanvas.stage;

    /** 9-element array of candidate values for the selected cell. */
    public static int[] candidates = {1, 2, 3, 4, 5, 6, 7, 8, 9};

    /** When set, a filled cell with candidates left gets its mesh dimmed. */
    public static boolean highlight = false;

    /** Set when any candidate remains for the cell. */
    public static boolean changed;

    public CandidateSolver(PuzzleCanvas canvas) {
    }

    /**
     * Compute candidate numbers for the given cell
     * based on the active variant rule mode. Fixed cells are skipped.
     *
     * @param row  row of the target cell (0-8)
     * @param col  column of the target cell (0-8)
     * @param mode variant rule mode
     */
    public final void removeCandidates(int row, int col, int mode) {
        // A fixed cell returns before candidates is touched, so the array still holds the previous
        // cell's result. A row or column outside 0-8 throws here on the array index.
        if (SudokuGenerator.fixedCells[row][col]) return;

        // Each branch passes block bounds that are a multiple of 3 and that value plus 3; for row
        // 4, col 7 this gives rows 3-5 and columns 6-8. The fifth test needs no col >= 3, because
        // col < 3 was already taken by the branch before.
        if (row < 3 && col < 3)
            computeCandidates(0, 3, 0, 3, row, col, mode);
        else if (row < 3 && col >= 3 && col < 6)
            computeCandidates(0, 3, 3, 6, row, col, mode);
        else if (row < 3 && col >= 6 && col < 9)
            computeCandidates(0, 3, 6, 9, row, col, mode);
        else if (row >= 3 && row < 6 && col < 3)
            computeCandidates(3, 6, 0, 3, row, col, mode);
        else if (row >= 3 && row < 6 && col < 6)
            computeCandidates(3, 6, 3, 6, row, col, mode);
        else if (row >= 3 && row < 6 && col >= 6 && col < 9)
            computeCandidates(3, 6, 6, 9, row, col, mode);
        else if (row >= 6 && col >= 0 && col < 3)
            computeCandidates(6, 9, 0, 3, row, col, mode);
        else if (row >= 6 && col >= 3 && col < 6)
            computeCandidates(6, 9, 3, 6, row, col, mode);
        else if (row >= 6 && col >= 6 && col < 9)
            computeCandidates(6, 9, 6, 9, row, col, mode);
    }

    /**
     * Compute candidates for a cell, given the bounds of its 3x3 block.
     */
    private void computeCandidates(int rowStart, int rowEnd,
                                                int colStart, int colEnd,
                                                int row, int col,
                                                int mode) {
        // pool[k] starts as k + 1 and is set to 0 once that value is found. Zeros copied from
        // empty cells only ever match entries that are already cleared, so they change nothing.
        int[] pool = {1, 2, 3, 4, 5, 6, 7, 8, 9};
        int[] rowNums = new int[9];
        int[] colNums = new int[9];
        byte ruleType = SudokuGenerator.cellRules[row][col];

        // Collect values in the same row and column
        for (int i = 0; i < 9; i++) {
            rowNums[i] = SudokuGenerator.puzzle[row][i];
            colNums[i] = SudokuGenerator.puzzle[i][col];
        }

        // Remove values in the same 3x3 block (skipped in mode 1)
        if (mode != 1) {
            // Mode 1 skips the fixed block and uses the rule region gathered in case 1 instead.
            for (int r = rowStart; r < rowEnd; r++)
                for (int c = colStart; c < colEnd; c++)
                    for (int k = 0; k < 9; k++)
                        if (SudokuGenerator.puzzle[r][c] == pool[k])
                            pool[k] = 0;
        }

        // A mode outside 0-4 matches no case and leaves candidates as the previous call left it,
        // while the highlight step below still works from the block-only pool.
        switch (mode) {

        case 0:  // Classic Sudoku
            // Every pass of k rewrites all nine entries of candidates from pool. The last pass
            // runs after each value has been checked, so candidates ends equal to the finished
            // pool. Example: 5 in the row, 2 in the column and 7 in the block give
            // {1,0,3,4,0,6,0,8,9}.
            for (byte k = 0; k < 9; k++) {
                for (int i = 0; i < 9; i++) {
                    if (rowNums[i] == pool[k])
                        pool[k] = 0;
                    if (colNums[i] == pool[k])
                        pool[k] = 0;
                    candidates[i] = (pool[i] != 0) ? pool[i] : 0;
                }
            }
            break;

        case 1: {  // Regions: cells sharing the cell's rule value
            // The region is every cell whose cellRules value equals this cell's, wherever it lies.
            // blockNums has nine slots, so the region may hold at most nine filled cells; unused
            // slots stay 0.
            int[] blockNums = new int[9];
            int count = 0;
            for (int i = 0; i < 9; i++) {
                for (int j = 0; j < 9; j++) {
                    if (SudokuGenerator.cellRules[i][j] == ruleType
                            && SudokuGenerator.puzzle[i][j] != 0) {
                        blockNums[count++] = SudokuGenerator.puzzle[i][j];
                    }
                }
            }
            for (byte k = 0; k < 9; k++) {
                for (int i = 0; i < 9; i++) {
                    if (rowNums[i] == pool[k]) pool[k] = 0;
                    if (colNums[i] == pool[k]) pool[k] = 0;
                    if (blockNums[i] == pool[k]) pool[k] = 0;
                    candidates[i] = (pool[i] != 0) ? pool[i] : 0;
                }
            }
            break;
        }

        case 2: {  // Diagonal rules
            int[] blockNums = new int[9];
            int[] diagNums = new int[9];
            // Only cells with rule value 3 gather diagonal values; other cells get the row, column
            // and block checks alone, with both diagonal arrays left at 0.
            if (SudokuGenerator.cellRules[row][col] == 3) {
                // Anti-diagonal
                if (row + col == 8) {
                    // Walks the anti-diagonal from bottom-left (8,0) to top-right (0,8).
                    int r = 8, c = 0;
                    for (int i = 0; i < 9; i++) {
                        blockNums[i] = SudokuGenerator.puzzle[r][c];
                        r--; c++;
                    }
                }
                // Main diagonal
                if (row == col) {
                    int r = 0, c = 0;
                    for (int i = 0; i < 9; i++) {
                        diagNums[i] = SudokuGenerator.puzzle[r][c];
                        r++; c++;
                    }
                }
                // Both diagonals
                if (row == col && row + col == 8) {
                    // Only the centre cell (4,4) passes both tests. These loops refill both arrays
                    // with the same diagonals gathered above; the second loop starts from row 8
                    // because r-- undoes the final increment.
                    int r = 0, c = 0;
                    for (int i = 0; i < 9; i++) {
                        diagNums[i] = SudokuGenerator.puzzle[r][c];
                        r++; c++;
                    }
                    r--; c = 0;
                    for (int i = 0; i < 9; i++) {
                        blockNums[i] = SudokuGenerator.puzzle[r][c];
                        r--; c++;
                    }
                }
            }
            for (byte k = 0; k < 9; k++) {
                for (int i = 0; i < 9; i++) {
                    if (rowNums[i] == pool[k]) pool[k] = 0;
                    if (colNums[i] == pool[k]) pool[k] = 0;
                    if (blockNums[i] == pool[k]) pool[k] = 0;
                    if (diagNums[i] == pool[k]) pool[k] = 0;
                    candidates[i] = (pool[i] != 0) ? pool[i] : 0;
                }
            }
            break;
        }

        case 3:  // Even / odd rules
            for (byte k = 0; k < 9; k++) {
                for (int i = 0; i < 9; i++) {
                    if (rowNums[i] == pool[k]) pool[k] = 0;
                    if (colNums[i] == pool[k]) pool[k] = 0;
                    candidates[i] = (pool[i] != 0) ? pool[i] : 0;
                }
            }
            // Rule value 5 keeps even values and every other rule value keeps odd ones. Zero
            // entries stay 0 either way, since 0 % 2 is 0. Example: {1,0,3,4} under the even rule
            // becomes {0,0,0,4}.
            if (SudokuGenerator.cellRules[row][col] == 5) {
                // Even required
                for (int i = 0; i < 9; i++)
                    candidates[i] = (candidates[i] % 2 == 1) ? 0 : candidates[i];
            } else {
                // Odd required
                for (int i = 0; i < 9; i++)
                    candidates[i] = (candidates[i] % 2 == 1) ? candidates[i] : 0;
            }
            break;

        case 4:  // Value ranges
            for (byte k = 0; k < 9; k++) {
                for (int i = 0; i < 9; i++) {
                    if (rowNums[i] == pool[k]) pool[k] = 0;
                    if (colNums[i] == pool[k]) pool[k] = 0;
                    candidates[i] = (pool[i] != 0) ? pool[i] : 0;
                }
            }
            // Rule 9 keeps 1-3, rule 5 keeps 4-6 and rule 6 keeps 7-9; any other rule value keeps
            // the full row-and-column result. Example: candidates 2, 7 and 9 under rule 6 leave 7
            // and 9.
            if (SudokuGenerator.cellRules[row][col] == 9) {  // 1-3
                for (int i = 0; i < 9; i++)
                    candidates[i] = (candidates[i] == 1 || candidates[i] == 2
                            || candidates[i] == 3) ? candidates[i] : 0;
            }
            if (SudokuGenerator.cellRules[row][col] == 5) {  // 4-6
                for (int i = 0; i < 9; i++)
                    candidates[i] = (candidates[i] == 4 || candidates[i] == 5
                            || candidates[i] == 6) ? candidates[i] : 0;
            }
            if (SudokuGenerator.cellRules[row][col] == 6) {  // 7-9
                for (int i = 0; i < 9; i++)
                    candidates[i] = (candidates[i] == 7 || candidates[i] == 8
                            || candidates[i] == 9) ? candidates[i] : 0;
            }
            break;
        }

        // Dim the filled cell if candidates remain
        if (highlight) {
            // The test reads pool, not candidates, so parity and range filters do not count: a
            // value removed only by those rules still makes the cell count as having candidates.
            boolean hasVisible = false;
            for (int i = 0; i < 9; i++) {
                if (pool[i] != 0) {
                    changed = true;
                    hasVisible = true;
                }
                // From the first nonzero pool entry onward, every iteration reapplies the 0.4
                // alpha factor if the cell holds a value, and an empty cell is never dimmed. In
                // cube mode the mesh is child row * 9 + col of the scene group, so row 2, col 3 is
                // child 21.
                if (hasVisible && SudokuGenerator.puzzle[row][col] != 0) {
                    // The cell mesh comes from a different scene depending on whether cube mode
                    // is on.
                    if (!AlarmClockScreen.cubeMode) {
                        ((Mesh) PuzzleCanvas.cells[row][col].root)
                                .setAlphaFactor(0.4f);
                    } else {
                        ((Mesh) ((Group) SudokuScreen.scene.root)
                                .getChild(row * 9 + col))
                                .setAlphaFactor(0.4f);
                    }
                }
            }
        }
    }
}
