/*
 * Splits each line of a tagged text file into morphemes and writes the result to a new file. run
 * resolves the input and output paths and then feeds each input line to convert. convert first
 * passes the whole line, tags included, through wakati, and then removes whitespace inside every
 * <...> span before printing it, so spaces the analyzer places inside a tag are taken out again.
 * Progress counts go to standard output.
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

/**
 * 1차 태깅된 inline XML(ixml) 파일을 읽어 각 행을 형태소 단위로 띄어 쓰고,
 * 태그 내부의 공백은 제거하여 mixml 파일로 출력한다.
 */
public class InlineXmlToMecabInlineXml {

	private BufferedReader txt = null;

	private BufferedReader ann = null;

	private PrintStream xml1 = null;

	private PrintStream xml2 = null;

	private PrintStream net = null;

	private PrintStream dic = null;

	String txtLine = null;

	String annLine = null;

	long lineStart = 0;

	long lineEnd = 0;

	long length = 0;

	long start = 0;

	long end = 0;

	long oldStart = 0;

	long oldEnd = 0;

	String[] fields = null;

	String tagNo = null;

	String tagName = null;

	String phrase = null;

	String ophrase = null;

	String space = null;

	String lineFeed = "";

	/**
	 * Joins the surface form of each node from Analyzer.parseJava with single spaces, skipping
	 * empty surfaces, and trims the trailing space; surfaces 서울 and 에 give "서울 에".
	 */
	public String wakati(String inputStr) {
		StringBuffer result = new StringBuffer();
        for (LNode node : Analyzer.parseJava(inputStr)) {
            if (node.morpheme().surface().length() > 0) {
                result.append(node.morpheme().surface()).append(" ");
            }
        }

        return result.toString().trim();
    }
	
	// 형태소 단위로 띄어 쓴 결과를 '>'와 '<'로 감싼다.
	public String wakati2(String inputStr) {
		StringBuffer result = new StringBuffer();
		result.append(">");
		for (LNode node : Analyzer.parseJava(inputStr)) {
			if (node.morpheme().surface().length() > 0) {
				result.append(node.morpheme().surface()).append(" ");
			}
		}
		// Only the trailing space is removed, because the leading '>' is not whitespace, so
		// surfaces a and b give ">a b<".
		return result.toString().trim() + "<";
	}
	
	/** 입력 한 줄을 형태소 단위로 띄어 쓰고 태그 내부 공백을 제거하여 출력한다. */
	public void convert(PrintStream ps, String line) {
		// The pattern below matches each span from '<' to the next '>' with no other bracket
		// inside, so "< LC > 서울" becomes "<LC> 서울" while text between spans keeps its spaces.
		line = wakati(line);

		// 태그 내부의 공백만 제거한다.
		Pattern p = Pattern.compile("<[^<>]*>");
		Matcher m = p.matcher(line);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String phrase = m.group();
			phrase = phrase.replaceAll("\\s", "");
			// quoteReplacement makes '$' and '\' in the span copy literally instead of being read
			// as group references.
			m.appendReplacement(sb, Matcher.quoteReplacement(phrase));
		}
		// appendTail copies the text after the last matched span; without it, that tail would be
		// lost.
		m.appendTail(sb);
		ps.println(sb);
		
	}

	/**
	 * 실행 인자 : [입력].ixml ([출력].mixml) <BR>
	 * 출력 파일을 생략하면 입력 파일의 확장자를 .mixml로 바꾸어 사용한다.
	 */
	public void run(String[] args) {
		if (args.length == 1) {
			String ixmlFilePath = args[0];
			String mixmlFilePath = null;
			// Only the last dot counts, so "train.ixml" gives "train.mixml", and "train" with no
			// dot gives "train.mixml".
			int pos = args[0].lastIndexOf('.');
			
			if (pos < 0) {
				mixmlFilePath = ixmlFilePath + ".mixml";
			} else {
				mixmlFilePath = ixmlFilePath.substring(0, pos) + ".mixml";
			}
			
			// Rebuilding args as two elements lets the code below read both paths the same way for
			// one or two arguments.
			args = new String[2];
			args[0] = ixmlFilePath;
			args[1] = mixmlFilePath;
		} else if (args.length == 2) {
			// 입력/출력 파일 경로를 그대로 사용한다.
		} else {
			System.out.println("java -cp $CLASSPATH zoe.sydaza.ner.training.InlineXmlToMecabInlineXml  [Training].ixml ([Training].mixml)");
			System.out.println("============================================================================================");
			System.out.println("[Training].ixml    - 입력파일 - 1차 태깅 XML Format Ouput FileName");
			System.out.println("([Training].mixml) - 출력파일 - 2차 태깅(MeCab적용) XML Format Ouput FileName");
			System.out.println("아규먼트가 1개인 경우 자동으로 .mixml 확장자를 붙여서 출력파일을 지정한다.");
			
			System.exit(-1);
		}

		String ixmlFilePath = args[0];
		String mixmlFilePath = args[1];

		BufferedReader br = null;
		PrintStream ps = null;

		try {
			// 1차 태깅된 XML Format ixml 파일
			File ixmlDataFile = new File(ixmlFilePath);

			// 2차 태깅된 XML Format mixml 파일(MeCab적용)
			File mixmlDataFile = new File(mixmlFilePath);

			br = new BufferedReader(new FileReader(ixmlDataFile));
			ps = new PrintStream(new FileOutputStream(mixmlDataFile));

			String line = null;
			long count = 0;
			// FileReader decodes with the platform default charset, and each line is converted and
			// printed as soon as it is read.
			while ((line = br.readLine()) != null) {
				convert(ps, line);
				if(((++count) % 100) == 0) System.out.println("lineCount : " + count);
			}
			System.out.println("lineCount : " + count);
			System.out.println("InlineXml To MecabInlineXml Conversion is completed!!!");
		} catch (Exception e1) {
			// A failure is printed and ends the loop, and the finally block still closes both
			// streams, so the lines written so far stay in the output file.
			e1.printStackTrace();
		} finally {
			if (br != null)
				try {
					br.close();
				} catch (Exception ignore) {
				}
			if (ps != null)
				try {
					ps.close();
				} catch (Exception ignore) {
				}
		}
	}

	/**
	 * 변환기 실행 진입점
	 */
	public static void main(String[] args) {
		InlineXmlToMecabInlineXml convert = new InlineXmlToMecabInlineXml();
		convert.run(args);
	}
}
