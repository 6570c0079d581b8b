/*
 * Keeps one shared GifItem per imageId, so every list refers to the same object when the same GIF
 * appears again.
 */
package com.zalvarex.ohmygif;

import java.util.ArrayList;

public class GifItemCache {

	private static GifItemCache instance = null;
	
	private ArrayList<GifItem> items = new ArrayList<GifItem>(60);
	
	public static synchronized GifItemCache getInstance()
	{
		if ( instance == null )
		{
			instance = new GifItemCache();
		}
		return instance;
	}
	

	/**
	 * A new candidate is built on every call, even when it is thrown away. If an item with the
	 * same imageId already exists, only voted, visited, votes and positives are copied into it,
	 * and visited can only go from false to true through setVisited.
	 */
	public GifItem addOrUpdate(long imageId, String fileName, boolean visited, boolean voted, boolean favorited, boolean offline, long votes, long positives, long timestamp, int rank) {
		GifItem result = new GifItem(imageId, fileName, visited, voted, favorited, offline, votes, positives, timestamp, rank);
		
		synchronized (items) {
			int position = items.indexOf(result);
			
			if (position != -1) {
				result = items.get(position);
				
				result.setVoted(voted);
				result.setVisited(visited);
				result.setVotes(votes);
				result.setPositives(positives);
			} else {
				items.add(result);
			}
		}
		
		return result;
	}

}
