package cn.pelvirio.fsdp.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/** The message long-poll: /message/send holds the request until a message exists and MessageTimer (seed task) wakes it. */
public class MessageIT {
	private final Http http = new Http();

	/** Polls /message/send on a daemon thread until an answer carries no message list, or once; the answer lands in reply[0]. */
	private static Thread poll(final String token, final String[] reply, final boolean untilEmpty) {
		Thread poll = new Thread() {
			@Override
			public void run() {
				try {
					do {
						reply[0] = new Http().form("service/pelvirio/message/send", "token", token);
					} while (untilEmpty && reply[0].contains("messagelist"));
				} catch (Exception e) {
					reply[0] = e.toString();
				}
			}
		};
		poll.setDaemon(true);
		poll.start();
		return poll;
	}

	@Test
	public void sendWaitsForAMessageThenAnswersAndRecordsIt() throws Exception {
		final String[] reply = new String[1];
		Thread poll = poll(http.signin(), reply, false);
		Thread.sleep(1500);
		assertTrue("held while there is no message", poll.isAlive());
		String all = "ITALL" + System.nanoTime(), user = "ITUSER" + System.nanoTime();
		Http.sql("INSERT INTO tb_sys_message VALUES (?, 'web', 'to all', 'a', 'all', now(), '有效', '0', 'superuser')", all);
		Http.sql("INSERT INTO tb_sys_message VALUES (?, 'web', 'to admin', 'u', 'user', now(), '有效', '0', 'superuser')", user);
		Http.sql("INSERT INTO tb_sys_messageuser VALUES (?, 'superuser', now())", user);
		poll.join(15000);
		assertFalse(poll.isAlive());
		JSONObject ret = JSON.parseObject(reply[0]);
		assertEquals(reply[0], "获取消息成功", ret.getString("resultdesc"));
		assertTrue(reply[0], reply[0].contains(all) && reply[0].contains(user));
		assertEquals("1", Http.sql("SELECT count(*) FROM tb_sys_messageuser WHERE messageid = ? AND userid = 'superuser'", all));
		assertEquals("0", Http.sql("SELECT count(*) FROM tb_sys_messageuser WHERE messageid = ?", user));
		assertEquals("1", Http.sql("SELECT count(*) FROM tb_sys_messageuser_his WHERE messageid = ?", user));
	}

	/** With no message for its user, a held request answers after its 30 s wait, without messages. */
	@Test
	public void sendAnswersWithoutMessagesAfterItsWait() throws Exception {
		final String[] reply = new String[1];
		Thread poll = poll(http.signin(), reply, true);
		poll.join(45000);
		assertFalse("answered within its wait", poll.isAlive());
		assertEquals(reply[0], "获取消息成功", JSON.parseObject(reply[0]).getString("resultdesc"));
	}
}
