/*
 * Turns a raw text file and a file of T-lines (category, offsets, text) into one labelled line per
 * character run, with label, start, end and text separated by tabs, written to both standard
 * output and the result file. sumLine fills the shared TEMPDATA string, and getStartData maps
 * annotation start offsets to category, end and text. checkData then scans TEMPDATA, grouping
 * Hangul/Hanja, Latin letters and digits into runs and taking each ASCII symbol alone. A run whose
 * start is a map key gets B- plus that category, and in most branches records the annotation end
 * for its class; later runs ending inside a recorded end also get B-, the rest O.
 */
package com.sydaza.ner;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

public class XmlToConll {

	/**
	 * Character indexes into this string are the offsets compared with annotation offsets; being
	 * static, it keeps growing if sumLine runs twice in one JVM.
	 */
	static String TEMPDATA = "";

	/**
	 * @param args - 원문 파일 / ann 파일 / 결과 파일
	 * @throws IOException
	 */
	public static void main(String args[]) throws IOException {
		// All three arguments are read, so fewer than three throws before any file is opened; an
		// empty third argument selects data/sample.nll.
		String sampleFile = args[0];
		String annFile = args[1];
		String resFile = "";
		if(args[2].isEmpty()) {
			resFile = "data/sample.nll";
		} else {
			resFile = args[2];
		}
		sumLine(sampleFile);  // 모든 행을 한 줄로 합친다
		Map<String, String> smap = getStartData(annFile);
		checkData(smap, resFile);  // 데이터 매칭 및 생성
	}

	/**
	 * Each line is trimmed and followed by one space, so "ab " and "cd" give "ab cd ". TEMPDATA
	 * offsets therefore match the original file only when lines have no edge whitespace and each
	 * line break is one character.
	 */
	private static void sumLine(String sampleFile) {
		try {
			FileReader fr = new FileReader(new File(sampleFile));
			BufferedReader br = new BufferedReader(fr);
			String str = null;
			while ((str = br.readLine()) != null) {
				str = str.trim();
				TEMPDATA += str + " ";
			} br.close();
		} catch (Exception e) { e.printStackTrace(); }
	}

	private static void checkData(Map<String, String> smap, String outfile) throws IOException {
		// Each class keeps its own open run (Start, Sum). The s, n and k variables hold an
		// annotation matched earlier by a Hangul or Latin run, a digit run or a symbol, and later
		// runs are labelled against them until another match replaces them.
		int numStart=0,strStart=0,engStart=0,kihoStart=0;
		String strSum="",engSum="",numSum="",kihoSum="", tempSum="";
		String sCategory="",nCategory="",kCategory="",nValue="",sValue="";
		int sOldEnd=0, nOldEnd=0, kOldEnd=0;
		int start=0, end=0;
		PrintWriter pw = new PrintWriter(new FileWriter(outfile));

		try {
			for(int i=0;i<TEMPDATA.length();i++) {
				char ch = TEMPDATA.charAt(i);

				// 한글(완성형, 자모, 호환 자모) 및 한자
				if((ch >= 44032 && ch <= 55215) || (ch >= 0x1100 && ch <= 0x11FF) || (ch >= 0x3130 && ch <= 0x318F) || (ch >= 0x4E00 && ch <= 0x9FFF)) {
					strSum += ch;
					// 0 also means no run is open, so a run that begins at offset 0 gets its start
					// reset by its next character, and is worked out again from its length when it
					// closes.
					if( strStart == 0 ) {
						strStart = i;
					}
					char next = TEMPDATA.charAt(i + 1);
					// The run closes only when the next character is printable ASCII (32 to 126);
					// any other character, including one of no class such as a tab, leaves it open
					// to grow with the next Hangul character.
					if(((next >= 48) && (next <= 57)) || ((next >= 32) && (next <= 47)) || ((next >= 58) && (next <= 64)) || ((next >= 91) && (next <= 96)) || ((next >= 123) && (next <= 126))
							|| (next >= 65 && next <= 90) || (next >= 97) && (next <= 122)) {
						if( strStart == 1) {
							strStart = i - strSum.length() + 1;
						}
						start = strStart;
						end = strStart + strSum.length();
						String key = String.valueOf(start);
						// Annotations are found only by exact start offset; a run starting inside
						// one falls to the range checks below.
						if(smap.containsKey(key)) {
							String category = smap.get(key).split("\t")[0];
							String annEnd = smap.get(key).split("\t")[1];
							String value = smap.get(key).split("\t")[2];
							sValue = value;
							// A run longer than its annotation is split by the annotation text's
							// length: run "서울시에" at 10, end 13, text "서울시" gives B- 10 13 "서울시"
							// and O 13 14 "에"; this path sets sValue but not sCategory or sOldEnd.
							if(end > Integer.parseInt(annEnd) ) {
								tempSum = strSum.substring(0, value.length());
								end = strStart + tempSum.length();

								System.out.println("B-"+category +"\t"+ start +"\t"+ end +"\t"+ tempSum);
								pw.print("B-"+category +"\t"+ start +"\t"+ end +"\t"+ tempSum); pw.print("\n");

								tempSum = strSum.substring(value.length());
								start = end;
								end = start + tempSum.length();
								System.out.println("O"     +"\t"+ start +"\t"+ end +"\t"+ tempSum);
								pw.print("O"     +"\t"+ start +"\t"+ end +"\t"+ tempSum); pw.print("\n");
							}else {
								System.out.println("B-"+category +"\t"+ start +"\t"+ end +"\t"+ strSum);
								pw.print("B-"+category +"\t"+ start +"\t"+ end +"\t"+ strSum); pw.print("\n");
								// Recording category and end lets later runs in the same
								// annotation, such as the word after a space, take this label.
								sCategory = category;
								sOldEnd = Integer.parseInt(annEnd);
							}
						}else if(end <= sOldEnd) {
							System.out.println("B-"+sCategory +"\t"+ start +"\t"+ end +"\t"+ strSum);
							pw.print("B-"+sCategory +"\t"+ start +"\t"+ end +"\t"+ strSum); pw.print("\n");

						}else if(end > nOldEnd && end > (nOldEnd+strSum.length())) {
							if(end <= (sOldEnd+strSum.length())) {
								String sTemp = "";
								String sTemp1 = "";
								int tempLen = strSum.length();
								// Characters are grouped by whether they occur anywhere in sValue,
								// not by position; with sValue "서울시" and run "시에" at 12, this
								// gives B- 12 13 "시" and O 13 14 "에", the O line being written
								// even when empty.
								for(int j=0;j<tempLen;j++) {
									char tempstr = strSum.charAt(j);
									int point = sValue.indexOf(tempstr);
									if(point != -1) {
										sTemp = sTemp + tempstr;
									}else {
										sTemp1 = sTemp1 + tempstr;
									}
								}

								end = start + sTemp.length();
								if(start != end) {
									System.out.println("B-"+sCategory +"\t"+ start +"\t"+ end +"\t"+ sTemp);
									pw.print("B-"+sCategory +"\t"+ start +"\t"+ end +"\t"+ sTemp); pw.print("\n");
								}
								start += sTemp.length();
								end = start + sTemp1.length();
								System.out.println("O"     +"\t"+ start +"\t"+ end +"\t"+ sTemp1);
								pw.print("O"     +"\t"+ start +"\t"+ end +"\t"+ sTemp1); pw.print("\n");
							}else {
								System.out.println("O"     +"\t"+ start +"\t"+ end +"\t"+ strSum);
								pw.print("O"     +"\t"+ start +"\t"+ end +"\t"+ strSum); pw.print("\n");
							}
						}else if(nOldEnd == 0) {
							System.out.println("O"     +"\t"+ start +"\t"+ end +"\t"+ strSum);
							pw.print("O"     +"\t"+ start +"\t"+ end +"\t"+ strSum); pw.print("\n");
						}else if(end > nOldEnd) {
							String sTemp = "";
							String sTemp1 = "";
							int tempLen = strSum.length();
							for(int j=0;j<tempLen;j++) {
								char tempstr = strSum.charAt(j);
								int point = nValue.indexOf(tempstr);
								if(point != -1) {
									sTemp = sTemp + tempstr;
								}else {
									sTemp1 = sTemp1 + tempstr;
								}
							}
							end = start + sTemp.length();
							if(start != end) {
								System.out.println("B-"+nCategory +"\t"+ start +"\t"+ end +"\t"+ sTemp);
								pw.print("B-"+nCategory +"\t"+ start +"\t"+ end +"\t"+ sTemp); pw.print("\n");
							}
							start += sTemp.length();
							end = start + sTemp1.length();
							System.out.println("O"     +"\t"+ start +"\t"+ end +"\t"+ sTemp1);
							pw.print("O"     +"\t"+ start +"\t"+ end +"\t"+ sTemp1); pw.print("\n");
						}else {
							// The run ends at or before nOldEnd, inside the digit annotation, such
							// as "월" at 21 to 22 after the digit run "3" of "3월".
							System.out.println("B-"+nCategory +"\t"+ start +"\t"+ end +"\t"+ strSum);
							pw.print("B-"+nCategory +"\t"+ start +"\t"+ end +"\t"+ strSum); pw.print("\n");
						}
						strSum = "";strStart = 0;
					}
				}else if( ((ch >= 65) && (ch <= 90))  || ((ch >= 97) && (ch <= 122))) { //영문
					engSum += ch;
					if( engStart == 0 ) {
						engStart = i;
					}
					char next = TEMPDATA.charAt(i + 1);
					// Latin runs close before a non-letter printable ASCII character or before
					// Hangul/Hanja; unlike the Hangul branch, a run longer than its annotation is
					// not split.
					if(((next >= 48) && (next <= 57)) || ((next >= 32) && (next <= 47))|| ((next >= 58) && (next <= 64))
							|| ((next >= 91) && (next <= 96)) || ((next >= 123) && (next <= 126))
							|| (((next >= 44032) && (next <= 55215)) || ((next >= 0x1100) && (next <= 0x11FF)) || ((next >= 0x3130) && (next <= 0x318F)) || ((next >= 0x4E00) && (next <= 0x9FFF)))) {
						if( engStart == 1) {
							engStart = i - engSum.length() + 1;
						}
						start = engStart;
						end = engStart + engSum.length();
						String key = String.valueOf(start);
						if(smap.containsKey(key)) {
							String category = smap.get(key).split("\t")[0];
							String annEnd = smap.get(key).split("\t")[1];
							System.out.println("B-"+category +"\t"+ start +"\t"+ end +"\t"+ engSum);
							pw.print("B-"+category +"\t"+ start +"\t"+ end +"\t"+ engSum); pw.print("\n");
							sCategory = category;
							sOldEnd = Integer.parseInt(annEnd);
						}else if(end <= sOldEnd) {
							System.out.println("B-"+sCategory +"\t"+ start +"\t"+ end +"\t"+ engSum);
							pw.print("B-"+sCategory +"\t"+ start +"\t"+ end +"\t"+ engSum); pw.print("\n");
						}else if(end <= kOldEnd) {
							System.out.println("B-"+kCategory +"\t"+ start +"\t"+ end +"\t"+ engSum);
							pw.print("B-"+kCategory +"\t"+ start +"\t"+ end +"\t"+ engSum); pw.print("\n");
						}else if(end > nOldEnd && end > (nOldEnd+engSum.length())) {
							// A run starting after nOldEnd and outside the s and k annotations is
							// O, whether or not it crosses an annotation end.
							System.out.println("O"     +"\t"+ start +"\t"+ end +"\t"+ engSum);
							pw.print("O"     +"\t"+ start +"\t"+ end +"\t"+ engSum); pw.print("\n");
						}else if(nOldEnd == 0) {
							System.out.println("O"     +"\t"+ start +"\t"+ end +"\t"+ engSum);
							pw.print("O"     +"\t"+ start +"\t"+ end +"\t"+ engSum); pw.print("\n");
						}else {
							System.out.println("B-"+nCategory +"\t"+ start +"\t"+ end +"\t"+ engSum);
							pw.print("B-"+nCategory +"\t"+ start +"\t"+ end +"\t"+ engSum); pw.print("\n");
						}
						engSum = "";engStart = 0;
					}
				}else if(ch >= 48 && ch <= 57) { //숫자
					numSum += ch;
					if( numStart == 0 ) {
						numStart = i;
					}
					char next = TEMPDATA.charAt(i + 1);
					// Digit runs close before Hangul/Hanja, ASCII symbols or Latin letters; a
					// match also stores nValue, which the Hangul branch uses to split a following
					// run.
					if((((next >= 44032) && (next <= 55215)) || ((next >= 0x1100) && (next <= 0x11FF)) || ((next >= 0x3130) && (next <= 0x318F)) || ((next >= 0x4E00) && (next <= 0x9FFF)))
							|| (((next >= 32) && (next <= 47))|| ((next >= 58) && (next <= 64)) || ((next >= 91) && (next <= 96))
									|| ((next >= 123) && (next <= 126))) ||
									((next >= 65) && (next <= 90))|| ((next >= 97) && (next <= 122))) {
						if( numStart == 1) {
							numStart = i - numSum.length() + 1;
						}
						start = numStart;
						end = numStart + numSum.length();
						String key = String.valueOf(start);
						if(smap.containsKey(key)) {
							String category = smap.get(key).split("\t")[0];
							String annEnd = smap.get(key).split("\t")[1];
							String value = smap.get(key).split("\t")[2];
							System.out.println("B-"+category +"\t"+ start +"\t"+ end +"\t"+ numSum);			
							pw.print("B-"+category +"\t"+ start +"\t"+ end +"\t"+ numSum); pw.print("\n");
							nCategory = category;
							nOldEnd = Integer.parseInt(annEnd);
							nValue = value;
						}else if(end <= nOldEnd) {
							System.out.println("B-"+nCategory +"\t"+ start +"\t"+ end +"\t"+ numSum);
							pw.print("B-"+nCategory +"\t"+ start +"\t"+ end +"\t"+ numSum); pw.print("\n");

						}else if(end <= kOldEnd) {
							System.out.println("B-"+kCategory +"\t"+ start +"\t"+ end +"\t"+ numSum);
							pw.print("B-"+kCategory +"\t"+ start +"\t"+ end +"\t"+ numSum); pw.print("\n");

						}else if(end <= sOldEnd) {
							System.out.println("B-"+sCategory +"\t"+ start +"\t"+ end +"\t"+ numSum);
							pw.print("B-"+sCategory +"\t"+ start +"\t"+ end +"\t"+ numSum); pw.print("\n");
						}else {
							System.out.println("O"     +"\t"+ start +"\t"+ end +"\t"+ numSum);
							pw.print("O"     +"\t"+ start +"\t"+ end +"\t"+ numSum); pw.print("\n");
						}
						numSum = "";numStart = 0;
					}
				}else if(ch >= 32 && ch <= 47 || ch >= 58 && ch <= 64 || ch >= 91 && ch <= 96 || ch >= 123 && ch <= 126) { //기호
					// Each symbol is handled as a one-character run that closes at once.
					kihoSum += ch;
					if( kihoStart == 0 ) {
						kihoStart = i;
					}
					// next has no other use here, but at the last index this read throws
					// StringIndexOutOfBoundsException, which ends the scan through the catch
					// below.
					char next = TEMPDATA.charAt(i + 1);
					// Symbols are printed one character at a time, so kihoStart equals i, and the
					// fix-up below, worked out from the length as for the runs above, keeps it so.
					if( kihoStart == 1) {
						kihoStart = i - kihoSum.length() + 1;
					}
					start = kihoStart;
					end = kihoStart + kihoSum.length();
					String key = String.valueOf(start);
					if(smap.containsKey(key)) {
						String category = smap.get(key).split("\t")[0];
						String annEnd = smap.get(key).split("\t")[1];
						System.out.println("B-"+category +"\t"+ start +"\t"+ end +"\t"+ kihoSum);
						pw.print("B-"+category +"\t"+ start +"\t"+ end +"\t"+ kihoSum); pw.print("\n");
						kCategory = category;
						kOldEnd = Integer.parseInt(annEnd);
					}else if(end <= sOldEnd) {
						// Unannotated spaces produce no line but still advance the offset; a space
						// whose offset is an annotation start is written by the branch above.
						if(!" ".equals(kihoSum)) {
							System.out.println("B-"+sCategory +"\t"+ start +"\t"+ end +"\t"+ kihoSum);
							pw.print("B-"+sCategory +"\t"+ start +"\t"+ end +"\t"+ kihoSum); pw.print("\n");
						}
					}else if(end <= nOldEnd) {
						if(!" ".equals(kihoSum)) {
							System.out.println("B-"+nCategory +"\t"+ start +"\t"+ end +"\t"+ kihoSum);
							pw.print("B-"+nCategory +"\t"+ start +"\t"+ end +"\t"+ kihoSum); pw.print("\n");
						}
					}else {
						if(!" ".equals(kihoSum)) {
							System.out.println("O"     +"\t"+ start +"\t"+ end +"\t"+ kihoSum);
							pw.print("O"     +"\t"+ start +"\t"+ end +"\t"+ kihoSum); pw.print("\n");
						}
					}
					kihoSum = "";kihoStart = 0;
				}
			}
		}catch(StringIndexOutOfBoundsException e) {
			// 마지막 문자 다음을 읽으려 할 때 남은 기호를 출력하고 끝낸다.
			System.out.println("O"     +"\t"+ end +"\t"+ (end+kihoSum.length()) +"\t"+ kihoSum);
			// TEMPDATA ends with the space sumLine appends, so kihoSum holds that space and end
			// still holds the previous run's end, giving O from end to end+1.
			pw.print("O"     +"\t"+ end +"\t"+ (end+kihoSum.length()) +"\t"+ kihoSum); pw.print("\n");
		}catch(Exception e) {
			// Other failures, such as a non-numeric end offset from the map, are printed and stop
			// the scan; pw is still closed below, so lines already written are kept.
			e.printStackTrace();
		}

		pw.close();
	}

	private static Map<String, String> getStartData(String annFile) {
		Map<String, String> map = new HashMap<String, String>();
		try {
			FileReader fr = new FileReader(new File(annFile));
			BufferedReader br = new BufferedReader(fr); String str = null;
			while ((str = br.readLine()) != null) {
				str = str.trim();
				if(!"".equals(str)) {
					// For "T1\tPER 10 13\t서울시" the key is "10" and the value "PER\t13\t서울시"; only
					// the first three space-separated parts of the second field are used.
					String startStr = str.split("\t")[0];
					if(startStr.startsWith("T")) {
						String typeAndOffsets = str.split("\t")[1];
						String category = typeAndOffsets.split(" ")[0]; //종류
						String start =    typeAndOffsets.split(" ")[1]; //시작
						String end =      typeAndOffsets.split(" ")[2]; //종료

						String value =     str.split("\t")[2]; //Chunk내용

						// Entries are keyed by start offset, so a later line with the same start
						// replaces the earlier one. A parse error is printed and ends reading, and
						// the entries collected so far are returned.
						map.put(start, category+"\t"+end+"\t"+value);
					}
				}
			}br.close();
		}catch(Exception e) { e.printStackTrace(); }
		// If the file cannot be read the map is empty, and every run checkData writes is then
		// labelled O.
		return map;
	}
}
