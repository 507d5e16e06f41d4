package com.framework.wujun.base.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BaseModeTest {

	/** 调用方的模型: 公开字段即表的列 */
	public static class Note extends BaseMode {
		public String title;
		public int count;
		public double score;
		public String exclude_memo;

		public int getID() {
			return _ID;
		}

		public String getTableName() {
			return "note";
		}
	}

	/** 其他类型的字段和空值 */
	public static class Item extends BaseMode {
		public String name;
		public Integer rank;
		public Double price;
		public long stamp;
		public boolean flag;

		public int getID() {
			return _ID;
		}

		public String getTableName() {
			return "item";
		}
	}

	private String db;

	@Before
	public void db() {
		File f = RuntimeEnvironment.getApplication().getDatabasePath("mode.db");
		f.getParentFile().mkdirs();
		db = f.getPath();
	}

	private static Note note(String title, int count) {
		Note n = new Note();
		n.title = title;
		n.count = count;
		n.score = 1.5;
		n.exclude_memo = "不入库";
		return n;
	}

	@Test
	public void subclassIsCreatedSavedUpdatedSelectedDeletedAndReadAsMaps() {
		BaseMode.CreateTable(db, Note.class, "note", null);
		BaseMode.Save(db, note("早报", 3), null);
		Note got = (Note) BaseMode.SelectList(db, "select * from note", Note.class, null).get(0);
		assertEquals(1, got._ID);
		assertEquals("早报", got.title);
		assertEquals(3, got.count);
		assertEquals(1.5, got.score, 0);

		got.title = "晚报";
		got.count = 4;
		BaseMode.Update(db, got, null);
		Note upd = (Note) got.SelectList(db, Note.class, new String[] { "_ID", "title", "count" }, "where _ID=1").get(0);
		assertEquals("晚报", upd.title);
		assertEquals(4, upd.count);

		List<Map> rows = BaseModeMap.getListMap(db, "select title, count from note");
		assertEquals("晚报", rows.get(0).get("title"));
		assertEquals("4", rows.get(0).get("count"));
		Map<String, String> m = new HashMap<String, String>();
		m.put("title", "午报");
		m.put("count", "7");
		BaseModeMap.SaveListMap(db, "note", new ArrayList<Map>(Arrays.asList(m)));
		assertEquals("午报", BaseModeMap.getListMap(db, "select title from note where count=7").get(0).get("title"));

		BaseMode.Delete(db, got);
		assertNull(BaseMode.SelectList(db, "select * from note where _ID=1", Note.class, null));
	}

	@Test
	public void excludedFieldsStayOutOfTheTable() {
		BaseMode.CreateTable(db, Note.class, "note", new HashSet<String>(Arrays.asList("score")));
		BaseMode.Save(db, note("早报", 3), new HashSet<String>(Arrays.asList("score")));
		Map row = BaseModeMap.getListMap(db, "select * from note").get(0);
		assertEquals(new HashSet<String>(Arrays.asList("_ID", "title", "count")), row.keySet());

		Note got = (Note) BaseMode.SelectList(db, "select * from note", Note.class,
				new HashSet<String>(Arrays.asList("_ID", "title", "count"))).get(0);
		assertNull(got.exclude_memo);
		assertEquals(0.0, got.score, 0);
	}

	@Test
	public void quotesAreStoredEncodedAndReadBack() {
		BaseMode.CreateTable(db, Note.class, "note", null);
		BaseMode.Save(db, note("It's", 1), null);
		assertEquals("It&68s", BaseModeMap.getListMap(db, "select title from note").get(0).get("title"));
		Note got = (Note) BaseMode.SelectList(db, "select * from note", Note.class, null).get(0);
		assertEquals("It's", got.title);

		got.title = "'晚报'";
		BaseMode.Update(db, got, null);
		assertEquals("'晚报'", ((Note) BaseMode.SelectList(db, "select * from note", Note.class, null).get(0)).title);

		Map<String, String> m = new HashMap<String, String>();
		m.put("title", "O'Neil");
		BaseModeMap.saveMap(db, "note", m);
		assertEquals("O'Neil", BaseModeMap.getListMap(db, "select title from note where _ID=2").get(0).get("title"));
	}

	@Test
	public void otherTypesAndNullFieldsAreSavedUpdatedAndSelected() {
		BaseMode.CreateTable(db, Item.class, "item", null);
		Item it = new Item();
		it.rank = 5;
		it.price = 2.5;
		it.stamp = 9;
		BaseMode.Save(db, it, null);
		Item got = (Item) BaseMode.SelectList(db, "select * from item", Item.class, null).get(0);
		assertEquals("", got.name);
		assertEquals(Integer.valueOf(5), got.rank);
		assertEquals(2.5, got.price, 0);
		assertEquals(0, got.stamp);

		got.rank = null;
		got.name = null;
		BaseMode.Update(db, got, null);
		Map row = BaseModeMap.getListMap(db, "select name, rank from item").get(0);
		assertEquals("", row.get("name"));
		assertEquals("0", row.get("rank"));
	}

	@Test
	public void nullColumnsAreReadAndSavedBack() {
		BaseMode.CreateTable(db, Note.class, "note", null);
		BaseModeMap.ExeclSql(db, "insert into note (title) values ('早报')");
		List<Map> rows = BaseModeMap.getListMap(db, "select title, count, score from note");
		assertNull(rows.get(0).get("count"));
		BaseModeMap.SaveListMap(db, "note", rows);
		assertEquals(2, BaseModeMap.getListMap(db, "select * from note where count is null").size());

		List<BaseMode> notes = BaseMode.SelectList(db, "select * from note", Note.class, null);
		assertEquals(2, notes.size());
		assertEquals(0, ((Note) notes.get(1)).count);
		assertEquals("早报", ((Note) notes.get(1)).title);
	}
}
