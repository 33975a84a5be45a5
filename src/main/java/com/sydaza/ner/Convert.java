/*
 * Converts a plain text corpus and its annotation file into four training outputs in one pass:
 * inline-tagged text (.ixml), the same text split into morphemes (.mixml), one token per line with
 * its label (.net), and a list of tagged phrases (.dic). run walks the text line by line, turning
 * each line into absolute character offsets. It pulls annotation lines one at a time, writing the
 * untagged gap before each tag, then the tag, then the rest of the line. The annotation reader
 * only moves forward, so annotations are expected in start order, and a tag that starts past the
 * current line is held for a later line. wakati does the morpheme splitting for every output
 * except .ixml.
 */
package com.sydaza.ner;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bitbucket.eunjeon.seunjeon.Analyzer;
import org.bitbucket.eunjeon.seunjeon.LNode;

public class Convert {

	private BufferedReader txt = null;
	private BufferedReader ann = null;

	private PrintStream ixml = null;

	private PrintStream mixml = null;

	private PrintStream net = null;
	private PrintStream dic = null;


	/**
	 * Matches each regex metacharacter so that escapeSpecialRegexChars can put a backslash in
	 * front of it.
	 */
	private Pattern SPECIAL_REGEX_CHARS = Pattern.compile("[{}()\\[\\].+*?^$\\\\|]");

	/**
	 * Added to every tag name in the .ixml and .mixml markup, the .dic entries and the .net
	 * labels, so every token of a tagged phrase, first or not, is labelled B-<tag>.
	 */
	private final String PREFIX = "B-";

	private String txtLine = null;
	private String annLine = null;

	private String tagNo = null;
	private String tagName = null;

	/**
	 * Absolute offsets of the current line: lineStart is its first character and lineEnd the
	 * position just past its last, with one position counted for each line break; starting at -1
	 * makes the first line begin at 0, so a first line of 5 characters spans 0 to 5 and the next
	 * starts at 6.
	 */
	private long lineStart = 0;
	private long lineEnd = -1;

	private long length = 0;
	/**
	 * Offsets of the annotation being handled; -1 in both marks that the annotation file is
	 * exhausted.
	 */
	private long start = 0;
	private long end = 0;

	/**
	 * oldEnd is where untagged text resumes; besides taking the previous annotation's end, it is
	 * moved forward to a line's start or end as text is written.
	 */
	private long oldStart = 0;
	private long oldEnd = 0;

	private class TagPhrase {
		String tagName = null;
		String phrase = null;

		TagPhrase(String t, String p) {
			tagName = t;
			phrase = p;
		}
	};

	/**
	 * Runs the seunjeon analyzer and joins each non-empty surface form with single spaces,
	 * trimmed, so input with no morphemes gives an empty string.
	 */
	public String wakati(String inputStr) {
		String result = "";

		for (LNode node : Analyzer.parseJava(inputStr)) {
			if (node.morpheme().surface().length() > 0) {
				result += node.morpheme().surface() + " ";
			}
		}

		result = result.trim();

		return result;
	}

	/**
	 * Same splitting as wakati, but wrapped as >...< so the result can stand in for the text
	 * between a closing and an opening markup bracket.
	 */
	public String wakati2(String inputStr) {
		String result = ">";

		for (LNode node : Analyzer.parseJava(inputStr)) {
			if (node.morpheme().surface().length() > 0) {
				result += node.morpheme().surface() + " ";
			}
		}
		result = result.trim() +"<";



		return result;
	}

	/**
	 * Each run from a '>' to the next '<' that holds no other '<' or '>' is rewritten in
	 * morpheme-split form, then the line is printed.
	 */
	public void ixmlTomixml(PrintStream ps, String line) {

		Pattern p = Pattern.compile(">[^<>]*<");
		Matcher m = p.matcher(line);

		StringBuffer sb = new StringBuffer();
		while(m.find()) {
		      String phrase = m.group();

		      phrase = phrase.substring(1, phrase.length()-1);
		      phrase = wakati2(phrase);

		      // quoteReplacement keeps any $ or \ in the analyzer's output from being read as a
		      // group reference; appendTail then copies whatever follows the last run.
		      m.appendReplacement(sb, Matcher.quoteReplacement(phrase));
		  }

		  m.appendTail(sb);
		  ps.println(sb);

	}

	/**
	 * 인자로 받은 끝 문자열의 위치 e가 시작 문자열의 위치 s보다 작거나 같을 경우, 빈 문자열을 반환한다.
	 */
	public String substring(long s, long e) {
		if (e <= s)	return "";
		// Subtracting lineStart turns absolute offsets into indexes in txtLine: with lineStart 10,
		// s 12 and e 15 the result is txtLine.substring(2, 5); txtLine and lineStart must describe
		// the same line.
		int beginIndex = (int)(s - lineStart);
		int endIndex = (int)(e - lineStart);
		return txtLine.substring(beginIndex, endIndex);
	}

	/**
	 * 정규식에서 사용하는 특수문자를 escape처리한다.
	 */
	public String escapeSpecialRegexChars(String str) {
	    // $0 is the whole match, so each metacharacter gains one backslash: a.b becomes a\.b.
	    return SPECIAL_REGEX_CHARS.matcher(str).replaceAll("\\\\$0");
	}

	/**
	 * 문자 c가 n+1번째로 나타나는 위치를 반환한다.
	 */
	public static int ordinalIndexOf(String str, char c, int n) {
	    // For a\tb\tc with a tab and n = 1, the first search finds 1 and the loop finds 3, which
	    // is returned; fewer than n+1 occurrences give -1.
	    int pos = str.indexOf(c, 0);
	    while (n-- > 0 && pos != -1)
	        pos = str.indexOf(c, pos+1);
	    return pos;
	}

	public void run(String[] args) {
		String txtFilePath = null;
		String annFilePath = null;
		// Exactly two arguments with these suffixes are required; anything else prints usage and
		// exits with status -1.
		if (args.length == 2 && args[0].endsWith(".txt") && args[1].endsWith(".ann")) {
			txtFilePath = args[0];
			annFilePath = args[1];
		} else {
			System.out.println("java ./target/nerconverter-0.0.1-SNAPSHOT-jar-with-dependencies.jar [Training].txt [Training].ann");
			System.out.println("============================================================================================");
			System.out.println("[Training].ixml - 1차 태깅 XML Format Ouput FileName");
			System.out.println("[Training].mixml - 2차 태깅(MeCab적용) XML Format Ouput FileName");
			System.out.println("[Training].net  - NET 기계 인식 Format Output FileName");
			System.out.println("[Training].dic  - DIC 태깅 사전 어휘 리스트 Format Output FileName");
			System.exit(-1);
		}

		File txtDataFile = null;
		File annDataFile = null;

		File ixmlDataFile = null;
		File mixmlDataFile = null;

		File netDataFile = null;
		File dicDataFile = null;

		try {
			txtDataFile = new File(txtFilePath);
			annDataFile = new File(annFilePath);

			// ann$ replaces only a trailing ann, so train.ann yields train.ixml, train.mixml,
			// train.net and train.dic beside it.
			ixmlDataFile = new File(annFilePath.replaceAll("ann$", "ixml"));
			mixmlDataFile = new File(annFilePath.replaceAll("ann$", "mixml"));
			netDataFile = new File(annFilePath.replaceAll("ann$", "net"));
			dicDataFile = new File(annFilePath.replaceAll("ann$", "dic"));

			txt = new BufferedReader(new FileReader(txtDataFile));
			ann = new BufferedReader(new FileReader(annDataFile));

			ixml = new PrintStream(new FileOutputStream(ixmlDataFile));

			mixml = new PrintStream(new FileOutputStream(mixmlDataFile));

		    net = new PrintStream(new FileOutputStream(netDataFile));
		    dic = new PrintStream(new FileOutputStream(dicDataFile));

		    String[] fields = null;
			String phrase = null;
			String tphrase = null;
			String ophrase = null;

			String space = null;
			String lineFeed = "";

			String wphrase = null;
			String[] words = null;

			long lineCount = 0;
			int idx = 0;

			boolean newline = false;

			while ((txtLine = txt.readLine()) != null) {
				// The +1 counts the line break that readLine drops.
				lineStart = lineEnd + 1;
				lineEnd = lineStart + txtLine.length();

				// Blank lines still advance the offsets above but produce no output and no
				// sentence markers.
				if (txtLine.trim().isEmpty()) {
					continue;
				}

				// An earlier line's end must not reach into this line, so its text is taken from its start.
				oldEnd = Math.max(oldEnd, lineStart);

				// 문장의 시작(#s)과 끝(#e)을 표시한다.
				net.print(lineFeed);
				// lineFeed is empty only before the first sentence, so every later #s is preceded
				// by a blank line in the .net file.
				net.println("#s"+"\t"+"O");

				lineCount++;

				if (lineCount % 100 == 0) {
					System.out.println("lineCount : "+lineCount);
				}

				// The loop is left only through the break after #e; each continue goes on to the
				// next annotation on the same line.
				while (true) {
					// Reached once annotations run out, for the rest of this line and every later
					// one: newline set means nothing of the line was written yet, so the whole
					// line is taken, otherwise text resumes at oldEnd.
					if ( start < 0 ) {
						//태그에 들어있지 않은 나머지 단어 처리
						if (newline) {
							phrase = txtLine;
						}
						else if (oldEnd - lineStart < txtLine.length()) {
							phrase = txtLine.substring((int)(oldEnd - lineStart));
						}
						else
							phrase = "";

						if (!phrase.trim().isEmpty()) {
							ixml.print(phrase);

							phrase = wakati(phrase);
							mixml.print(phrase);

							fields = phrase.trim().split("\\s");

							for (int k=0;k<fields.length;k++) {
								net.println(fields[k]+"\t"+"O");
							}


							// Moving oldEnd past the line keeps the remainder from being taken
							// again.
							oldEnd = lineEnd + 1;

							System.out.println(phrase);
						}
						ixml.print("\n");
						mixml.print("\n");
						// With annotations exhausted this stays set, so each later line is taken
						// whole.
						newline = true;

					}
					else {
						// With newline set, the annotation read earlier started past the previous
						// line and is still pending, so it is used now instead of reading another.
						if ( !newline ) {
							// 다음 태그 라인을 읽는다: 번호, 태그명, 시작 위치, 끝 위치
							annLine = ann.readLine();

							// The -1 start sends the next pass to the remainder branch above.
							if (annLine == null) {
								oldStart = start;
								oldEnd = end;
								end = -1;
								start = -1;
								continue;
							}

							// Splitting on single whitespace characters puts the tag number, tag
							// name, start and end offsets in the first four fields; anything after
							// them is ignored.
							fields = annLine.split("\\s");
							tagNo = fields[0];
							tagName = fields[1];
							oldStart = start;
							oldEnd = end;
							start = Long.parseLong(fields[2]);
							end = Long.parseLong(fields[3]);

						}


						//태그가 라인끝부분을 초과하면 다음 라인에서 처리해야 되므로 여기서 빠져나온다.
						if (start <= lineEnd) {

							// Cleared because this line is now written piecewise, so a later
							// remainder must resume at oldEnd rather than take the whole line.
							newline = false;
							//태그의 시작이 이전 부분의 다음 부분에서 시작하지 않는 다면 우선 태그안에 있지 않은 단어를 채운다.
							if (start - oldEnd - 1 > 0) {
								// Gap text runs from oldEnd to the character before start, which the
								// tag's leading space stands for. With oldEnd 10 and start 12 only
								// offset 10 is written.
								phrase = txtLine.substring((int)(oldEnd - lineStart),(int)(start - lineStart - 1));

								ixml.print(phrase);

								phrase = wakati(phrase);
								mixml.print(phrase);

								fields = phrase.trim().split("\\s");

								for (int k=0;k<fields.length;k++) {
									net.println(fields[k]+"\t"+"O");
								}

								System.out.println(phrase);
							}

							//태그에 사용되는 명사 Term의 길이가 1일 경우는 처리하지 않는다.
							if (end - start > 1) {
								// end is exclusive: start 12 and end 15 on a line starting at 10
								// take txtLine.substring(2, 5).
								tphrase = txtLine.substring((int)(start - lineStart),(int)(end - lineStart));
								ixml.print(" <" + PREFIX + tagName + ">" + tphrase + "</" + PREFIX + tagName + "> ");

								tphrase = wakati(tphrase);
								mixml.print(" <" + PREFIX + tagName + ">" + tphrase + "</" + PREFIX + tagName + "> ");

								// One .dic entry is written for each tagged occurrence, in
								// morpheme-split form.
								dic.println(PREFIX + tagName + "\t" + tphrase);


								fields = tphrase.trim().split("\\s");

								for (int k=0;k<fields.length;k++) {
									net.println(fields[k]+"\t"+ PREFIX + tagName);
								}

								System.out.println(tphrase);
							}

							phrase = null;
							tphrase = null;
							// oldEnd becomes this tag's end only when the next annotation is read
							// on the following pass.
							continue;

						}
						else {
							//이전 oldEnd 부분과 현 라인끝부분의 사이를 채운다.
							if (oldEnd < lineEnd) {
								phrase = txtLine.substring((int)(oldEnd - lineStart),(int)(lineEnd - lineStart));

								ixml.print(phrase);

								phrase = wakati(phrase);
								mixml.print(phrase);

								fields = phrase.trim().split("\\s");

								for (int k=0;k<fields.length;k++) {
									net.println(fields[k]+"\t"+"O");
								}

								// Recording the line end lets the next line's max move oldEnd up
								// to that line's start.
								oldEnd = lineEnd ;

								System.out.println(phrase);
							}

							ixml.print("\n");
							mixml.print("\n");
							// Marks the pending annotation so the next line uses it without
							// reading another.
							newline = true;
						}
					}
					// Each processed non-blank line closes its .net block here, whichever branch
					// wrote its text.
					net.println("#e"+"\t"+"O");
					lineFeed = "\n";
					break;

				}


			}

			System.out.println("lineCount : "+lineCount);
			System.out.println("Converting job is completed !!!");

		} catch (Exception e) {
			// On any failure output stops where it is, and the current line and offsets are
			// printed to locate the input involved.
			e.printStackTrace();
			System.out.println(txtLine);
			System.out.println("oldStart:" + oldStart);
			System.out.println("oldEnd:"+ oldEnd);
			System.out.println("start:" + start);
			System.out.println("end:"+ end);
			System.out.println("lineStart:" + lineStart);
			System.out.println("lineEnd:"+ lineEnd);
		} finally {

			// Each stream is closed in its own try so one failing close does not skip the others.
			if (txt != null) {
				try { txt.close(); } catch (Exception e) {}
			}

			if (ann != null) {
				try { ann.close(); } catch (Exception e) {}
			}

			if (ixml != null) {
				try { ixml.close(); } catch (Exception e) {}
			}


			if (mixml != null) {
				try { mixml.close(); } catch (Exception e) {}
			}

			if (dic != null) {
				try { dic.close(); } catch (Exception e) {}
			}

			if (net != null) {
				try { net.close(); } catch (Exception e) {}
			}

		}
	}

	public static void main(String[] args) {
		Convert convert = new Convert();
		convert.run(args);
	}

}
