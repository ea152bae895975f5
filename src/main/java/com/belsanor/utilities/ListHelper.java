package com.belsanor.utilities;

import java.util.ArrayList;

/**
 * This class implements the list helper to maintain paged list elements
 */

public class ListHelper<T> {
	private ArrayList<T> list;
	private int nextPage;
	private int pageSize;
	private int totalCount;
	private boolean syncRequired;

	public ArrayList<T> getList() {
		return list;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public int getNextPage() {
		// The page is derived from the list size, e.g. 45 items with page size 20 gives page 2, so
		// the next page is 3; a partial last page is fetched again.
		setNextPage(getCurrentPage() + 1);
		return nextPage;
	}

	public boolean isSyncRequired(int lastTotal, int currentTotal) {
		// A change in the server total since the last request also means the list must be
		// resynced, unless nothing was recorded yet (0).
		return syncRequired
				|| (lastTotal > 0 && lastTotal != currentTotal);
	}

	/**
	 * ListHelper constructor
	 * 
	 * @param originalList
	 *            List to be used/extended
	 * 
	 * @param pageSize
	 *            Page size
	 */
	public ListHelper(ArrayList<T> originalList, int pageSize) {
		this.pageSize = pageSize;
		this.list = originalList;
		totalCount = 0;

		setNextPage(1);

		syncRequired = false;
	}

	private int getCurrentPage() {
		if (list != null) {
			if (list.size() > 0) {
				// Integer division; a pageSize of 0 throws ArithmeticException.
				return list.size() / pageSize;
			}
		}

		return 0;
	}

	public boolean contains(T element, Checker<T> equalityCheck) {
		boolean contains = false;

		// Scanning runs from the end, where recently added elements sit; the cost is linear per
		// call.
		for (int i = list.size() - 1; i >= 0; i--) {
			if (equalityCheck.check(list.get(i), element)) {
				// Element is already present in list
				contains = true;
				break;
			}
		}
		return contains;
	}

	public boolean canFetch(int sTotalCount) {
		boolean canFetch = true;

		if (list != null) {
			if (list.size() > 0) {
				// An empty or null list can always fetch; otherwise fetching needs more items on
				// the server than are held.
				if (sTotalCount > list.size()) {
					canFetch = true;
				} else {
					canFetch = false;
				}
			}
		}
		return canFetch;
	}

	public void addNextPage(ArrayList<T> nextPageList,
			Checker<T> equalityCheck) {
		if (list != null) {
			for (T element : nextPageList) {
				// Check for duplication; a duplicate marks the list as needing a sync
				if (!contains(element,
						equalityCheck)) {
					list.add(element);
				} else {
					syncRequired = true;
				}
			}
		}
	}

	public void setNextPage(int nextPage) {
		this.nextPage = nextPage;
	}
}
