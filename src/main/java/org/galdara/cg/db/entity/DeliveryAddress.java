/*
 * Stores one delivery address in table DeliveryAddress: recipient name, postal code, phone, area
 * and detailed address. The owning user is a plain field without a column annotation.
 */
package org.galdara.cg.db.entity;

import org.galdara.cg.xutils.db.annotation.Column;
import org.galdara.cg.xutils.db.annotation.Table;

@Table(name = "DeliveryAddress")
public class DeliveryAddress extends EntityBase{
    
    private static final long serialVersionUID = 2071078096027176360L;
    /**收货人的姓名*/
    @Column
    public String name;
    /**
     * 邮编
     * */
    @Column
    public String postCode;
    /**收货人的电话号码*/
    @Column
    public String telephone;
    /**
     * 收货人的所在地区*/
    @Column
    public String area;
    /**
     * 收货人的详细地址*/
    @Column
    public String detailAddress;
    /**该收货地址所有者*/
    public User user;
    
}
