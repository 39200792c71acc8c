/*
 * Checks the message list that SharedPreUtil saves per preference file. A message for the same
 * first two constructor values replaces the earlier one and moves to the end. Re-initialising with
 * the same name reads the saved list back, a different name has no list at all, and cleanMessage
 * leaves an empty list.
 */
package com.pelrivex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelrivex.bean.MessageBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SharedPreUtilTest {

	@Test
	public void messageListKeepsOneEntryPerObjectAndTypeNewestLastUntilCleaned() {
		// The second argument selects the preference file; here each account name is its own file.
		SharedPreUtil.initSharedPreference(RuntimeEnvironment.getApplication(), "127.0.0.1-alice");
		SharedPreUtil.getInstance().putMessage(new MessageBean(7, 4, "Bob", "2024-01-01 10:00:00", "hi", 3));
		SharedPreUtil.getInstance().putMessage(new MessageBean(7, 2, "Gate-CH1", "2024-01-01 10:01:00", "最近访问", 2));
		SharedPreUtil.getInstance().putMessage(new MessageBean(9, 4, "Eve", "2024-01-01 10:02:00", "yo", 5));
		// Same 7 and 4 as Bob's first message, so this one replaces it and becomes the newest.
		SharedPreUtil.getInstance().putMessage(new MessageBean(7, 4, "Bob", "2024-01-01 10:03:00", "again", 3));

		// 重新初始化同一文件，读回保存的文本
		SharedPreUtil.initSharedPreference(RuntimeEnvironment.getApplication(), "127.0.0.1-alice");
		// Read after re-initialising, so it comes from what was saved rather than from memory.
		List<MessageBean> list = SharedPreUtil.getInstance().getUser().getMessageList();
		assertEquals(3, list.size());
		// Worked order: Gate-CH1 (7,2), Eve (9,4), then Bob's newer message (7,4); the first Bob
		// entry is gone, which leaves 3.
		assertEquals("Gate-CH1", list.get(0).getNewsName());
		assertEquals("Eve", list.get(1).getNewsName());
		assertEquals("again", list.get(2).getNewsDescription());
		assertEquals("2024-01-01 10:03:00", list.get(2).getNewsTimeString());

		// 另一个账号是另一个文件
		SharedPreUtil.initSharedPreference(RuntimeEnvironment.getApplication(), "127.0.0.1-bob");
		// A file that never had messages gives null, not an empty list.
		assertNull(SharedPreUtil.getInstance().getUser().getMessageList());

		SharedPreUtil.initSharedPreference(RuntimeEnvironment.getApplication(), "127.0.0.1-alice");
		SharedPreUtil.getInstance().cleanMessage();
		// Cleaning leaves an empty list rather than null.
		assertTrue(SharedPreUtil.getInstance().getUser().getMessageList().isEmpty());
	}
}
