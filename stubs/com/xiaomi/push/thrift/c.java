// Stand-in for the push SDK's stats package: the items collected since the last hand-out.
package com.xiaomi.push.thrift;

import java.util.ArrayList;
import java.util.List;

public class c {
	public final List<b> items = new ArrayList<b>();
}
