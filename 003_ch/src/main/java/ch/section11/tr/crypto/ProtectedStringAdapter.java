package ch.section11.tr.crypto;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * JAXB adapter that protects String fields at rest by wrapping them in
 * {@link LocalSecretProtector} (AES-GCM, key stored in the local user preferences).
 *
 * <p>The runtime values remain plain text, only the serialized output gets the
 * <code>v2:</code> marker prefix. Unreadable values yield an empty string (re-entry required).</p>
 */
public class ProtectedStringAdapter extends XmlAdapter<String, String> {

	/**
	 * Values without the "v2:" prefix pass through unchanged. A protected value that cannot be
	 * decrypted comes back as "", so the field reads as empty rather than failing the unmarshal.
	 */
	@Override
	public String unmarshal(String stored) {
		return LocalSecretProtector.unprotect(stored);
	}

	@Override
	public String marshal(String plain) {
		// Null, empty and already prefixed values are written as is. A failure surfaces as
		// IllegalStateException from marshalling.
		return LocalSecretProtector.protect(plain);
	}
}
