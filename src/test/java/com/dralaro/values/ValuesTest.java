/*
 * Checks value classes: a unit parsed from server-style JSON survives Java serialization with only
 * allowed classes in the stream, and MySectionIndexer maps letters to list rows and back.
 */
package com.dralaro.values;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

public class ValuesTest {

	/** 单位详情 (units) 按 "yyyy-MM-dd HH:mm" 解析，再存为收藏，收藏只认 com.dralaro、java.lang、java.util 的类 */
	@Test
	public void unitParsedFromServerJsonIsSavedAsFavourite() throws Exception {
		String units = "[{\"unit_id\":\"12\",\"unit_name\":\"趵突泉\",\"unit_type\":\"1\",\"saygood\":\"8\","
				+ "\"latitude\":\"36.66\",\"longitude\":\"117.01\",\"created\":\"2016-02-20 19:30\","
				+ "\"images\":[{\"thumb_url\":\"http://x/a.jpg\"}],"
				+ "\"app\":{\"id\":\"3\",\"appKey\":\"btq\",\"rangeFlag\":2,\"latitude\":36.6}}]";
		// The date format must match the minutes-only form of created, or Gson cannot parse the
		// date.
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
		List<UnitDetailInfo> list = gson.fromJson(units, new TypeToken<List<UnitDetailInfo>>() {
		}.getType());
		UnitDetailInfo info = list.get(0);
		Calendar c = Calendar.getInstance();
		c.setTime(info.getCreated());
		assertEquals(19, c.get(Calendar.HOUR_OF_DAY));
		assertEquals("http://x/a.jpg", info.getImages().get(0).getThumb_url());
		assertEquals(2, info.getApp().getRangeFlag());

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(info);
		out.close();
		// resolveClass asserts that every class in the stream comes from com.dralaro, java.lang or
		// java.util, or is a primitive array.
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				// Names such as [Ljava.lang.String; lose their [L prefix, leaving a trailing
				// semicolon that the pattern allows; primitive arrays such as [B keep their
				// bracket and pass.
				String name = desc.getName().replaceFirst("^\\[+L", "");
				assertTrue(name, name.startsWith("com.dralaro.") || name.matches("java\\.(lang|util)\\.[^.]+;?")
						|| name.startsWith("["));
				return super.resolveClass(desc);
			}
		};
		UnitDetailInfo back = (UnitDetailInfo) in.readObject();
		assertEquals("趵突泉", back.getUnit_name());
		assertEquals("btq", back.getApp().getAppKey());
	}

	/** 城市列表 A-Z：点字母跳到该组第一条，没有条目的字母不跳 (-1) */
	@Test
	public void letterIndexFindsFirstRowOfEachLetter() {
		String[] sections = { "A", "B", "C", "D" };
		// Counts 2, 0, 3 and 1 give starts 0, 2, 2 and 5: A covers rows 0 to 1, B is empty so it
		// gives -1, C covers rows 2 to 4 and D is row 5; section -1 also gives -1.
		MySectionIndexer indexer = new MySectionIndexer(sections, new int[] { 2, 0, 3, 1 });
		assertEquals(0, indexer.getPositionForSection(0));
		assertEquals(-1, indexer.getPositionForSection(1));
		assertEquals(2, indexer.getPositionForSection(2));
		assertEquals(5, indexer.getPositionForSection(3));
		assertEquals(-1, indexer.getPositionForSection(-1));
		// Position 1 falls in A, 4 in C and 5 in D, and each lookup returns that letter's index.
		assertEquals(0, indexer.getSectionForPosition(1));
		assertEquals(2, indexer.getSectionForPosition(4));
		assertEquals(3, indexer.getSectionForPosition(5));
	}
}
