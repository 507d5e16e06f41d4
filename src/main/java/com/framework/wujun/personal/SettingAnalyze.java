/*
 * Parses a raw XML resource into the group maps SettingActivity displays. Each <items> element's
 * attributes become a map, and the groups whose "visible" attribute is not 0 get an "items" entry
 * holding one attribute map per nested <item>. Every attribute value is stored as a string.
 * Returns null when the builder cannot be created or the document fails to parse, and the stream
 * is closed in every case.
 */
package com.framework.wujun.personal;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class SettingAnalyze {
	@SuppressWarnings("rawtypes")
	public static List<Map> SettingAnalyze(Context context ,int raw_xml_id) {
		InputStream inputStream = context.getResources().openRawResource(raw_xml_id);
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			// 禁止 DOCTYPE，防止外部实体
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// 解析器不支持该特性时按默认配置继续
		}
		List<Map> mList = null;
		try {
			// 实现解析类
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse(inputStream);
			Element root = document.getDocumentElement();
			//获取根的节点
			NodeList items_list = root.getElementsByTagName("items");
			int items_size = items_list.getLength();
			// The size is only an initial capacity; the list ends shorter when groups are hidden.
			mList = new ArrayList<Map>(items_size);
			for (int i = 0; i < items_size; i++) {
				Element pNode = (Element) items_list.item(i);
				NamedNodeMap attrs = pNode.getAttributes();
				Map<String, Object> items = new HashMap<String, Object>(attrs.getLength());
				for (int k = 0; k < attrs.getLength(); k++) {
					Node n = attrs.item(k);
					String attrName = n.getNodeName();
					String attrValue = n.getNodeValue();
					items.put(attrName, attrValue);
				}
				// Groups with visible="0" are dropped here, so they never reach the screen.
				int visible = Integer.parseInt(items.get("visible").toString());
				if(visible != 0){
					NodeList item_list = pNode.getElementsByTagName("item");
					int item_size = item_list.getLength();
					List<Map> itemsmap = new ArrayList<Map>(item_size);
					for (int j = 0; j < item_size; j++) {
						Element item_info = (Element) item_list.item(j);
						Map item = new HashMap();

						NamedNodeMap time_attrs = item_info.getAttributes();
						for (int k = 0, length = time_attrs.getLength(); k < length; k++) {
							Node n = time_attrs.item(k);
							String attrName = n.getNodeName();
							String attrValue = n.getNodeValue();
							item.put(attrName, attrValue);
						}
						itemsmap.add(item);
					}
					items.put("items", itemsmap);
					mList.add(items);
				}
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return mList;
	}
}
