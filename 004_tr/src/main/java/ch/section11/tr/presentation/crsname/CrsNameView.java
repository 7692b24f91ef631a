package ch.section11.tr.presentation.crsname;

import com.airhacks.afterburner.views.FXMLView;

/**
*
* <B>Overview</B> <BR>
* Form to input a structured person name
* 
*/
public class CrsNameView     extends FXMLView {
		

		
}
