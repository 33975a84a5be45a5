/*
 * Runs InlineXmlToMecabInlineXml with only an .ixml path and checks the .mixml written next to it.
 */
package com.sydaza.ner;

import static com.sydaza.ner.ConvertTest.read;
import static com.sydaza.ner.ConvertTest.write;
import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class InlineXmlToMecabInlineXmlTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void oneArgumentWritesMixmlBesideIxml() throws Exception {
		File ixml = write(dir.newFile("x.ixml"), " <B-PER>홍길동</B-PER> 은 어제 <B-LOC>서울</B-LOC>  갔다.\na < $1 > b\n");
		new InlineXmlToMecabInlineXml().run(new String[] { ixml.getPath() });

		// Tags gain inner spaces, runs of spaces and the leading space collapse, words split into
		// morphemes, and the spaced < $1 > closes up to <$1>.
		assertEquals("<B-PER> 홍길동 </B-PER> 은 어제 <B-LOC> 서울 </B-LOC> 갔 다 .\na <$1> b\n", read(new File(dir.getRoot(), "x.mixml")));
	}
}
