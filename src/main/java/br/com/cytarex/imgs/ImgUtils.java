package br.com.cytarex.imgs;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Base64;

/**
 * Images the documents embed, read from resources beside this class: the main logo goes into the
 * purchase-order HTML as a Base64 data URI.
 */
public class ImgUtils {

	public static final String LOGO_PRINCIPAL = "logo_principal.png";

	/**
	 * The PNG bytes of the main logo, Base64-encoded (no line breaks).
	 */
	public static String getLogoPrincipalAsStringBase64() {
		// The name resolves against this class's package. A missing resource gives a null stream,
		// and readAllBytes then throws NullPointerException.
		try (InputStream inputStream = ImgUtils.class.getResourceAsStream(LOGO_PRINCIPAL)) {
			return Base64.getEncoder().encodeToString(inputStream.readAllBytes());
		} catch (IOException e) {
			// Rethrown unchecked, so callers need not declare IOException.
			throw new UncheckedIOException(e);
		}
	}
}
