/*
 * Immutable holder for one page of a result: page, rowCount, total, and that page's list, with the
 * list reference kept as given.
 */
package com.dornemex.eas.base.xtsync.xtutil;

import java.util.List;

public class PageResult {
	private final int page;
	private final int rowCount;
	private final int total;
	private final List list;

	public PageResult(int page, int rowCount, int total, List list) {
		this.page = page;
		this.rowCount = rowCount;
		this.total = total;
		this.list = list;
	}

	public int getPage() {
		return page;
	}

	public int getRowCount() {
		return rowCount;
	}

	public int getTotal() {
		return total;
	}

	public List getList() {
		return list;
	}
}
