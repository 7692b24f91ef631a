/*
 * Reads a text file line by line into a list of LogData, one entry per line in file order. A null
 * file gives an empty list. An IOException is logged, not thrown, and the lines read before it are
 * returned.
 */
package ch.section11.tr.presentation.logfileviewer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TextFileReader {
	static final Logger logger = LoggerFactory.getLogger(TextFileReader.class);
	
	public List<LogData> read (File f){
		
		List<LogData> lines = new ArrayList<>();
		if(Objects.isNull(f))return lines;
		
		try {
			BufferedReader br = new BufferedReader(new FileReader(f));
			String line;
			while ((line = br.readLine()) != null) {
				lines.add(new LogData(line));
			}
			br.close();
		} catch (IOException ex) {
			logger.error("Error reading file: "+f.getPath(), ex);
		}
		return lines;
	}
	

}
