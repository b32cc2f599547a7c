/*
 * Maps between letter sections and list positions for a list grouped by letter. The constructor
 * turns the per-section counts into start offsets once. Lookups then use those offsets in both
 * directions.
 */
package com.dralaro.values;

/**
 * 字母分组的索引：counts[i] 是第 i 组的条数，各组在列表中按顺序相连
 */
public class MySectionIndexer {

	private final String[] sections;
	private final int[] counts;
	/** 每组第一条在列表中的位置 **/
	private final int[] positions;

	public MySectionIndexer(String[] sections, int[] counts) {
		this.sections = sections;
		this.counts = counts;
		positions = new int[counts.length];
		int position = 0;
		for (int i = 0; i < counts.length; i++) {
			positions[i] = position;
			// Running sum: counts {2,0,3} give positions {0,2,2}.
			position += counts[i];
		}
	}

	public Object[] getSections() {
		return sections;
	}

	/**
	 * 组的第一条的位置；组不存在或没有条目时为 -1
	 */
	public int getPositionForSection(int section) {
		// Empty sections return -1 even though positions holds an offset for them. With counts
		// {2,0,3}, section 1 gives -1.
		if (section < 0 || section >= counts.length || counts[section] == 0) {
			return -1;
		}
		return positions[section];
	}

	/**
	 * 位置所在的组；位置超出列表时为 -1
	 */
	public int getSectionForPosition(int position) {
		for (int i = 0; i < counts.length; i++) {
			// Linear scan; an empty section has an empty range and never matches. Position 4 with
			// counts {2,0,3} falls in [2,5) and returns 2.
			if (position >= positions[i] && position < positions[i] + counts[i]) {
				return i;
			}
		}
		return -1;
	}
}
