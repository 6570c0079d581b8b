/*
 * Tracks vote totals and whether the current user has voted, and derives a ratio, a score and a
 * display color from them.
 */
package com.zalvarex.ohmygif;

import android.graphics.Color;

public class VoteCounter {
	public static final int COLOR_POSITIVE = Color.parseColor("#97e44c");
	public static final int COLOR_NEGATIVE = Color.rgb(205, 59, 59);
	public static final int COLOR_NEUTRAL = Color.parseColor("#B8B8B8");

	
	
	/**
	 * Ratios above 0.60 give the positive color and ratios from 0 to 0.40 inclusive give the
	 * negative color; anything else, such as 0.5 or a negative ratio, returns -1.
	 */
	public static int colorForRatio(float positiveRatio) {
		
		
		
		int selectedColor = -1;
		
		if (positiveRatio > 0.60f) {
			selectedColor = COLOR_POSITIVE;
		} else if (positiveRatio <= 0.40f && positiveRatio >= 0) {
			selectedColor = COLOR_NEGATIVE;
		}
		
		return selectedColor;
	}
	
	protected long votes = 0;
	protected long positives = 0;
	protected boolean voted;
	
	
	public long getVotes() {
		return votes;
	}
	
	
	public long getPositives() {
		return positives;
	}
	
	
	public void setVotes(long votes) {
		this.votes = votes;
	}
	
	
	public void setPositives(long positives) {
		this.positives = positives;
	}
	
	
	public void votePositive() {
		votes++;
		positives++;
		
		setVoted(true);
	}

	
	public void voteNegative() {
		votes++;
		
		setVoted(true);
	}
	
	
	public float getPositiveRatio() {
		// Zero votes give 0 instead of dividing by zero; 3 positives out of 4 votes give 0.75.
		return votes == 0 ? 0 : ((float)positives) / ((float)votes);
	}
	
	
	public int getScore() {
		// The score is positives minus negatives: 7 positives out of 10 votes give 14 - 10 = 4.
		return (int) ((2L * positives) - votes);
	}

	
	public boolean getVoted() {
		return voted;
	}


	public void setVoted(boolean voted) {
		this.voted = voted;
	}
	
	
}
