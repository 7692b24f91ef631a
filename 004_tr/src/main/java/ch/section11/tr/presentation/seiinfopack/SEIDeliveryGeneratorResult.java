/*
 * Carries the result of generating a delivery folder: the folder path and name, set by the caller,
 * plus the error messages collected along the way.
 */
package ch.section11.tr.presentation.seiinfopack;

import java.util.ArrayList;

public class SEIDeliveryGeneratorResult {

	private String deliveryFolderPath;
	private String deliveryFolderName;
	/**
	 * Starts empty and has no setter; getErrors hands out this list itself, so messages are added
	 * to it directly.
	 */
	private ArrayList<String> errors = new ArrayList<String>() ;

	public ArrayList<String> getErrors() {
		return errors;
	}

	public String getDeliveryFolderPath() {
		return deliveryFolderPath;
	}

	public void setDeliveryFolderPath(String deliveryFolderPath) {
		this.deliveryFolderPath = deliveryFolderPath;
	}

	public String getDeliveryFolderName() {
		return deliveryFolderName;
	}

	public void setDeliveryFolderName(String deliveryFolderName) {
		this.deliveryFolderName = deliveryFolderName;
	}
	
	
}
