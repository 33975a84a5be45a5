/*
 * Builds the same four outputs from a text file and its annotation file, but places tags by
 * searching each annotation's phrase text within its line rather than cutting the line at offsets.
 * For each text line, annotations are read while their start falls inside it, and each phrase is
 * swapped for a numbered placeholder. After the last one the placeholders become markup, holding
 * the unchanged phrase in .ixml and its morpheme-split form in .mixml; text outside tags is
 * written unchanged in both. Every annotation read also adds one .net block of its tokens, all
 * labelled with the tag name, and one .dic entry, whether or not it is placed in a line.
 */
package com.sydaza.ner;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bitbucket.eunjeon.seunjeon.Analyzer;
import org.bitbucket.eunjeon.seunjeon.LNode;

public class ConvertOld {

	private BufferedReader txt = null;
	private BufferedReader ann = null;

	private PrintStream ixml = null;

	private PrintStream mixml = null;

	private PrintStream net = null;
	private PrintStream dic = null;


	/**
	 * Phrases are escaped with this before replaceFirst, which reads its first argument as a
	 * pattern.
	 */
	private Pattern SPECIAL_REGEX_CHARS = Pattern.compile("[{}()\\[\\].+*?^$\\\\|]");

	private String txtLine = null;
	private String annLine = null;

	/**
	 * Offsets count characters only, with nothing added for line breaks: a first line of 5
	 * characters spans 0 to 5 and the second starts at 5.
	 */
	private long lineStart = 0;
	private long lineEnd = 0;

	private long length = 0;
	private long start = 0;
	private long end = 0;

	private long oldStart = 0;
	private long oldEnd = 0;

	/**
	 * Pairs a tag name with a phrase; two lists of these, indexed by placeholder number, hold the
	 * raw and the morpheme-split phrase.
	 */
	private class TagPhrase {
		String tagName = null;
		String phrase = null;

		TagPhrase(String t, String p) {
			tagName = t;
			phrase = p;
		}
	};

	/**
	 * Joins the non-empty surface forms from the seunjeon analyzer with single spaces, trimmed.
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
	 * wakati's output wrapped as >...<, the form ixmlTomixml swaps in for each text run between
	 * markup.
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

	public void ixmlTomixml(PrintStream ps, String line) {

		Pattern p = Pattern.compile(">[^<>]*<");
		Matcher m = p.matcher(line);

		StringBuffer sb = new StringBuffer();
		while(m.find()) {
		      String phrase = m.group();

		      phrase = phrase.substring(1, phrase.length()-1);
		      phrase = wakati2(phrase);

		      // quoteReplacement keeps $ and \ in the output literal; appendTail adds what follows
		      // the last run.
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
		// Offsets are absolute, so lineStart 10, s 12 and e 15 give txtLine.substring(2, 5).
		int beginIndex = (int)(s - lineStart);
		int endIndex = (int)(e - lineStart);
		return txtLine.substring(beginIndex, endIndex);
	}

	/**
	 * 정규식에서 사용하는 특수문자를 escape처리한다.
	 */
	public String escapeSpecialRegexChars(String str) {
	    // Each metacharacter gains one backslash: a.b becomes a\.b.
	    return SPECIAL_REGEX_CHARS.matcher(str).replaceAll("\\\\$0");
	}

	/**
	 * 문자 c가 n+1번째로 나타나는 위치를 반환한다.
	 */
	public static int ordinalIndexOf(String str, char c, int n) {
	    // For a\tb\tc with a tab and n = 1 this returns 3; fewer than n+1 occurrences give -1.
	    int pos = str.indexOf(c, 0);
	    while (n-- > 0 && pos != -1)
	        pos = str.indexOf(c, pos+1);
	    return pos;
	}

	public void run(String[] args) {
		String txtFilePath = null;
		String annFilePath = null;
		if (args.length == 2 && args[0].endsWith(".txt") && args[1].endsWith(".ann")) {
			txtFilePath = args[0];
			annFilePath = args[1];
		} else {
			System.out.println("java -cp $CLASSPATH zoe.sydaza.ner.training.Convert  [Training].txt [Training].ann");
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

			// A trailing ann is replaced, so train.ann yields train.ixml, train.mixml, train.net
			// and train.dic.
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

		    String ixmlLine = "";
			String mixmlLine = "";

			// count numbers the placeholders on the current line; tagArr and wtagArr are indexed
			// by that same number.
			int count = 0;
			ArrayList<TagPhrase> tagArr = new ArrayList<TagPhrase>();
			ArrayList<TagPhrase> wtagArr = new ArrayList<TagPhrase>();
			String match = "";
			String[] fields = null;
			String tagNo = null;
			String tagName = null;
			String phrase = null;
			String ophrase = null;

			String space = null;
			String lineFeed = "";

			String wphrase = null;
			String[] words = null;

			long lineCount = 0;
			int idx = 0;

			while ((txtLine = txt.readLine()) != null) {
				ixmlLine = txtLine;
				mixmlLine = txtLine;

				lineStart = lineEnd;
				lineEnd += txtLine.length();

				lineCount++;

				if (lineCount % 100 == 0) {
					System.out.println("lineCount : "+lineCount);
				}

				// Placeholder numbers restart at 0 on every line, which is why both lists are
				// cleared once the line is written.
				count = 0;

				while (true) {
					// start stays 0 until the first tag is read, and -1 marks the annotations as
					// exhausted. A tag read earlier that starts past this line waits for its own
					// line.
					if (start >= 0 && start < lineEnd) {
						// 이전에 읽은 태그 문구를 현재 라인에서 자리표시자로 치환한다.
						if (start > 0 && count == 0) {
							// phrase, wphrase and tagName still hold the pending annotation;
							// replaceFirst takes the first remaining occurrence of the text, so
							// the offsets choose only the line, not the place within it.
							ixmlLine = ixmlLine.replaceFirst(escapeSpecialRegexChars(phrase), "@@#"+count+"#@@");
							mixmlLine = mixmlLine.replaceFirst(escapeSpecialRegexChars(phrase), "@@#"+count+"#@@");

							tagArr.add(new TagPhrase(tagName, phrase));
							wtagArr.add(new TagPhrase(tagName, wphrase));

							count++;
						}
						// Read on every pass, so after the pending tag is placed the loop moves on
						// to the next annotation.
						annLine = ann.readLine();

						// From here on start stays -1, so no further reads happen on this or later
						// lines and the loop falls through to write the line.
						if (annLine == null) {
							end = -1;
							start = -1;
						}
						else {
							fields = annLine.split("\\s");
							tagNo = fields[0];
							tagName = fields[1];
							oldStart = start;
							oldEnd = end;
							start = Long.parseLong(fields[2]);
							end = Long.parseLong(fields[3]);

							// Each annotation becomes its own #s...#e block, with a blank line
							// before every block after the first.
							net.print(lineFeed);
							net.println("#s"+"\t"+"O");
							phrase = "";
							space = "";

							// 두번째 탭 이후가 태그 문구이다.
							idx = ordinalIndexOf(annLine, '\t', 1);
							// With fewer than two tabs idx is -1 and the whole annotation line
							// becomes the phrase.
							phrase = annLine.substring(idx + 1);
							wphrase = wakati(phrase);

							// Each morpheme token gets its own .net line, labelled with the bare
							// tag name.
							words = wphrase.split("\\s");
							for(int i=0;i<words.length;i++) {
								net.println(words[i]+"\t"+tagName);
							}

							net.println("#e"+"\t"+"O");
							lineFeed = "\n";

							dic.println(tagName+"\t"+wphrase);

							// A tag starting at or past this line's end stays pending and is
							// replaced into the line it starts on.
							if (start < lineEnd) {
								// The placeholder takes the phrase's place, so a repeated phrase's
								// next search reaches its next occurrence.
								ixmlLine = ixmlLine.replaceFirst(escapeSpecialRegexChars(phrase), "@@#"+count+"#@@");
								mixmlLine = mixmlLine.replaceFirst(escapeSpecialRegexChars(phrase), "@@#"+count+"#@@");

								tagArr.add(new TagPhrase(tagName, phrase));
								wtagArr.add(new TagPhrase(tagName, wphrase));

								count++;
								// Loops back to read another annotation for this line.
								continue;
							}
						}
					}

					// 자리표시자를 태그로 감싼 문구로 되돌린다.
					for (int i=0;i<count;i++) {
						match = "@@#"+i+"#@@";

						// The placeholder holds only @, # and digits, so it works as a pattern as
						// is; @@#1#@@ cannot match inside @@#10#@@ because there the digit 1 is
						// followed by 0, not #.
						ixmlLine = ixmlLine.replaceFirst(match, Matcher.quoteReplacement("<"+tagArr.get(i).tagName+">" + tagArr.get(i).phrase + "</" + tagArr.get(i).tagName+">")) ;
						// .mixml gets the split phrase from wtagArr under the same tag name.
						mixmlLine = mixmlLine.replaceFirst(match, Matcher.quoteReplacement("<"+tagArr.get(i).tagName+">" + wtagArr.get(i).phrase + "</" + tagArr.get(i).tagName+">")) ;
					}

					// One .ixml and one .mixml line is written for each text line, blank lines
					// included.
					ixml.println(ixmlLine);
					mixml.println(mixmlLine);
					tagArr.clear();
					wtagArr.clear();
					break;
				}

			}

			System.out.println("lineCount : "+lineCount);
			System.out.println("Converting job is completed !!!");

		} catch (Exception e) {
			// On any failure the current line and offsets are printed to locate the input
			// involved.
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
		ConvertOld convert = new ConvertOld();
		convert.run(args);
	}

}
