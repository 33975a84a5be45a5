/*
 * Holds the UTF-8 file helpers that the other test classes import statically. It also runs Convert
 * end to end on a text and annotation pair and checks its four output files. Separate tests call
 * ixmlTomixml on a plain string and exercise the small string helpers directly.
 */
package com.sydaza.ner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConvertTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/**
	 * Returns the same file so a new temporary file can be created and filled in one expression.
	 */
	static File write(File f, String text) throws Exception {
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void writesFourOutputsAcrossBlankAndLaterLines() throws Exception {
		File txt = write(dir.newFile("x.txt"), "이순신 장군은 1545년에 태어났다.\n\n그는 집에 산다.\n\n그 부산과 대구에 갔다.\n");
		// Here offsets count every line break. Line one spans 0..20 and the blank line is offset
		// 21. The third line spans 22..31 and the second blank line is offset 32, so the last line
		// starts at 33 and 부산 falls at 35..37.
		File ann = write(dir.newFile("x.ann"), "T1\tPER 0 3\t이순신\nT2\tDAT 8 13\t1545년\nT3\tLOC 35 37\t부산\nT4\tLOC 39 41\t대구\n");
		new Convert().run(new String[] { txt.getPath(), ann.getPath() });

		// Blank lines are dropped and each tag gets a space on both sides, which doubles the space
		// before 장군은.
		assertEquals(" <B-PER>이순신</B-PER>  장군은 <B-DAT>1545년</B-DAT> 에 태어났다.\n그는 집에 산다.\n그 <B-LOC>부산</B-LOC> 과 <B-LOC>대구</B-LOC> 에 갔다.\n",
				read(new File(dir.getRoot(), "x.ixml")));
		// Words are split into morphemes inside tags as well as outside them.
		assertTrue(read(new File(dir.getRoot(), "x.mixml")).startsWith(" <B-PER>이순신</B-PER> 장군 은 <B-DAT>1545 년</B-DAT> 에 태어났 다 .\n"));
		String net = read(new File(dir.getRoot(), "x.net"));
		// Every morpheme of an entity carries the same B- label, so 년 gets B-DAT rather than an I-
		// label.
		assertTrue(net.startsWith("#s\tO\n이순신\tB-PER\n장군\tO\n은\tO\n1545\tB-DAT\n년\tB-DAT\n에\tO\n태어났\tO\n다\tO\n.\tO\n#e\tO\n\n#s\tO\n그\tO\n"));
		assertTrue(net.endsWith("\n\n#s\tO\n그\tO\n부산\tB-LOC\n과\tO\n대구\tB-LOC\n에\tO\n갔\tO\n다\tO\n.\tO\n#e\tO\n"));
		// Lists each entity in text order, written with its split morphemes.
		assertEquals("B-PER\t이순신\nB-DAT\t1545 년\nB-LOC\t부산\nB-LOC\t대구\n", read(new File(dir.getRoot(), "x.dic")));
	}

	@Test
	public void ixmlTomixmlSplitsTextBetweenTags() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new Convert().ixmlTomixml(new PrintStream(out, true), "<B-DAT>1545년</B-DAT><B-ORG>(주)삼성</B-ORG><B-MON>$5</B-MON>");
		// Trimming drops the line's surrounding whitespace, so only the inner spacing is checked.
		assertEquals("<B-DAT>1545 년</B-DAT><B-ORG>( 주 ) 삼성</B-ORG><B-MON>$ 5</B-MON>", out.toString().trim());
	}

	@Test
	public void helperRules() {
		// Occurrences are counted from zero, so ordinal 1 finds the second tab. Asking past the
		// last tab yields -1.
		assertEquals(3, Convert.ordinalIndexOf("a\tb\tc", '\t', 1));
		assertEquals(-1, Convert.ordinalIndexOf("a\tb\tc", '\t', 2));

		Convert convert = new Convert();
		String escaped = convert.escapeSpecialRegexChars("a.b(c)");
		assertEquals("a\\.b\\(c\\)", escaped);
		// The escaped pattern matches the dots and parentheses as literal text.
		assertEquals("x#y", "xa.b(c)y".replaceFirst(escaped, "#"));

		assertEquals("", convert.substring(5, 5));
		// Equal or reversed bounds both give an empty string instead of failing.
		assertEquals("", convert.substring(5, 3));
	}
}
