package unnamed;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** Test support: writes a copy of the game's descriptor with some properties changed or left out. */
final class DescriptorFiles
{
	/** Each change is "Name: value" (replacing that property) or "-Name" (leaving it out). */
	static String with(String... changes) throws Exception
	{
		List<String> lines = new ArrayList<String>();
		for (String line : Files.readAllLines(Paths.get(Emulator.JAD)))
		{
			// Every descriptor line must hold a ':', or substring throws.
			String name = line.substring(0, line.indexOf(':'));
			for (String change : changes)
			{
				// Once a property is removed, line stays null, so later replacements for it are
				// skipped.
				if (change.equals("-" + name))
					line = null;
				else if (line != null && change.startsWith(name + ":"))
					line = change;
			}
			if (line != null)
				lines.add(line);
		}
		File jad = File.createTempFile("wordhunt", ".jad");
		// Each call leaves a new temporary descriptor, removed when the JVM exits.
		jad.deleteOnExit();
		Files.write(jad.toPath(), lines);
		return jad.getPath();
	}
}
