/*
 * One row of table ScoreRank: a user's id and name as strings and their integral point count.
 */
package org.galdara.cg.db.entity;

import org.galdara.cg.xutils.db.annotation.Column;
import org.galdara.cg.xutils.db.annotation.Table;

@Table(name = "ScoreRank")
public class ScoreRank extends EntityBase {

	public @Column(column = "userId")
	String userId;
	public @Column(column = "userName")
	String userName;
	
	public @Column(column = "integral")
	int integral;
}
