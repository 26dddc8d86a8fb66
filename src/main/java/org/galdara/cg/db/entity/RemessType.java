/*
 * Describes one case category by name, description, code and an icon, and supplies a fixed default
 * set. getDefaultRemessType returns eight categories in a fixed order, "NTCL" first, and the other
 * seven codes match Clue's remessTypes array.
 */
package org.galdara.cg.db.entity;

import java.util.ArrayList;
import java.util.List;

import org.galdara.cg.R;

/**
 * 案件类别信息实体类
 * */
public class RemessType {
	/**
	 * Holds a drawable resource id for the category icon, not a database key.
	 */
	public int id;
	public String name;
	public String code;
	public String content;

	public RemessType() {
		super();
	}

	/*
	 * 获取默认的案件类型信息，包括名称、描述、编码及图标
	 * */
	public static List<RemessType> getDefaultRemessType() {
		List<RemessType> remessTypes = new ArrayList<RemessType>();
		// One variable is reassigned to a new RemessType before each entry; reusing it without the
		// reassignment would add the same object twice and overwrite the earlier entry.
		RemessType remessType = new RemessType();
		remessType.name = "泥头车辆";
		remessType.content = "主要包括未密闭包裹、未安装防护装置、未粘贴车身反光标识、超载超速等";
		remessType.code = "NTCL";
		remessType.id = R.drawable.remess_type_ntzl;
		remessTypes.add(remessType);
		remessType = new RemessType();
		remessType.name = "市政公用";
		remessType.content = "主要包括水、电、气等各种井盖、垃圾箱及公用设施的损坏、丢失等";
		remessType.code = "SZGY";
		remessType.id = R.drawable.remess_type_szgy1;
		remessTypes.add(remessType);
		remessType = new RemessType();
		remessType.name = "市容环境";
		remessType.content = "暴露垃圾、道路不洁、占道摆卖、占道广告牌、街头散发小广告等";
		remessType.code = "SRHJ";
		remessType.id = R.drawable.remess_type_srhj1;
		remessTypes.add(remessType);
		remessType = new RemessType();
		remessType.name = "园林绿化";
		remessType.content = "主要包括古树名木、绿地、城市雕塑、街头座椅偷盗、损坏及脏乱等";
		remessType.code = "YLLH";
		remessType.id = R.drawable.remess_type_yllh1;
		remessTypes.add(remessType);
		remessType = new RemessType();
		remessType.name = "房屋建筑";
		remessType.content = "主要包括施工扰民、工地扬尘、道路谴散、施工废料等";
		remessType.code = "FWJZ";
		remessType.id = R.drawable.remess_type_fwjz1;
		remessTypes.add(remessType);
		remessType = new RemessType();
		remessType.name = "规划建设";
		remessType.content = "主要包括施工扰民、工地扬尘、道路谴散、施工废料等";
		remessType.code = "GHJS";
		remessType.id = R.drawable.remess_type_ghjs1;
		remessTypes.add(remessType);
		remessType = new RemessType();
		remessType.name = "道路交通";
		remessType.content = "主要包括交通标志设施、公交站亭、立交桥等损失、丢失等";
		remessType.code = "DLJT";
		remessType.id = R.drawable.remess_type_dljt1;
		remessTypes.add(remessType);
		remessType = new RemessType();
		remessType.name = "其他设施";
		remessType.content = "主要不知归属哪类的问题及水管破裂、下水道堵塞等以上及突发事件";
		remessType.code = "QTSS";
		remessType.id = R.drawable.remess_type_qtss1;
		remessTypes.add(remessType);
		return remessTypes;
	}
}
