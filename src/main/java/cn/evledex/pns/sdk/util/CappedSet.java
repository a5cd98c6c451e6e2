/*
 * Keeps the last capacity strings in a fixed ring: put overwrites the oldest slot once full, and
 * contains scans every slot with equals, returning false for null.
 */
package cn.evledex.pns.sdk.util;

public class CappedSet {
	private int capacity;
	private int index;
	private String[] queue;

	public CappedSet(int c) {
		capacity = c;
		index = 0;
		queue = new String[c];
	}

	public boolean contains(String s) {
		boolean ret = false;
		if(s != null) {
			for(String i : queue) {
				if(s.equals(i)) {
					ret = true; 
					break;
				}
			}
		}

		return ret;
	}

	public void put(String s) {
		if(index >= capacity) {
			index = 0;
		}
		queue[index++] = s;
	}
}
