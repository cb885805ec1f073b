/*
 * Turns a record-server reply into display values. Each read re-parses the whole string, finds
 * every element with the table's tag at any depth, and takes the first direct child named like the
 * column. xmlParse throws on failure, while getText and getDate fall back to an empty list.
 */
package com.alteto.myhodo.utils;

import android.app.ActionBar;
import android.content.Context;
import android.preference.PreferenceManager;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Session values, the action bar's icon, and reading the record server's replies. A reply is one
 * XML document whose tables are elements and whose columns are their child elements.
 */
public class Utils {

	/**
	 * The value that sign-in left under key in the default shared preferences; null when unset.
	 */
	public static String getSharedPeference(Context context, String key) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
	}

	/**
	 * Uses the app's own icon from ApplicationInfo; the icon stays hidden unless the home display
	 * option is enabled too.
	 */
	public static void setIcon(ActionBar actionBar, Context context) {
		actionBar.setIcon(context.getApplicationInfo().icon);
		actionBar.setDisplayShowHomeEnabled(true);
	}

	/**
	 * The column's text in the first element named table; "" when that element lacks the column.
	 * A reply that can't be parsed, or that has no such element, throws, so that the caller's catch
	 * keeps what the screen showed before.
	 */
	public static String xmlParse(String xml, String table, String column) throws Exception {
		Node first = tables(xml, table).item(0);
		if (first == null) throw new Exception("the reply has no " + table);
		return column(first, column);
	}

	/**
	 * One entry per element named table, in order: its column's text, or "" where that element
	 * lacks it, so lists read at the same index stay aligned. Empty when parsing fails.
	 */
	public static ArrayList<String> getText(String xml, String table, String column) {
		ArrayList<String> values = new ArrayList<String>();
		try {
			NodeList nodes = tables(xml, table);
			for (int i = 0; i < nodes.getLength(); i++) {
				values.add(column(nodes.item(i), column));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return values;
	}

	/**
	 * As getText, but a value that starts with an ISO date (yyyy-MM-dd) comes back as dd-MM-yyyy;
	 * any other value comes back unchanged.
	 */
	public static ArrayList<String> getDate(String xml, String table, String column) {
		ArrayList<String> values = getText(xml, table, column);
		for (int i = 0; i < values.size(); i++) {
			String value = values.get(i);
			// matches() must cover the whole string, so (?s) lets the trailing .* span line
			// breaks; values shorter than ten characters never match.
			if (value.matches("(?s)\\d{4}-\\d{2}-\\d{2}.*")) {
				// Characters 8–9 are the day, 5–6 the month and 0–3 the year, so
				// yyyy-MM-ddThh:mm:ss becomes dd-MM-yyyy and the time part is dropped.
				values.set(i, value.substring(8, 10) + "-" + value.substring(5, 7) + "-" + value.substring(0, 4));
			}
		}
		return values;
	}

	/**
	 * getElementsByTagName searches every depth in document order, and the parse runs anew on
	 * every call.
	 */
	private static NodeList tables(String xml, String table) throws Exception {
		InputSource is = new InputSource();
		is.setCharacterStream(new StringReader(xml));
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is).getElementsByTagName(table);
	}

	private static String column(Node table, String column) {
		// Only direct children are scanned and the first match wins; getTextContent joins all
		// nested text of that child.
		for (Node node = table.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeName().equals(column)) return node.getTextContent();
		}
		return "";
	}
}
