/*
 * Feeds text and annotation files to XmlToConll.main and compares the written output. Each output
 * row holds a label, start and end offsets, and the text of one run.
 */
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

	/**
	 * Uses unnamed temporary files and resets the static TEMPDATA to empty before each run.
	 */
	private String conll(String text, String annotations) throws Exception {
		File txt = write(dir.newFile(), text);
		File ann = write(dir.newFile(), annotations);
		File out = dir.newFile();
		XmlToConll.TEMPDATA = "";
		XmlToConll.main(new String[] { txt.getPath(), ann.getPath(), out.getPath() });
		return read(out);
	}

	@Test
	public void labelsRunsOfTheJoinedLines() throws Exception {
		// Each line break becomes one space, so 갔다 starts at 9. The final break yields a trailing
		// O space at 12..13, and the line starting with * adds no row.
		assertEquals("B-PER\t0\t3\t홍길동\nO\t3\t4\t은\nB-LOC\t5\t7\t서울\nO\t7\t8\t에\nO\t9\t11\t갔다\nO\t11\t12\t.\nO\t12\t13\t \n",
				conll("홍길동은 서울에\n갔다.\n", "T1\tPER 0 3\t홍길동\n*\tEquiv T1 T2\nT2\tLOC 5 7\t서울\n"));
	}

	@Test
	public void latinAndDigitRunsAtOffsetZeroKeepTheirStart() throws Exception {
		// The space at offset 3 gets no row, while the final line break still becomes a trailing O
		// space.
		assertEquals("B-ORG\t0\t3\tIBM\nO\t4\t6\t서울\nO\t6\t7\t \n", conll("IBM 서울\n", "T1\tORG 0 3\tIBM\n"));
		assertEquals("B-DAT\t0\t4\t1545\nO\t5\t7\t서울\nO\t7\t8\t \n", conll("1545 서울\n", "T1\tDAT 0 4\t1545\n"));
	}
}
