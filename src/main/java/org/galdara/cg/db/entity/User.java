/*
 * Persists a contact in the User table, keyed by a unique account, with name, job, phones, image
 * paths and flag columns. firstLetter is a sort key built from name by HanYuPinYin.cn2py.
 * getFirstLetter fills it lazily when blank, and compareTo rewrites it on both users it compares.
 * Sorting orders users by that key and puts a key of "#" or a blank name after all the others. lat
 * and lng are plain fields without @Column.
 */
package org.galdara.cg.db.entity;

import java.io.Serializable;

import org.galdara.cg.utils.HanYuPinYin;
import org.galdara.cg.utils.StringUtil;
import org.galdara.cg.xutils.db.annotation.Column;
import org.galdara.cg.xutils.db.annotation.Table;
import org.galdara.cg.xutils.db.annotation.Unique;

/**
 * 
 * @category 用户
 */

@Table(name = "User")
public class User extends EntityBase implements Serializable, Comparable<User> {
	private static final long serialVersionUID = 7267256662860984857L;
	/**
	 * 帐号
	 */
	@Column(column = "account")
	@Unique
	public String account;
	/**
	 * 姓名,备注
	 */
	@Column(column = "name")
	public String name;
	@Column(column = "remarks")
	public String remarks;
	/**
	 * 所属公司,部门职位
	 */
	@Column(column = "duty")
	public String duty;
	@Column(column = "job")
	public String job;
	/**
	 * 家庭住址
	 */
	@Column(column = "address")
	public String address;
	/**
	 * 出生年月
	 */
	@Column(column = "birthday")
	public long birthday;

	/**
	 * 性别
	 */
	@Column(column = "sex")
	public String sex;

	/**
	 * isSOSHelp and isRefreshImage below are also ints that start at 0.
	 */
	@Column(column = "isFriend")
	public int isFriend = 0;

	// 是否加入SOS互助组。0：未加入，1：加入
	@Column(column = "isSOSHelp")
	public int isSOSHelp = 0;

	// 是否已经获取到图片了
	@Column(column = "isRefreshImage")
	public int isRefreshImage = 0;

	/**
	 * 拼音首字母
	 */
	@Column(column = "firstLetter")
	public String firstLetter = StringUtil.isNotBlank(name) ? HanYuPinYin
			.cn2py(name) : "";
	/**
	 * 电话
	 */
	@Column(column = "telephone")
	public String telephone;
	/**
	 * 手机
	 */
	@Column(column = "mobilePhone")
	public String mobilePhone;
	@Column(column = "imagePath")
	public String imagePath;
	@Column(column = "thumbnail")
	public String thumbnail;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDuty() {
		return duty;
	}

	public void setDuty(String duty) {
		this.duty = duty;
	}

	public long getBirthday() {
		return birthday;
	}

	public void setBirthday(long birthday) {
		this.birthday = birthday;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	/**
	 * Builds and caches the key only when it is blank, so after setName the old key stays until
	 * compareTo or setFirstLetter changes it.
	 */
	public String getFirstLetter() {
		if (StringUtil.isBlank(firstLetter)) {
			firstLetter = StringUtil.isNotBlank(name) ? HanYuPinYin.cn2py(name)
					: "";
		}
		return firstLetter;
	}

	public void setFirstLetter(String firstLetter) {
		this.firstLetter = firstLetter;
	}

	public int getIsFriend() {
		return isFriend;
	}

	public void setIsFriend(int isFriend) {
		this.isFriend = isFriend;
	}

	public double lat;
	public double lng;

	/**
	 * Compares by cn2py key and writes both keys into the two users as it goes. For example, keys
	 * "B" and "A" give "B".compareTo("A"), which is 1. A key of "#" sorts after the other, so "#"
	 * against "A" gives 1. A blank name on this side also gives 1 and sets this key to "#". Equal
	 * keys return 0, and two blank names both become "#" and give 0.
	 */
	@Override
	public int compareTo(User o) {
		int res = 0;
		if (StringUtil.isNotBlank(o.name) && StringUtil.isNotBlank(name)) {
			firstLetter = HanYuPinYin.cn2py(name);
			o.firstLetter = HanYuPinYin.cn2py(o.name);
			if (firstLetter.equals(o.firstLetter))
				return 0;
			else if (firstLetter.equals("#"))
				res = 1;
			else if (o.firstLetter.equals("#"))
				res = -1;
			else
				res = firstLetter.compareTo(o.firstLetter);
		} else if (StringUtil.isBlank(name) && StringUtil.isBlank(o.name)) {
			firstLetter = "#";
			o.firstLetter = "#";
			res = 0;
		} else if (StringUtil.isBlank(name)) {
			firstLetter = "#";
			res = 1;
		} else if (StringUtil.isBlank(o.name)) {
			o.firstLetter = "#";
			res = -1;
		}
		return res;
	}
}
