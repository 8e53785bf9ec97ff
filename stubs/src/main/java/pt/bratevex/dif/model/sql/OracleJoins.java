/*
 * Stand-in for the DIF framework (host program, not available): H2 has no Oracle "(+)" outer join,
 * so the SQL the module gives is rewritten to ANSI joins before it runs.
 */
package pt.bratevex.dif.model.sql;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Rewrites each "select ... from a x, b y where x.c = y.c(+) and ..." block (innermost first) to
 * "from a x cross join ... left join b y on x.c = y.c": the conditions that mark a table with (+)
 * become its join condition.
 */
public final class OracleJoins {

	private static final Pattern BLOCK = Pattern.compile("(?is)\\bfrom\\s+([^()]*?)\\s+where\\s+([^()]*?(?:\\([^()]*\\)[^()]*?)*?)(?=\\)|$|\\bgroup\\s+by\\b|\\border\\s+by\\b)");

	private OracleJoins() {
	}

	public static String toAnsi(String sql) {
		if (sql == null || !sql.contains("(+)"))
			return sql;
		Matcher matcher = BLOCK.matcher(sql);
		StringBuffer out = new StringBuffer();
		while (matcher.find())
			matcher.appendReplacement(out, Matcher.quoteReplacement(matcher.group(2).contains("(+)") ? rewrite(matcher.group(1), matcher.group(2)) : matcher.group()));
		matcher.appendTail(out);
		return out.toString();
	}

	private static String rewrite(String from, String where) {
		Map<String, String> tables = new LinkedHashMap<String, String>();
		for (String item : from.split(",")) {
			String[] words = item.trim().split("\\s+");
			tables.put(words[words.length - 1].toLowerCase(), item.trim());
		}
		Map<String, List<String>> joins = new LinkedHashMap<String, List<String>>();
		List<String> conditions = new ArrayList<String>();
		for (String condition : where.split("(?i)\\s+and\\s+")) {
			Matcher outer = Pattern.compile("(\\w+)\\.\\w+\\s*\\(\\+\\)").matcher(condition);
			if (outer.find() && tables.containsKey(outer.group(1).toLowerCase()))
				joins.computeIfAbsent(outer.group(1).toLowerCase(), k -> new ArrayList<String>()).add(condition.replace("(+)", "").trim());
			else
				conditions.add(condition.trim());
		}
		StringBuilder sql = new StringBuilder("from ");
		boolean first = true;
		for (Map.Entry<String, String> table : tables.entrySet())
			if (!joins.containsKey(table.getKey())) {
				sql.append(first ? "" : " cross join ").append(table.getValue());
				first = false;
			}
		for (Map.Entry<String, List<String>> join : joins.entrySet())
			sql.append(" left join ").append(tables.get(join.getKey())).append(" on ").append(String.join(" and ", join.getValue()));
		return sql.append(conditions.isEmpty() ? "" : " where " + String.join(" and ", conditions)).append(' ').toString();
	}
}
