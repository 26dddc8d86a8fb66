/*
 * Stores one police information item in table PoliceIntelligenceInfo, with title, creation time as
 * both a long and a string, case type id and name, content, first picture path and reading flags.
 * Three flags shape display: flag records whether the item was read completely, state whether it
 * was opened at all, and topIndex how far up the list it is pinned. The accessors only read and
 * write these fields.
 */
package org.galdara.cg.db.entity;

import org.galdara.cg.xutils.db.annotation.Column;
import org.galdara.cg.xutils.db.annotation.NoAutoIncrement;
import org.galdara.cg.xutils.db.annotation.Table;

@Table(name = "PoliceIntelligenceInfo")
public class PoliceIntelligenceInfo extends EntityBase {
    
    private static final long serialVersionUID = 6440666334079437218L;
    @Column(column = "title")
    public String title;//警情标题
    @Column(column = "createTime")
    public long createTime;//创建时间
    @Column(column = "flag")
    public int flag = 1;//标志当前警情是否已经被用户完整的阅读 1表示完全阅读 0表示只阅读了一次，没有全部看完
    @Column(column = "caseTypeName")
    public String caseTypeName;
    @Column(column = "contentInfo")
    public String contentInfo;//警情描述 只有一次加载
    @Column(column = "caseTypeId")
    public long caseTypeId;
    @Column(column = "createTimeString")
    public String createTimeString;
    @Column(column = "firstPicPath")
    public String firstPicPath;
    @Column(column = "state")
    public @NoAutoIncrement int state = 0;//标识该信息是否已经读过, 0表示没被读过
    @Column(column = "topIndex")
    public @NoAutoIncrement int topIndex = 0;//标识该信息在列表中的位置，默认为0，靠前的会变大，以此实现动态的顶置信息过程
    public String getFirstPicPath() {
        return firstPicPath;
    }

    /**
     * Writes the given path to firstPicPath despite the different parameter name.
     */
    public void setFirstPicPath(String firstPictureFilePath) {
        this.firstPicPath = firstPictureFilePath;
    }

    public long getCaseTypeId() {
        return caseTypeId;
    }

    public void setCaseTypeId(long caseTypeId) {
        this.caseTypeId = caseTypeId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getCaseTypeName() {
        return caseTypeName;
    }

    public void setCaseTypeName(String caseTypeName) {
        this.caseTypeName = caseTypeName;
    }

    public String getContentInfo() {
        return contentInfo;
    }

    public void setContentInfo(String contentInfo) {
        this.contentInfo = contentInfo;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

}
