/*
 * Writes a four-line text and its annotation file, runs ConvertOld on both paths, and checks the
 * .ixml and .net files it leaves beside them in the same folder. Each annotation tags only the
 * phrase at its own offset, so repeated words elsewhere stay plain.
 */
package com.sydaza.ner;

import static com.sydaza.ner.ConvertTest.read;
import static com.sydaza.ner.ConvertTest.write;
import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConvertOldTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void tagsEachPhraseOnceOnItsOwnLine() throws Exception {
		// Offsets count no line breaks: the lines span 0..16, 16..23, 23..35 and 35..42.
		File txt = write(dir.newFile("x.txt"), "그 서울 사람은 서울에 산다.\n날씨가 좋다.\n부산과 광주는 $5다.\n광주는 멀다.\n");
		File ann = write(dir.newFile("x.ann"), "T1\tLOC 2 4\t서울\nT2\tLOC 23 25\t부산\nT3\tMON 31 33\t$5\nT4\tLOC 35 37\t광주\n");
		new ConvertOld().run(new String[] { txt.getPath(), ann.getPath() });

		// The second 서울 and the 광주 on the third line stay untagged because no annotation offset
		// points at them.
		assertEquals("그 <LOC>서울</LOC> 사람은 서울에 산다.\n날씨가 좋다.\n<LOC>부산</LOC>과 광주는 <MON>$5</MON>다.\n<LOC>광주</LOC>는 멀다.\n",
				read(new File(dir.getRoot(), "x.ixml")));
		// Only tagged tokens appear, one #s/#e block per tagged phrase, and $5 splits into two MON
		// tokens.
		assertEquals("#s\tO\n서울\tLOC\n#e\tO\n\n#s\tO\n부산\tLOC\n#e\tO\n\n#s\tO\n$\tMON\n5\tMON\n#e\tO\n\n#s\tO\n광주\tLOC\n#e\tO\n",
				read(new File(dir.getRoot(), "x.net")));
	}
}
