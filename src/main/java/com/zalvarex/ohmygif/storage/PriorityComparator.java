/*
 * Orders Runnables by DownloadTask priority, lowest value first; any Runnable that is not a
 * DownloadTask sorts ahead of every DownloadTask.
 */
package com.zalvarex.ohmygif.storage;

import java.util.Comparator;

/**
* NOTE: This comparator imposes orderings that are inconsistent with equals.
*/
class PriorityComparator implements Comparator {
	public int compare(Object arg0, Object arg1) {
		return compareTasks((Runnable)arg0, (Runnable)arg1);
	}

	/**
	 * A failed cast leaves the reference null, so a Runnable that is not a DownloadTask has no
	 * priority. For example, priorities 3 and 7 compare as -4, which puts 3 first.
	 */
	public int compareTasks(Runnable arg0, Runnable arg1) {

		DownloadTask first = null;
		try{
			first = (DownloadTask)arg0;
		} catch (Exception ex) {};
		
		DownloadTask second = null;
		try{
			second = (DownloadTask)arg1;
		} catch (Exception ex) {};		
		
		if ((first == null) && (second == null)) {
			return 0;
		}
		else if (first == null) {
			return -1;
		}
		else if (second == null) {
			return 1;
		}
		else {
			return first.getPriority() - second.getPriority();
		}	
	}


}
