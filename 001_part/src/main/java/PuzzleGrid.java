/**
 * Flips a chosen cell and its four orthogonal neighbours on a caller-supplied byte board, where 1
 * and 2 swap and cells holding 0 are left alone, and checks whether the board is clear. flipAt
 * writes into the passed array in place and stores the flipped cells as {x, y} pairs in
 * touchedCells, which is refilled with -1 on each call for the caller to read afterwards.
 */
public final class PuzzleGrid
{
	private byte[][] grid;
	/**
	 * Five {x, y} slots, enough for the cell and its four neighbours; unused slots stay {-1, -1}.
	 */
	public	byte[][] touchedCells = {{-1, -1}, { -1, -1}, { -1, -1}, { -1, -1}, { -1, -1}};
	private boolean stageClear = true;

	public PuzzleGrid()
	{
		grid = null;
		stageClear = true;
	}

	public final boolean flipAt(byte[][] gameBoard, int x, int y)
	{
		if (gameBoard == null) 
		{
			System.out.println("isStageClear Error !");
			return false;
		}		
		grid = gameBoard;
		if (y < 0 || y >= grid.length || x < 0 || x >= grid[0].length) 
		{
			System.out.println("isStageClear Error !");
			return false;
		}
		else 
		{
			clearTouched();

			// flip the cell itself and its four neighbours
			if (grid[y][x] != 0) 
			{
				grid[y][x] = toggleCell(grid[y][x]);
				recordTouched(x, y);
			}
			if (y >= 1 && grid[y - 1][x] != 0) 
			{
				grid[y - 1][x] = toggleCell(grid[y - 1][x]);
				recordTouched(x, y - 1);
			}
			if (x >= 1 && grid[y][x - 1] != 0) 
			{
				grid[y][x - 1] = toggleCell(grid[y][x - 1]);
				recordTouched(x - 1, y);
			}
			if (y < grid.length - 1 && grid[y + 1][x] != 0) 
			{
				grid[y + 1][x] = toggleCell(grid[y + 1][x]);
				recordTouched(x, y + 1);
			}
			if (x < grid[0].length - 1 && grid[y][x + 1] != 0) 
			{
				grid[y][x + 1] = toggleCell(grid[y][x + 1]);
				recordTouched(x + 1, y);
			}
			// Returns false whether or not anything flipped.
			return false;
		}
	}	
	
	private static byte toggleCell(byte cellState)
	{
		if(cellState == 1)
			return 2;
		else if(cellState == 2)
			return 1;
		return 0;
	}
	
	private void clearTouched()
	{ 	// {{-1, -1}, { -1, -1}, { -1, -1}, { -1, -1}, { -1, -1}};
		for(int i = 0; i < touchedCells.length; i++)
		{// 5
			for(int j = 0; j < touchedCells[0].length; j++)
			{// 2
				touchedCells[i][j] = -1;
			}
		}
	}

	private void recordTouched(int x, int y)
	{
		for(int i = 0; i < touchedCells.length; i++)
		{// 5
			// A slot is free only when both of its entries are -1; when no slot is free, the
			// coordinate is dropped.
			if(touchedCells[i][0] == -1 && touchedCells[i][1] == -1)
			{// 2
				touchedCells[i][0] = (byte)x;
				touchedCells[i][1] = (byte)y;
				return;
			}
		}
	}
	
	/**
	 * True when no cell holds 1; cells holding 2 or 0 do not block a clear, and a null board
	 * returns false.
	 */
	public final boolean isStageClear(byte[][] v) 
	{
		stageClear = true;
		if(v == null)
		{
			System.out.println("isStageClear Error !");
			return false;
		}
		grid = v;
		for (int i = 0; i < grid.length; i++) 
		{
			for (int j = 0; j < grid[0].length; j++) 
			{
				if (grid[i][j] != 0)
				{
					if (grid[i][j] == 1)
					{
						stageClear = false;
					}					
				}
			}
		}
		return stageClear;
	}
}
