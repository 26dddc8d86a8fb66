/*
 * Stores one status entry of a reported Clue in table RemessStatusInfo, with status code, text and
 * time as a long, linked to the Clue through the foreign column clueId.
 */
package org.galdara.cg.db.entity;

import org.galdara.cg.xutils.db.annotation.Column;
import org.galdara.cg.xutils.db.annotation.Foreign;
import org.galdara.cg.xutils.db.annotation.Table;

@Table(name = "RemessStatusInfo")
public class RemessStatusInfo extends EntityBase{
    
    @Column(column = "remessStatus")
    public String remessStatus;
    @Column(column = "remessStatusContent")
    public String remessStatusContent;
    @Column(column = "remessStatusTime")
    public long remessStatusTime;
    
    @Foreign(column = "clueId", foreign = "id")
    public Clue clue;
    
}
