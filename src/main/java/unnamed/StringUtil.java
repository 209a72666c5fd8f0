package unnamed;

public final class StringUtil {
	/**
	 * Replaces every occurrence of from with to, in place.
	 */
	public static void replace(StringBuffer sb, String from, String to) {
		// The text is copied out first because sb is cleared and then rebuilt from that copy.
		String s = sb.toString();
		sb.setLength(0);
		int start = 0;
		int i;
		while ((i = s.indexOf(from, start)) >= 0) {
			sb.append(s.substring(start, i)).append(to);
			start = i + from.length();
		}
		sb.append(s.substring(start));
	}
}
