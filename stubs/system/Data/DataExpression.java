package system.Data;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

import system.DBNull;
import system.DateTime;

/**
 * Part of the stand-in for the .NET class System.Data.DataTable: a small recursive-descent reader of the
 * filter, sort and aggregate expressions that DataTable.Select and Compute take.
 * <pre>
 * filter  := and ( OR and )*
 * and     := primary ( AND primary )*
 * primary := "(" filter ")" | column ( "=" | "&lt;&gt;" ) 'string' | column LIKE 'pattern'
 * sort    := column [ ASC | DESC ] ( "," column [ ASC | DESC ] )*
 * compute := max "(" column ")"
 * </pre>
 * Keywords and column names ignore case; a column name may be written in [brackets]; a string doubles an
 * embedded quote (''). Comparisons ignore case and trailing white space for strings and compare Integer and
 * DateTime cells by value (the literal is converted to the column's type); a null cell matches nothing. A
 * LIKE pattern may start and/or end with * or %, and [x] takes x literally. Anything else throws
 * EvaluateException.
 */
final class DataExpression
{
	/** A token: kind 'w' word, 'c' [column], 's' string, 'p' punctuation; text without quotes or brackets. */
	private record Token(char kind, String text)
	{
	}

	private final DataTable m_Table;
	private final String m_strExpression;
	private final List<Token> m_Tokens = new ArrayList<Token>();
	private int m_iPos;

	private DataExpression(DataTable table, String expression)
	{
		m_Table = table;
		m_strExpression = expression;
		int i = 0;
		int n = expression.length();
		while (i < n)
		{
			char c = expression.charAt(i);
			if (Character.isWhitespace(c))
				i++;
			else if (c == '\'')
			{
				StringBuilder sb = new StringBuilder();
				for (i++; i < n && (expression.charAt(i) != '\'' || expression.startsWith("''", i)); i++)
				{
					sb.append(expression.charAt(i));
					if (expression.charAt(i) == '\'')
						i++;
				}
				if (i++ >= n)
					throw Error("the string has no closing quote");
				m_Tokens.add(new Token('s', sb.toString()));
			}
			else if (c == '[')
			{
				int end = expression.indexOf(']', i);
				if (end < 0)
					throw Error("the column name has no closing ]");
				m_Tokens.add(new Token('c', expression.substring(i + 1, end)));
				i = end + 1;
			}
			else if (Character.isLetterOrDigit(c) || c == '_')
			{
				int start = i;
				while (i < n && (Character.isLetterOrDigit(expression.charAt(i)) || expression.charAt(i) == '_'))
					i++;
				m_Tokens.add(new Token('w', expression.substring(start, i)));
			}
			else if (expression.startsWith("<>", i))
			{
				m_Tokens.add(new Token('p', "<>"));
				i += 2;
			}
			else if ("()=,".indexOf(c) >= 0)
			{
				m_Tokens.add(new Token('p', String.valueOf(c)));
				i++;
			}
			else
				throw Error("unexpected character '" + c + "'");
		}
	}

	/** The test a filter expression makes of a row; every row passes an empty or null filter. */
	static Predicate<DataRow> Filter(DataTable table, String filter)
	{
		if (filter == null || filter.trim().isEmpty())
			return row -> true;
		DataExpression expression = new DataExpression(table, filter);
		Predicate<DataRow> test = expression.Or();
		expression.End();
		return test;
	}

	/** The row order a sort expression gives; null cells come first in ascending order. */
	static Comparator<DataRow> Sort(DataTable table, String sort)
	{
		DataExpression expression = new DataExpression(table, sort);
		Comparator<DataRow> order = null;
		do
		{
			DataColumn column = expression.Column();
			Comparator<DataRow> next = (x, y) -> CompareCells(x.Get(column), y.Get(column));
			if (expression.Accept("DESC"))
				next = next.reversed();
			else
				expression.Accept("ASC");
			order = order == null ? next : order.thenComparing(next);
		}
		while (expression.Accept(","));
		expression.End();
		return order;
	}

	/** Evaluates "max(column)" over the non-null cells of the rows; DBNull.Value when there are none. */
	static Object Max(DataTable table, String aggregate, DataRow[] rows)
	{
		DataExpression expression = new DataExpression(table, aggregate);
		if (!expression.Accept("max"))
			throw expression.Error("only max(column) is supported");
		expression.Expect("(");
		DataColumn column = expression.Column();
		expression.Expect(")");
		expression.End();
		Object max = null;
		for (DataRow row : rows)
		{
			Object value = row.Get(column);
			if (value != null && (max == null || Compare(value, max) > 0))
				max = value;
		}
		return max == null ? DBNull.Value : max;
	}

	/**
	 * Compares two non-null cell values: Integer and DateTime by value,
	 * anything else as text ignoring case and trailing white space.
	 */
	static int Compare(Object a, Object b)
	{
		if (a instanceof Integer && b instanceof Integer)
			return ((Integer) a).compareTo((Integer) b);
		if (a instanceof DateTime && b instanceof DateTime)
			return ((DateTime) a).CompareTo((DateTime) b);
		return String.CASE_INSENSITIVE_ORDER.compare(a.toString().stripTrailing(), b.toString().stripTrailing());
	}

	private static int CompareCells(Object a, Object b)
	{
		if (a == null || b == null)
			return a == b ? 0 : (a == null ? -1 : 1);
		return Compare(a, b);
	}

	private Predicate<DataRow> Or()
	{
		Predicate<DataRow> test = And();
		while (Accept("OR"))
			test = test.or(And());
		return test;
	}

	private Predicate<DataRow> And()
	{
		Predicate<DataRow> test = Primary();
		while (Accept("AND"))
			test = test.and(Primary());
		return test;
	}

	private Predicate<DataRow> Primary()
	{
		if (Accept("("))
		{
			Predicate<DataRow> test = Or();
			Expect(")");
			return test;
		}
		DataColumn column = Column();
		if (Accept("LIKE"))
		{
			Predicate<String> like = Like(Literal());
			return row -> row.Get(column) != null && like.test(row.Get(column).toString());
		}
		boolean bEqual = Accept("=");
		if (!bEqual && !Accept("<>"))
			throw Error("=, <> or LIKE expected after " + column);
		Object literal = Convert(column, Literal());
		return row -> row.Get(column) != null && (Compare(row.Get(column), literal) == 0) == bEqual;
	}

	/** The literal as a value of the column's type, so that Integer and DateTime columns compare by value. */
	private Object Convert(DataColumn column, String literal)
	{
		Class<?> type = column.m_DataType == null ? null : column.m_DataType.get_ClassObject();
		try
		{
			if (type == Integer.class)
				return Integer.valueOf(literal.trim());
			if (type == DateTime.class)
				return DateTime.Parse(literal);
			return literal;
		}
		catch (RuntimeException ex)
		{
			throw Error("'" + literal + "' cannot be compared with column " + column);
		}
	}

	/** The test of a LIKE pattern: a * or % only at the start and/or the end, [x] for a literal x. */
	private Predicate<String> Like(String pattern)
	{
		boolean bAnyStart = false;
		boolean bAnyEnd = false;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < pattern.length(); i++)
		{
			char c = pattern.charAt(i);
			if (c == '*' || c == '%')
			{
				if (i > 0 && i < pattern.length() - 1)
					throw Error("the LIKE pattern '" + pattern + "' has a wildcard in the middle");
				if (i == 0)
					bAnyStart = true;
				else
					bAnyEnd = true;
			}
			else if (c == '[')
			{
				int end = pattern.indexOf(']', i + 2);
				if (end < 0)
					throw Error("the LIKE pattern '" + pattern + "' has no closing ]");
				sb.append(pattern, i + 1, end);
				i = end;
			}
			else
				sb.append(c);
		}
		String text = sb.toString().toLowerCase(Locale.ROOT);
		boolean bStart = bAnyStart;
		boolean bEnd = bAnyEnd;
		return value ->
		{
			String s = value.toLowerCase(Locale.ROOT);
			return bStart ? (bEnd ? s.contains(text) : s.endsWith(text)) : (bEnd ? s.startsWith(text) : s.equals(text));
		};
	}

	private DataColumn Column()
	{
		Token token = m_iPos < m_Tokens.size() ? m_Tokens.get(m_iPos) : null;
		if (token == null || (token.kind() != 'w' && token.kind() != 'c'))
			throw Error("column name expected");
		DataColumn column = m_Table.get_Columns().Find(token.text());
		if (column == null)
			throw Error("cannot find column [" + token.text() + "]");
		m_iPos++;
		return column;
	}

	private String Literal()
	{
		// A literal must be quoted: "Id = 5" throws here, where .NET reads 5 as a number.
		if (m_iPos >= m_Tokens.size() || m_Tokens.get(m_iPos).kind() != 's')
			throw Error("quoted string expected");
		return m_Tokens.get(m_iPos++).text();
	}

	/** Takes the next token when it is this keyword (any case) or punctuation. */
	private boolean Accept(String text)
	{
		if (m_iPos >= m_Tokens.size())
			return false;
		Token token = m_Tokens.get(m_iPos);
		boolean bMatch = token.kind() == 'p' ? token.text().equals(text)
			: token.kind() == 'w' && token.text().equalsIgnoreCase(text);
		if (bMatch)
			m_iPos++;
		return bMatch;
	}

	private void Expect(String text)
	{
		if (!Accept(text))
			throw Error("'" + text + "' expected");
	}

	private void End()
	{
		if (m_iPos < m_Tokens.size())
			throw Error("unexpected '" + m_Tokens.get(m_iPos).text() + "'");
	}

	private EvaluateException Error(String message)
	{
		return new EvaluateException("Cannot evaluate the expression \"" + m_strExpression + "\": " + message + ".");
	}
}
