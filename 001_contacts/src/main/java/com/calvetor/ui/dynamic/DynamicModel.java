package com.calvetor.ui.dynamic;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Vector;

/**
 * The non-empty lines of a file, in order. A missing file gives none.
 */

public class DynamicModel extends Vector {


/** Constructor */

public DynamicModel(String fileName) {
	try {
		List lines = Files.readAllLines(Paths.get(fileName));
		for (int i=0; i<lines.size(); i++) {
			String line = ((String)lines.get(i)).trim();
			if (line.length() > 0)
				add(line);
		}
	} catch (IOException e) {
	}
}


}
