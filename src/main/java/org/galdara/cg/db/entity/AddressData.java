package org.galdara.cg.db.entity;

import org.galdara.cg.xutils.db.annotation.Column;
import org.galdara.cg.xutils.db.annotation.Table;

/**
 * A province, city or district; superior holds the code of the region it belongs to.
 */
@Table(name = "AddressData")
public class AddressData extends EntityBase {

	private static final long serialVersionUID = -6190462830513296613L;

	@Column(column = "code")
	public String code;
	@Column(column = "name")
	public String name;
	@Column(column = "superior")
	public String superior;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSuperior(String superior) {
		this.superior = superior;
	}
}
