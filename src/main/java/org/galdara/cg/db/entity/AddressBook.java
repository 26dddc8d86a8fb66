package org.galdara.cg.db.entity;

import org.galdara.cg.utils.HanYuPinYin;
import org.galdara.cg.xutils.db.annotation.Column;
import org.galdara.cg.xutils.db.annotation.Table;

/**
 * A contact from the phone's address book, sorted by the index letter of its name ("#" last).
 */
@Table(name = "AddressBook")
public class AddressBook extends EntityBase implements Comparable<AddressBook> {

	private static final long serialVersionUID = 2817650195426830291L;

	@Column(column = "name")
	public String name;
	@Column(column = "number")
	public String number;
	/**
	 * 0: not registered, 1: registered and can be added, 2: already a friend.
	 */
	@Column(column = "state")
	public int state;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	@Override
	public int compareTo(AddressBook o) {
		String a = HanYuPinYin.cn2py(name), b = HanYuPinYin.cn2py(o.name);
		if (a.equals(b)) {
			return 0;
		}
		return a.equals("#") ? 1 : b.equals("#") ? -1 : a.compareTo(b);
	}
}
