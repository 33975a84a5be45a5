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
	public void restoresTagsAndWritesABlockPerTag() throws Exception {
		File txt = write(dir.newFile("x.txt"), "홍길동은 어제 서울에 갔다.\n그는 삼성전자에서 일한다.\n");
		File ann = write(dir.newFile("x.ann"), "T1\tPER 0 3\t홍길동\nT2\tLOC 8 10\t서울\nT3\tORG 19 23\t삼성전자\n");
		new ConvertOld().run(new String[] { txt.getPath(), ann.getPath() });

		assertEquals("<PER>홍길동</PER>은 어제 <LOC>서울</LOC>에 갔다.\n그는 <ORG>삼성전자</ORG>에서 일한다.\n",
				read(new File(dir.getRoot(), "x.ixml")));
		assertEquals("#s\tO\n홍길동\tPER\n#e\tO\n\n#s\tO\n서울\tLOC\n#e\tO\n\n#s\tO\n삼성전자\tORG\n#e\tO\n",
				read(new File(dir.getRoot(), "x.net")));
	}
}
