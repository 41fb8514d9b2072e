import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

//***************************************************************************************************
//******************************** High Score, Best Time and Save class ********************************

public final class BestTimeStore
{
	/**
	 * Record layout of the best-time store: record 1 holds five unlock ints, written from index 4
	 * down to 0. Records 2 to 16 hold a name's raw bytes followed by a 4-byte time, slot j in record
	 * j + 2, and record 17 the chosen language.
	 */
	private RecordStore      bestStore = null;			//RMS records store
	private RecordStore      saveStore = null;			//    for saved games
	public  byte[][] puzzleNames  = null;			//Names for the best times
	public  int[]    bestSeconds  = null;			//Times in secs.
	/**
	 * One flag per puzzle, indexed like the save stores. saveGame sets an entry to 0.
	 */
	public  static int[]    unlocked = {1, 1, 1, 1, 1};//Puzzle unlocks
	
	//******************************** CONSTRUCTOR *****************************

	public BestTimeStore ()
	{
		loadBestTimes ();
	}

	//********************************* INITIAL STRING ARRAY ******************************************
	
	final void initBestTimes ()			//Initiate default store
	{
		// Names are non-null only when loadBestTimes read the store, and then the defaults are not
		// written.
		if (puzzleNames != null)
		{
			return;
		}
		//	Default times for initialising
		byte[][] strings = {{45, 33, 46, 42, 53}, {42, 47, 40, 46}, {51, 33, 45},
								  {45, 33, 46, 42, 53}, {33, 44, 34, 37, 50, 52}, {51, 45, 41, 52, 40},
								  {45, 33, 46, 42, 53}, {42, 47, 40, 46, 51, 47, 46}, {51, 40, 33, 46},
								  {45, 33, 46, 42, 53}, {45, 41, 35, 43, 37, 44}, {45, 33, 50, 51},
								  {45, 33, 46, 42, 53}, {33, 44, 37, 56}, {51, 45, 41, 50, 43}};
		// There are three entries per theme, fastest first, in the same order as the times below.
		puzzleNames = strings;
		int[] times = {153, 184, 200, 204, 319, 436, 164, 186, 207, 145, 189, 225, 186, 226, 259};
		bestSeconds = times;
		
		try										//Attempt to open save
		{
			// Opened with create set to true, so the store exists before records are appended.
			bestStore = RecordStore.openRecordStore ("7s_FullBestTime", true);
		}
		catch (Exception ex)
		{
		}
		//	Construct necessary tools for writing
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream ();		//Writing byte stream
		DataOutputStream      dataStream = new DataOutputStream      (byteStream);	//Writing data stream
		//  Initialise the records
		try
		{
			int i = 5;			//Puzzle unlock flags
			// Written in reverse index order. Loading reads in the same reverse order, so each
			// flag returns to its own index.
			while (--i >= 0)
			{
				dataStream.writeInt (unlocked[i]);
			}
			byte[] recordData = byteStream.toByteArray ();			//Write to record store and remove trace
			bestStore.addRecord (recordData, 0, recordData.length);
			// Resetting clears the buffer, so the next record does not also carry these bytes.
			byteStream.reset ();
			dataStream.flush ();
			i = 0;					//Names / Times
			while (i < 15)
			{
				// Name bytes are written without a length prefix. The reader takes the name length
				// from the record size.
				dataStream.write (strings[i]);
				dataStream.writeInt (times[i]);
				recordData = byteStream.toByteArray ();				//Write to record store
				bestStore.addRecord (recordData, 0, recordData.length);
				byteStream.reset ();
				dataStream.flush ();
				i++;
			}
		}
		catch (Exception oex)
		{
		}
		finally
		{
			try											//Close the streams and store
	   	{
		   	byteStream.close ();
		   	dataStream.close ();
				bestStore.closeRecordStore ();
	   	}
	   	catch (Exception ex)
	   	{
	   	}
		}  
	}
	
	//********************************* LOAD BEST TIMES ********************************

	private void loadBestTimes ()
	{
		//	Ensure that the record exists before we try to access it
		try
		{
			// This is an existence probe. If the store is missing, it throws and the read below
			// fails into the empty catch.
			bestStore = RecordStore.openRecordStore ("7s_FullBestTime", false);
			bestStore.closeRecordStore ();
		}
		catch (Exception ex)
		{
		}
		//	Now we're safe to load from the record
		byte[] readData = new byte[200];
		ByteArrayInputStream byteStream = new ByteArrayInputStream (readData);		//Reading byte stream
		DataInputStream      dataStream = new DataInputStream      (byteStream);	//Reading data stream
		try
		{
			bestStore = RecordStore.openRecordStore ("7s_FullBestTime", false);
			// If any read below throws, these arrays stay only partly filled.
			puzzleNames = new byte[15][];
			bestSeconds = new int[15];
			bestStore.getRecord (1, readData, 0);
			int j = 5;
			while (--j >= 0)
			{
				unlocked[j] = dataStream.readInt ();
			}
			// Rewinds the input to the start of the buffer for the next record copied into it.
			byteStream.reset ();
			j = 0;
			while (j < 15)
			{
				bestStore.getRecord (j + 2, readData, 0);
				//	Initialisation of array elements
				puzzleNames[j] = new byte[(bestStore.getRecordSize (j + 2)) - 4];
				dataStream.read (puzzleNames[j]);
				bestSeconds[j] = dataStream.readInt ();
				byteStream.reset ();
			  	j++;
			}
		}
		catch (Exception ex)
		{
		}
		finally
		{
			try											//Close the streams and store
	   	{
		   	byteStream.close ();
		   	dataStream.close ();
				bestStore.closeRecordStore ();
	   	}
	   	catch (Exception ex)
	   	{
			}
		}
	}
	/**
	 * Only record 1 is rewritten here, and setRecord needs it to exist already.
	 */
	final void saveUnlocked ()
	{
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream ();		//Writing byte stream
		DataOutputStream      dataStream = new DataOutputStream      (byteStream);	//Writing data stream
		try
		{
			bestStore = RecordStore.openRecordStore ("7s_FullBestTime", true);
			int i = 5;			//Puzzle unlock flags
			while (--i >= 0)
			{
				dataStream.writeInt (unlocked[i]);
			}
			byte[] recordData = byteStream.toByteArray ();			//Write to record store and remove trace
			bestStore.setRecord (1, recordData, 0, recordData.length);
			byteStream.reset ();
			dataStream.flush ();
			
		}
		catch (Exception ex)
		{
		}
		finally
		{
			try											//Close the streams and store
	   	{
		   	byteStream.close ();
		   	dataStream.close ();
				bestStore.closeRecordStore ();
	   	}
	   	catch (Exception ex)
	   	{
			}
		}
	}
	//********************************* INSERT SCORE ***********************************************
	
	final void insertBestTime (int totalSeconds, byte[] userName)
	{
		//	Moving up array values to make space
		int i = MenuScreen.themeIndex * 3;
		// Slot i is the fastest of the theme's three slots. A time not below slot i+1 always
		// replaces slot i+2, with no comparison against it.
		if (totalSeconds < bestSeconds[i + 1])
		{
			if (totalSeconds < bestSeconds[i])
			{
				puzzleNames[i + 2] = puzzleNames[i + 1];
				bestSeconds[i + 2] = bestSeconds[i + 1];
				puzzleNames[i + 1] = puzzleNames[i];
				bestSeconds[i + 1] = bestSeconds[i];
				puzzleNames[i] = userName;
				bestSeconds[i] = totalSeconds;
			}
			else 
			{
				puzzleNames[i + 2] = puzzleNames[i + 1];
				bestSeconds[i + 2] = bestSeconds[i + 1];
				puzzleNames[i + 1] = userName;
	      	bestSeconds[i + 1] = totalSeconds;  
			}
	  	}
		else
		{
      	puzzleNames[i + 2] = userName;
      	bestSeconds[i + 2] = totalSeconds;  
		}
		//	************************** RECORD STORE **************************
	   
	   //	Construct necessary tools for writing
	   try
	   {
        	ByteArrayOutputStream byteStream = new ByteArrayOutputStream ();		//Writing byte stream
        	DataOutputStream      dataStream = new DataOutputStream      (byteStream);	//Writing data stream
        	try
		   {
				bestStore = RecordStore.openRecordStore ("7s_FullBestTime", true);
			   // Slot j is stored in record j + 2, so the theme at i = 6 writes records 8 to 10.
			   for (int j = i; j < i+3; j++)		//Names / Times
			   {
				   dataStream.write (puzzleNames[j]);
					dataStream.writeInt (bestSeconds[j]);
					byte[] recordData = byteStream.toByteArray ();
	     	      bestStore.setRecord (j + 2, recordData, 0, recordData.length);
	     	      dataStream.flush ();
	     	      byteStream.reset ();
				}
			}
        	catch (Exception ex)
        	{
					// Turns any failure into the exception caught by the outer handler, so the
					// method never throws.
					throw new RecordStoreException ();
        	}
        	finally
        	{
	        	try
	        	{
					byteStream.close ();
					dataStream.close ();
					bestStore.closeRecordStore ();
		      }
		      catch (Exception ex)
	        	{
		      }
	  		}  
	   }
	   catch (RecordStoreException rssex)
	   {
	   }
	}
	
	//********************************* QUALIFIES ***************************************
	
	final boolean isFasterThan (int totalSeconds, int index)
	{
		boolean isQualifier = false;
		// Strictly less: an equal time does not qualify.
		if (totalSeconds < bestSeconds[index]) 	isQualifier = true;
		return isQualifier;
	}
	
	//************************ SAVE LANGUAGE *************************************************
   public final void saveLanguage ()
   {
   	//	Construct necessary tools for writing
      ByteArrayOutputStream byteStream = new ByteArrayOutputStream ();					//Writing byte stream
      DataOutputStream      dataStream = new DataOutputStream      (byteStream);	//Writing data stream
		try
		{
			bestStore = RecordStore.openRecordStore ("7s_FullBestTime", true);
			//  Save the chosen language
			dataStream.writeInt (TitleScreen.selected);
			byte[] recordData = byteStream.toByteArray ();
			try
		   {
		     	// If setRecord fails, the record is appended instead.
		     	bestStore.setRecord (17, recordData, 0, recordData.length);
			}
			catch (Exception ex)
		  	{
	         bestStore.addRecord (recordData, 0, recordData.length);
	         byteStream.reset ();
	         dataStream.flush ();
			}	      
		}
		catch (Exception ex)
		{
	   }
	   finally
	   {
   		try
       	{
				byteStream.close ();
				dataStream.close ();
				bestStore.closeRecordStore ();
      	}
      	catch (Exception ex)
      	{
      	}
		}  
	}
	
	public final boolean isLanguageUnset ()
   {
   	// The result stays true when the store has no records or a read fails.
   	boolean languageUnset = true;
	   //	Ensure that the record exists before we try to access it
	   try
		{
			bestStore = RecordStore.openRecordStore ("7s_FullBestTime", true);
			bestStore.closeRecordStore ();
		}
		catch (Exception ex)
		{
		}
		//	Now we're safe to load from the record
	   byte[] readData = new byte[100];
		ByteArrayInputStream byteStream = new ByteArrayInputStream (readData);		//Reading byte stream
		DataInputStream      dataStream = new DataInputStream      (byteStream);	//Reading data stream
		try
		{
			bestStore = RecordStore.openRecordStore ("7s_FullBestTime", true);
			// Without this check, getRecord would throw on an empty store.
			if (bestStore.getNumRecords () > 0)
			{
				bestStore.getRecord (17, readData, 0);
				TitleScreen.selected = dataStream.readInt ();
				byteStream.reset ();
				// Only languages 0 to 5 count as valid.
				if (TitleScreen.selected >= 0 && TitleScreen.selected < 6)
				{
					languageUnset = false;
				}
				else
				{
					languageUnset = true;
				}
			}
		}
		catch (Exception ex)
		{
		}      
		finally
		{
   		try
       	{
				byteStream.close ();
				dataStream.close ();
				bestStore.closeRecordStore ();
      	}
      	catch (Exception ex)
      	{
      	}
		}
		return languageUnset;
	}

   //************************ DELETE SAVE ********************************************************
	
	public final void deleteSave (int saveIndex)
	{
		//	Get the record to delete
		try
		{
			// Each index deletes the whole store for that save, not just one record. Other indexes
			// do nothing.
			switch (saveIndex)
			{
				case 0:
				{
		 			RecordStore.deleteRecordStore ("7S_ClassicSudoku");
		  			break;
		  		}
			case 1:
				{
					RecordStore.deleteRecordStore ("7S_JigsawSudoku");
			  		break;
			  	}
			  	case 2:
				{
					RecordStore.deleteRecordStore ("7S_DiagonalSudoku");
			  		break;
			  	}
			  	case 3:
				{
					RecordStore.deleteRecordStore ("7S_EvenOddSudoku");
			  		break;
			  	}
			  	case 4:
				{
					RecordStore.deleteRecordStore ("7S_147Sudoku");
			  		break;
				}
			}
		}
		catch (Exception ex)
		{
			System.out.println ("Reading Probs...." + ex);
		}
	}
	
	//************************ SAVE GAME **********************************************************

	final void saveGame (int theme)
	{
		// OPEN THE RECORD !!
		try
		{
			// If the index is outside 0 to 4, saveStore is left as it was.
			switch (theme)
			{
				case 0:
				{
		 			saveStore = RecordStore.openRecordStore ("7S_ClassicSudoku", true);
		  			break;
		  		}
			case 1:
				{
					saveStore = RecordStore.openRecordStore ("7S_JigsawSudoku", true);
			  		break;
			  	}
			  	case 2:
				{
					saveStore = RecordStore.openRecordStore ("7S_DiagonalSudoku", true);
			  		break;
			  	}
			  	case 3:
				{
					saveStore = RecordStore.openRecordStore ("7S_EvenOddSudoku", true);
			  		break;
			  	}
			  	case 4:
				{
					saveStore = RecordStore.openRecordStore ("7S_147Sudoku", true);
			  		break;
				}
			}
			// Set the unlock for this puzzle
			unlocked[theme] = 0;
			// Set up some strings for writing
			int i = 9;
	  		// Each buffer gets 81 single characters in the order row 8 down to row 0, and within
	  		// each row column 8 down to 0. loadGame relies on this order and on every value being
	  		// one digit.
	  		StringBuffer puzzle    = new StringBuffer (""); 
	  		StringBuffer fixed     = new StringBuffer (""); 
	  		StringBuffer rules     = new StringBuffer ("");
	  		while (--i >= 0) 
	  		{
				int i2 = 9;
				while (--i2 >= 0)
					{
						puzzle.append (SudokuGenerator.puzzle[i][i2]);
						rules.append (SudokuGenerator.cellRules[i][i2]);
						if (SudokuGenerator.fixedCells[i][i2])
						{
							// Fixed cells are stored as the characters 1 and 0.
							fixed.append (1);
						}
						else
						{
							fixed.append (0);
						}
					}
	  		}
	  		//	Construct necessary tools for writing
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream ();				//Writing byte stream
			DataOutputStream      dataStream = new DataOutputStream      (byteStream);	//Writing data stream
			try
			{
				//  Save the basics
				dataStream.writeInt (PuzzleCanvas.minutes);
				dataStream.writeInt (PuzzleCanvas.seconds);
				dataStream.writeInt (PuzzleCanvas.symbolStyle);
				dataStream.writeInt (PuzzleCanvas.numberOffset);
		   	dataStream.writeUTF (SudokuGenerator.currentPuzzle);
		   	dataStream.writeUTF (puzzle.toString ());
		   	dataStream.writeUTF (fixed.toString ());
		   	dataStream.writeUTF (rules.toString ());
			   byte[] recordData = byteStream.toByteArray ();		//Write to record store and remove trace
				// The save keeps a single record. It is created the first time and overwritten
				// afterwards.
				if (saveStore.getNumRecords () == 0)
		   	{
		   		saveStore.addRecord (recordData, 0, recordData.length);
		   		byteStream.reset ();
	 				dataStream.flush ();
		   	}
		  		else
		   	{
					saveStore.setRecord (1, recordData, 0, recordData.length);
		   		byteStream.reset ();
	 				dataStream.flush ();
	  			}
			}
			catch (Exception ioex)
			{
			}
			finally
			{
				try											//Close the streams and store
		   	{
					byteStream.close ();
		   		dataStream.close ();
		   		saveStore.closeRecordStore ();
		   	}
		   	catch (Exception ex)
		   	{
				}
			}
			// Lastly save the unlock flags
			saveUnlocked ();
		}
		catch (Exception ioex)
		{
		}
	}
	
	final void loadGame (int theme)
	{
		// This is an existence probe. A missing store throws here and is ignored.
		try
		{
			switch (theme)
			{
				case 0:
				{
		 			saveStore = RecordStore.openRecordStore ("7S_ClassicSudoku", false);
		  			break;
		  		}
			case 1:
				{
					saveStore = RecordStore.openRecordStore ("7S_JigsawSudoku", false);
			  		break;
			  	}
			  	case 2:
				{
					saveStore = RecordStore.openRecordStore ("7S_DiagonalSudoku", false);
			  		break;
			  	}
			  	case 3:
				{
					saveStore = RecordStore.openRecordStore ("7S_EvenOddSudoku", false);
			  		break;
			  	}
			  	case 4:
				{
					saveStore = RecordStore.openRecordStore ("7S_147Sudoku", false);
			  		break;
				}
			}
			saveStore.closeRecordStore ();
			saveStore = null;
	  	}
	  	catch (Exception ex)
	  	{
	  	}
	  	//********************************************************************************
	  	String current = null; String puzzle = null; String fixed = null; String rules = null;
	  	//	Construct necessary tools for reading
	   int blanks = 0;
		// The saved record must fit in 1000 bytes.
		byte[] readData = new byte[1000];
		ByteArrayInputStream byteStream = new ByteArrayInputStream (readData);				//Reading byte stream
		DataInputStream      dataStream = new DataInputStream      (byteStream);			//Reading data stream
		try
		{
			switch (theme)
			{
				case 0:
				{
		 			saveStore = RecordStore.openRecordStore ("7S_ClassicSudoku", false);
		  			break;
		  		}
			case 1:
				{
					saveStore = RecordStore.openRecordStore ("7S_JigsawSudoku", false);
			  		break;
			  	}
			  	case 2:
				{
					saveStore = RecordStore.openRecordStore ("7S_DiagonalSudoku", false);
			  		break;
			  	}
			  	case 3:
				{
					saveStore = RecordStore.openRecordStore ("7S_EvenOddSudoku", false);
			  		break;
			  	}
			  	case 4:
				{
					saveStore = RecordStore.openRecordStore ("7S_147Sudoku", false);
			  		break;
				}
			}
			try
			{
				saveStore.getRecord (1, readData, 0);
			}
			catch (Exception enfe)
			{
			}
			// Fields are read in the same order saveGame wrote them.
			PuzzleCanvas.minutes = dataStream.readInt ();
			PuzzleCanvas.seconds = dataStream.readInt ();
			PuzzleCanvas.symbolStyle = dataStream.readInt ();
			PuzzleCanvas.numberOffset = dataStream.readInt ();
			current = dataStream.readUTF ();
			SudokuGenerator.currentPuzzle = current;
			puzzle = dataStream.readUTF ();
			fixed = dataStream.readUTF ();
			rules = dataStream.readUTF ();
		}
		catch (Exception ioex)
		{
		}
		finally
		{
			try											//Close the streams and store
			{
			   byteStream.close ();
			   dataStream.close ();
			   saveStore.closeRecordStore ();
			}
		  	catch (Exception ex)
		  	{
			}
		}
		//***********************************************************************************
		//	Assign puzzle values, in the same reverse order they were saved in
		int count = 0; int i = 9;
		// The loops walk cells in the same reverse order used when saving. The character offset 48
		// turns each digit character into its value, for example '7' minus 48 gives 7.
		while (--i >= 0)
		{
			int  i2 = 9;
			while (--i2 >= 0)
			{
				// If the read above failed, the strings are still null and this line throws.
				SudokuGenerator.puzzle[i][i2]    = (byte)(puzzle.charAt (count) - 48);
				SudokuGenerator.cellRules[i][i2] = (byte)(rules.charAt  (count) - 48);
				SudokuGenerator.solution[i][i2]  = (byte)(current.charAt  (count) - 48);
				// The blank count is taken from cells whose value is 0.
				if (SudokuGenerator.puzzle[i][i2] == 0) 	blanks++;
				if ((fixed.charAt (count) - 48) != 0)
				{
					SudokuGenerator.fixedCells[i][i2] = true;
				}
				else
				{
					SudokuGenerator.fixedCells[i][i2] = false;
				}
				count++;
			}
		}
		SudokuGenerator.blankCount = blanks;
	}
}
