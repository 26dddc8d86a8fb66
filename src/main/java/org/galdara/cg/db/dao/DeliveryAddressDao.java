/*
 * Keeps the local DeliveryAddress table in step with a given list by deleting every row whose
 * serverId is not in that list.
 */
package org.galdara.cg.db.dao;

import android.content.Context;

import java.util.List;

import org.galdara.cg.db.entity.DeliveryAddress;
import org.galdara.cg.xutils.exception.DbException;

/**
 * 收货地址信息对象的数据持久化操作类
 */
public class DeliveryAddressDao extends BaseDao{

	public DeliveryAddressDao(Context context) {
		super(context);
	}
	
	/**
	 * 删除不包含服务器地址id的列表地址对象
	 * @param deliveryAddress
	 * @throws DbException
	 */
	public void deleteNotInSet(List<DeliveryAddress> deliveryAddress) throws DbException {
		StringBuilder strBldr = new StringBuilder();
		for (DeliveryAddress address : deliveryAddress){
			strBldr.append(address.serverId);
			strBldr.append(",");
		}
		// Addresses with serverIds 5 and 9 give "5,9" once the trailing comma is removed. An empty
		// list leaves no comma, so deleteCharAt(-1) throws StringIndexOutOfBoundsException; pass
		// at least one address.
		strBldr.deleteCharAt(strBldr.lastIndexOf(","));
		String sql = "delete FROM DeliveryAddress where serverId not IN(" + strBldr + ");";
		execNonQuery(sql);
		
	}

}
