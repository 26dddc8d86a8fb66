package org.galdara.cg.db.entity;

import java.io.Serializable;

import org.galdara.cg.xutils.db.annotation.Column;
import org.galdara.cg.xutils.db.annotation.Id;

/**
 * Base of the stored entities: the local row id (given by SQLite on save) and the id the server
 * gave the record. Both stay null until known; the accessors read null as 0.
 */
public class EntityBase implements Serializable {
	private static final long serialVersionUID = 1L;

	@Id
	public Long id;
	@Column(column = "serverId")
	public Long serverId;

	public long getId() {
		return id == null ? 0 : id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getServerId() {
		return serverId == null ? 0 : serverId;
	}

	public void setServerId(long serverId) {
		this.serverId = serverId;
	}
}
