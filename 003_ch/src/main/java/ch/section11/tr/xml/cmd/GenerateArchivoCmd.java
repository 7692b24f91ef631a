/*
 * Logs each invoke call and returns false for every input; giin and stepWorkingDir are not read.
 */
package ch.section11.tr.xml.cmd;

import java.util.ArrayList;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GenerateArchivoCmd {
	  static final Logger logger = LoggerFactory.getLogger(GenerateArchivoCmd.class);

	  
	public boolean invoke(String giin, String stepWorkingDir,
			ArrayList<String> errors) {
	     final boolean cont = false;
	        logger.debug("called");
	        
	        // A null errors list is replaced only in this local parameter, so the caller still
	        // holds null.
	        if (Objects.isNull(errors)) {
	            errors = new  ArrayList<String>();
	        }
	        
	        return cont;
	    
	}

}
