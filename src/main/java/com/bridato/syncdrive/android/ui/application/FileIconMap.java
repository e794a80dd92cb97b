/*
 * Maps lower-case file extensions to drawable resource ids for file icons. SyncDrive builds one in
 * initialize() and reads it through getFileIconResource, which lower-cases the extension first, so
 * every key here must be lower case to match. Several extensions share one drawable, for example
 * doc and dotx.
 */
package com.bridato.syncdrive.android.ui.application;

import com.bridato.syncdrive.android.ui.R;

import java.util.HashMap;

final class FileIconMap extends HashMap<String, Integer> {
	FileIconMap() {
		put("pdf", R.drawable.bD);
		put("rar", R.drawable.af);
		// A key mapped to null is still found by containsKey. The lookup then sees the null value
		// and returns the caller's default, the same result as for an extension that is not in the
		// map.
		put("rdf", null);
		put("rss", null);
		put("zip", R.drawable.bJ);
		put("doc", R.drawable.bH);
		put("dot", R.drawable.N);
		put("docx", R.drawable.bI);
		put("dotx", R.drawable.bH);
		put("xls", R.drawable.bx);
		put("xlsx", R.drawable.an);
		put("xlt", R.drawable.bx);
		put("xltx", R.drawable.bx);
		put("pps", R.drawable.ab);
		put("ppt", R.drawable.bF);
		put("pptx", R.drawable.ad);
		put("pot", R.drawable.ab);
		put("potx", R.drawable.ab);
		put("ppsx", R.drawable.ab);
		put("ps", R.drawable.ae);
		put("rtf", R.drawable.ag);
		put("xhtml", null);
		put("xmf", null);
		put("mxmf", null);
		put("mpga", null);
		put("mpega", null);
		put("mp2", null);
		put("mp3", R.drawable.bB);
		put("m4a", null);
		put("wav", null);
		put("bmp", R.drawable.bv);
		put("gif", R.drawable.by);
		put("jpeg", R.drawable.S);
		put("jpg", R.drawable.bA);
		put("jpe", null);
		put("png", R.drawable.bE);
		put("csv", R.drawable.bw);
		put("css", null);
		put("htm", R.drawable.Q);
		put("html", R.drawable.bz);
		put("323", null);
		put("uls", null);
		put("txt", R.drawable.bG);
		put("asc", null);
		put("text", R.drawable.bG);
		put("diff", null);
		put("po", null);
		put("rtx", null);
		put("phps", null);
		put("tsv", null);
		put("xml", R.drawable.ao);
		put("cls", null);
		put("vcs", null);
		put("vcf", null);
		put("3g2", R.drawable.H);
		put("dv", null);
		put("m4v", null);
		put("mpeg", R.drawable.bC);
		put("mpg", null);
		put("mpe", null);
		put("mp4", R.drawable.V);
		put("wm", null);
		put("wmv", null);
		put("wmx", null);
		put("wvx", null);
		put("avi", null);
		put("wpd", R.drawable.aj);
		put("wps", R.drawable.ak);
		put("wpt", R.drawable.al);
		put("odp", R.drawable.W);
		put("ods", R.drawable.X);
		put("odt", R.drawable.Y);
	}
}
