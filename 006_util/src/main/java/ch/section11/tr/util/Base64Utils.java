package ch.section11.tr.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

public class Base64Utils {

	public final String getFileAsBase64String(Path sourceFile) {
		
		 String retVal = "";
		 
			if(sourceFile != null) {
	        	if(Files.exists(sourceFile)) {
	        		try {
	            		byte[] inFileBytes = Files.readAllBytes(sourceFile);
	            		
	            		byte[] encoded = Base64.getEncoder().encode(inFileBytes);
	            		retVal = new String(encoded);
	            		
	            	} catch (IOException e) {
	            		e.printStackTrace();
	            	}
	            }
			}
						
			return retVal;
	}
	
	public final boolean getFileAsBase64StringAsStream(File sourceFile, File outFile) {
		
		boolean retVal = false;
		
		try (
			// the wrapping stream encodes everything written to it and appends it to the file
			OutputStream os = Base64.getEncoder().wrap(new FileOutputStream(outFile, true));
			FileInputStream fis = new FileInputStream(sourceFile);
	        ){
			
			byte[] bytes = new byte[1024];
            int read;
            while ((read = fis.read(bytes)) > -1) {
                os.write(bytes, 0, read);
            }
            
            retVal = true;
			
			
		} catch (Exception e) {
			retVal = false;
			e.printStackTrace();
		}
		
		return retVal;
	}
	
	

}
