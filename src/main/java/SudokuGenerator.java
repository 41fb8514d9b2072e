/**
 * Builds a random puzzle for a theme: a complete solution that keeps the theme's rules, the rule
 * value of every cell (drawn with /Numbers/v.png) and the givens. The arrays are shared, so a
 * saved game loaded into them is kept until the next generatePuzzle.
 */
public final class SudokuGenerator {
	public static int[][] puzzle = new int[9][9];
	public static byte[][] solution = new byte[9][9];
	public static boolean[][] fixedCells = new boolean[9][9];
	public static byte[][] cellRules = new byte[9][9];
	public static int blankCount;
	/** The 81 solution digits, row 8 down to 0 and column 8 down to 0, as saveGame stores them. */
	public static String currentPuzzle;

	/** The nine connected regions of the Jigsaw theme, numbered 1..9. */
	private static final byte[][] JIGSAW = {
		{1, 1, 2, 2, 2, 2, 3, 3, 3},
		{1, 1, 1, 2, 2, 2, 3, 3, 3},
		{4, 1, 1, 1, 2, 2, 3, 3, 3},
		{4, 1, 4, 5, 5, 6, 6, 6, 6},
		{4, 4, 4, 5, 5, 5, 6, 6, 6},
		{4, 4, 4, 5, 5, 5, 5, 6, 9},
		{7, 7, 7, 7, 8, 8, 9, 6, 9},
		{7, 7, 7, 8, 8, 8, 9, 9, 9},
		{7, 7, 8, 8, 8, 8, 9, 9, 9}
	};

	private int theme;
	private int steps;

	public final void generatePuzzle(int theme) {
		this.theme = theme;
		// A search that runs long is started again with fresh random choices.
		do {
			// The step budget is per attempt. Without this reset, every later attempt would stop
			// at once.
			steps = 0;
			for (int r = 0; r < 9; r++) {
				for (int c = 0; c < 9; c++) {
					solution[r][c] = 0;
				}
			}
		} while (!fill(0));

		StringBuffer digits = new StringBuffer();
		for (int r = 9; --r >= 0; ) {
			for (int c = 9; --c >= 0; ) {
				digits.append(solution[r][c]);
				// This needs the finished solution, because themes 3 and 4 take a cell's rule from
				// its digit.
				cellRules[r][c] = ruleOf(r, c);
				fixedCells[r][c] = false;
				puzzle[r][c] = 0;
			}
		}
		currentPuzzle = digits.toString();

		// nextInt(7) gives 0..6, so there are 30..36 givens and 45..51 blanks. For example, 33
		// givens leave 48 blanks.
		int givens = 30 + GameWorld.random.nextInt(7);
		for (int placed = 0; placed < givens; ) {
			// A draw that hits a cell that is already given is dropped, so exactly givens distinct
			// cells are set.
			int cell = GameWorld.random.nextInt(81);
			if (!fixedCells[cell / 9][cell % 9]) {
				fixedCells[cell / 9][cell % 9] = true;
				puzzle[cell / 9][cell % 9] = solution[cell / 9][cell % 9];
				placed++;
			}
		}
		blankCount = 81 - givens;
	}

	/**
	 * Fills the cells from index cell on, trying the digits in random order. Gives up, returning
	 * false, at a dead end or once the search has taken too many steps.
	 */
	private boolean fill(int cell) {
		if (cell == 81) {
			return true;
		}
		int row = cell / 9;
		int col = cell % 9;
		int start = GameWorld.random.nextInt(9);
		// steps is shared by every level of the recursion. Once it reaches 5000, every loop stops
		// and each frame returns false up to generatePuzzle.
		for (int k = 0; k < 9 && ++steps < 5000; k++) {
			// This tries all nine digits, starting after a random one: start 7 gives 8, 9, 1, ...,
			// 7.
			byte digit = (byte) ((start + k) % 9 + 1);
			if (fits(row, col, digit)) {
				solution[row][col] = digit;
				if (fill(cell + 1)) {
					return true;
				}
			}
		}
		// fits scans the whole grid, so a cell left holding a rejected digit would block later
		// placements.
		solution[row][col] = 0;
		return false;
	}

	/** Whether digit may stand at (row, col) beside the digits already placed. */
	private boolean fits(int row, int col, byte digit) {
		for (int r = 0; r < 9; r++) {
			for (int c = 0; c < 9; c++) {
				// Cells not yet filled hold 0, which matches no digit 1..9.
				if (solution[r][c] != digit || (r == row && c == col)) {
					continue;
				}
				boolean sameArea = (theme == 1) ? JIGSAW[r][c] == JIGSAW[row][col]
						: (r / 3 == row / 3 && c / 3 == col / 3);
				// Either both cells are on the main diagonal or both are on the anti-diagonal. The
				// centre lies on both.
				boolean sameDiagonal = theme == 2 && ((r == c && row == col) || (r + c == 8 && row + col == 8));
				if (r == row || c == col || sameArea || sameDiagonal) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Boxes alternate like a checkerboard. Box (0,1) sums to 1, which is odd, so it takes the
	 * second value.
	 */
	private byte ruleOf(int r, int c) {
		boolean evenBox = (r / 3 + c / 3) % 2 == 0;
		switch (theme) {
		case 1:
			return JIGSAW[r][c];
		case 2:
			if (r == c || r + c == 8) {
				return 3;
			}
			return (byte) (evenBox ? 4 : 6);
		case 3:
			return (byte) (solution[r][c] % 2 == 0 ? 5 : 6);
		case 4:
			return (byte) (solution[r][c] <= 3 ? 9 : (solution[r][c] <= 6 ? 5 : 6));
		default:
			return (byte) (evenBox ? 2 : 6);
		}
	}
}
