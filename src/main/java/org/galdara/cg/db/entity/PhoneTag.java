/*
 * A stored tag whose name is unique; toString returns that name, so anything that prints the
 * object shows just the tag.
 */
package org.galdara.cg.db.entity;

import java.io.Serializable;

import org.galdara.cg.xutils.db.annotation.Column;
import org.galdara.cg.xutils.db.annotation.Unique;

public class PhoneTag extends EntityBase implements Serializable {

    private static final long serialVersionUID = 8572842156543932908L;

    @Column(column = "tagName")
    public @Unique
    String tagName;

    @Override
    public String toString() {
        return this.tagName;
    }

}
