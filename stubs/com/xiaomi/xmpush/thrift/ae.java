// Stand-in for the push SDK's serializer used by com.xiaomi.stats.h: writes a stats package as bytes.
package com.xiaomi.xmpush.thrift;

import com.xiaomi.push.thrift.b;
import com.xiaomi.push.thrift.c;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ae {
	// Item count, then per item: chid, type, value, host ("" for none), code flag, code, time.
	public static byte[] a(c pkg) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(pkg.items.size());
			for (b item : pkg.items) {
				out.writeByte(item.chid);
				out.writeInt(item.type);
				out.writeInt(item.value);
				out.writeUTF(item.host == null ? "" : item.host);
				out.writeBoolean(item.hasCode);
				out.writeInt(item.code);
				out.writeLong(item.time);
			}
			out.flush();
			return bytes.toByteArray();
		} catch (IOException e) {
			return null;
		}
	}
}
