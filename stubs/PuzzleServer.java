package stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * A stand-in for the game's puzzle server, which can't be had here. It is not part of the game.
 * It listens on 127.0.0.1:8765 and answers the two addresses the descriptor names:
 * <ul>
 * <li>/validate, the purchase check: it answers "OK" only after a test in the same JVM has called
 * {@link #setPaid(boolean)}; otherwise "NOK" (unpaid). Nothing else can make it paid.</li>
 * <li>/download?puzzleno=N&amp;puzzletype=T (T 0 Elementary, 1 Intermediate, 2 Expert): ten puzzles
 * in the layout PuzzleLoader.savePuzzle reads, one a line: 100 comma-separated letters of a 10x10
 * grid (row by row), then the number of solution values, then four values a word (start column,
 * start row, end column, end row, 1-based). The grids are made here by placing words of the list
 * below; the same request always gives the same puzzles.</li>
 * </ul>
 * Start it with {@code java stubs/PuzzleServer.java}.
 */
public final class PuzzleServer
{
	public static final String[] WORDS = { "APPLE", "BEAR", "CAMEL", "CHERRY", "DONKEY", "EAGLE", "FALCON", "GRAPE", "HORSE",
			"LEMON", "LION", "MANGO", "MONKEY", "MOUSE", "OLIVE", "ORANGE", "OTTER", "PANDA", "PEACH", "PEAR", "PLUM",
			"RABBIT", "SHEEP", "SNAKE", "TIGER", "TURTLE", "WHALE", "ZEBRA", "BANANA", "COBRA", "GOOSE", "HERON",
			"KOALA", "LLAMA", "MELON", "PARROT", "SALMON", "SPIDER", "WALRUS", "BADGER" };

	/** Word counts and the directions (dx, dy) words may run in, by puzzletype. */
	static final int[] WORD_COUNTS = { 7, 8, 10 };
	static final int[][][] DIRECTIONS = {
			{ { 1, 0 }, { 0, 1 } },
			{ { 1, 0 }, { 0, 1 }, { 1, 1 }, { 1, -1 } },
			{ { 1, 0 }, { 0, 1 }, { 1, 1 }, { 1, -1 }, { -1, 0 }, { 0, -1 }, { -1, -1 }, { -1, 1 } } };

	private static volatile boolean paid;

	/** Marks the subscriber as having paid; only a test's own code calls this. */
	public static void setPaid(boolean value)
	{
		paid = value;
	}

	/** Starts the server on 127.0.0.1:8765; stop it with stop(0). */
	public static HttpServer start() throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8765), 0);
		server.createContext("/validate", exchange -> reply(exchange, 200, paid ? "OK" : "NOK"));
		server.createContext("/download", PuzzleServer::download);
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException
	{
		start();
		System.out.println("Puzzle server stand-in on http://127.0.0.1:8765 (validate answers unpaid)");
	}

	private static void download(HttpExchange exchange) throws IOException
	{
		int type = -1;
		int first = -1;
		String query = exchange.getRequestURI().getQuery();
		for (String pair : query == null ? new String[0] : query.split("&"))
		{
			String[] kv = pair.split("=", 2);
			if (kv.length == 2 && kv[0].equals("puzzletype") && kv[1].matches("[012]"))
				type = Integer.parseInt(kv[1]);
			if (kv.length == 2 && kv[0].equals("puzzleno") && kv[1].matches("\\d{1,6}"))
				first = Integer.parseInt(kv[1]);
		}
		if (type < 0 || first < 0)
		{
			reply(exchange, 400, "puzzletype 0, 1 or 2 and puzzleno wanted");
			return;
		}
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < 10; i++)
			body.append(puzzle(type, first + i)).append('\n');
		reply(exchange, 200, body.toString());
	}

	/** One puzzle line: the grid's 100 letters, the value count, then the word ends. */
	static String puzzle(int type, int number)
	{
		Random random = new Random(type * 100003L + number);
		char[][] grid = new char[10][10];
		StringBuilder solution = new StringBuilder();
		Set<String> used = new HashSet<>();
		while (used.size() < WORD_COUNTS[type])
		{
			String word = WORDS[random.nextInt(WORDS.length)];
			if (used.contains(word))
				continue;
			int[] d = DIRECTIONS[type][random.nextInt(DIRECTIONS[type].length)];
			int x = random.nextInt(10), y = random.nextInt(10);
			int ex = x + d[0] * (word.length() - 1), ey = y + d[1] * (word.length() - 1);
			if (ex < 0 || ex > 9 || ey < 0 || ey > 9 || !fits(grid, word, x, y, d))
				continue;
			for (int k = 0; k < word.length(); k++)
				grid[y + d[1] * k][x + d[0] * k] = word.charAt(k);
			solution.append(',').append(x + 1).append(',').append(y + 1).append(',').append(ex + 1).append(',').append(ey + 1);
			used.add(word);
		}
		StringBuilder line = new StringBuilder();
		for (int y = 0; y < 10; y++)
			for (int x = 0; x < 10; x++)
				line.append(grid[y][x] != 0 ? grid[y][x] : (char) ('A' + random.nextInt(26))).append(',');
		return line.append(used.size() * 4).append(solution).toString();
	}

	private static boolean fits(char[][] grid, String word, int x, int y, int[] d)
	{
		for (int k = 0; k < word.length(); k++)
		{
			char c = grid[y + d[1] * k][x + d[0] * k];
			if (c != 0 && c != word.charAt(k))
				return false;
		}
		return true;
	}

	private static void reply(HttpExchange exchange, int status, String text) throws IOException
	{
		byte[] bytes = text.getBytes("US-ASCII");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(bytes);
		}
		exchange.close();
	}
}
