package com.drabeza.android.feedback_controller_android.util;

import java.util.regex.Pattern;

/**
 * Validacoes dos campos do formulario de feedback
 */
public class ValidationUtils {

	/** nome@dominio.tld: sem espacos, um so @, dominio com ao menos um ponto */
	private static final Pattern EMAIL_PATTERN = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	public boolean validateEmail(String email) {
		return email != null && EMAIL_PATTERN.matcher(email).matches();
	}
}
