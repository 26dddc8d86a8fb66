package org.galdara.cg.db.entity;

/**
 * A case type offered in the clue type wheel.
 */
public class CaseType {
	public long id;
	public String title;

	public String getTitle() {
		return title;
	}
}
