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
	 * A Runnable that is not a DownloadTask is caught as null. It sorts before every DownloadTask
	 * and equals other such Runnables. DownloadTasks sort ascending by priority.
	 */
	public int compareTasks(Runnable arg0, Runnable arg1) {

		DownloadTask runna = null;
		try{
			runna = (DownloadTask)arg0;
		} catch (Exception ex) {};
		
		DownloadTask runna1 = null;
		try{
			runna1 = (DownloadTask)arg1;
		} catch (Exception ex) {};		
		
		if ((runna == null) && (runna1 == null)) {
			return 0;
		}
		else if (runna == null) {
			return -1;
		}
		else if (runna1 == null) {
			return 1;
		}
		else {
			return runna.getPriority() - runna1.getPriority();
		}	
	}


}
