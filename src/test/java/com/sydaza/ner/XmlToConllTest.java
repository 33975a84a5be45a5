package com.sydaza.ner;

import static com.sydaza.ner.ConvertTest.read;
import static com.sydaza.ner.ConvertTest.write;
import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XmlToConllTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void labelsRunsOfTheJoinedLines() throws Exception {
		File txt = write(dir.newFile("x.txt"), "홍길동은 서울에\n갔다.\n");
		File ann = write(dir.newFile("x.ann"), "T1\tPER 0 3\t홍길동\nT2\tLOC 5 7\t서울\n");
		File out = new File(dir.getRoot(), "x.nll");
		XmlToConll.TEMPDATA = "";
		XmlToConll.main(new String[] { txt.getPath(), ann.getPath(), out.getPath() });

		assertEquals("B-PER\t0\t3\t홍길동\nO\t3\t4\t은\nB-LOC\t5\t7\t서울\nO\t7\t8\t에\nO\t9\t11\t갔다\nO\t11\t12\t.\nO\t12\t13\t \n", read(out));
	}
}
