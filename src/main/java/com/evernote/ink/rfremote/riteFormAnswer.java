/*
 * Holds a recognition result as an array of blocks. Each block has a confidence, the stroke labels
 * it covers, optional baselines and weighted alternative words. riteForm fills Blocks after a
 * successful request, and the Get methods index straight into it, so an out-of-range block, stroke
 * or alternative index throws.
 */
package com.evernote.ink.rfremote;

/**
 * riteFormAnswer is a special class for handling recognition results transmitted
 *  from server to client.
 */
public final class riteFormAnswer
{
	public class AnswerAlt
	{
		public String Word;
		public int Weight;
		
		public AnswerAlt()  { this.Weight = 0; }
	}

	public class AnswerBlock
	{
		public int Conf;
		public int[] StrokeNumbers;
		public riteFormInk.Point[] Baselines;
		public AnswerAlt[] Alts;
		
		public AnswerBlock() { this.Conf = 0; }
	}
	
	//============================================================
	public AnswerBlock[] Blocks;

	/**
	 * Blocks stays null until riteForm assigns it, and this count is the number of blocks the
	 * server returned.
	 */
	public final int GetBlocksCount() { return Blocks.length; }
	public final int GetStrokeNumber( int blk, int str ) { return Blocks[blk].StrokeNumbers[str]; }
	public final int GetStrokeNumbersCount( int blk ) { return Blocks[blk].StrokeNumbers.length; }
	public final int GetBlockConfidence( int blk ) { return Blocks[blk].Conf; }
	public final String GetAlternative( int blk, int alt ) { return Blocks[blk].Alts[alt].Word; }
	public final int GetAlternativeWeight( int blk, int alt ) { return Blocks[blk].Alts[alt].Weight; }
	public final int GetAlternativesCount( int blk ) { return Blocks[blk].Alts.length; }
	public final riteFormInk.Point GetBaselines( int blk, int str )
	{
		return ( Blocks[blk].Baselines == null ? null : Blocks[blk].Baselines[str] );
	}
}
