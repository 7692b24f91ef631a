/*
 * Afterburner view for the crypto user form; it adds no members.
 */
package ch.section11.tr.carf.cryptouser;

import com.airhacks.afterburner.views.FXMLView;

public class CryptoUserView extends FXMLView {

}
