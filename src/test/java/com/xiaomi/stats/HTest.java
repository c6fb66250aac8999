/*
 * Robolectric tests for the static calls h.a and h.c, decoding what c returns as Base64 of a
 * DataOutputStream record.
 */
package com.xiaomi.stats;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Timing stats: a start then a finish under one key records one item; a finish alone records nothing. */
@RunWith(RobolectricTestRunner.class)
public class HTest {
	@Test
	public void finishAfterStartRecordsOneItem() throws Exception {
		assertNull(h.c());
		h.a(1, 5);
		Thread.sleep(30);
		h.a(1, 5, "WIFI", 200);
		String pkg = h.c();
		assertNotNull(pkg);
		java.io.DataInputStream in = new java.io.DataInputStream(
				new java.io.ByteArrayInputStream(java.util.Base64.getDecoder().decode(pkg)));
		// Read in ae's order: item count, chid (skipped), type, value, host, code flag, code; the
		// trailing time is left unread.
		assertEquals(1, in.readInt());
		in.readByte();
		assertEquals(5, in.readInt());
		// At least the 30 ms slept between the calls.
		assertTrue(in.readInt() >= 30);
		assertEquals("WIFI", in.readUTF());
		assertTrue(in.readBoolean());
		assertEquals(200, in.readInt());
		assertNull(h.c());
	}

	@Test
	public void finishWithoutStartRecordsNothing() {
		h.a(2, 7, "WIFI", 200);
		assertNull(h.c());
	}
}
