/*
 * Plain SOS group setting: group title, recipient names, comma-separated recipient ids and a
 * record time.
 */
package org.galdara.cg.db.entity;

public class SOSSetting {
	public String title;//组名称
	public String userNames;//收信人名称
	public String userIds;//收信人的id，如果有多个的话则使用逗号隔开
	public int recordTime;
}
