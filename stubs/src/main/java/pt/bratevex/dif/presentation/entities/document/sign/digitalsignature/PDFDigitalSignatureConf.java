/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.dif.presentation.entities.document.sign.digitalsignature;

import java.util.ArrayList;
import java.util.List;

import pt.bratevex.dif.presentation.entities.system.digitalsignature.institutional.DigitalSignatureConfigurations.DIGITAL_SIGNATURE_SCOPE;
import pt.bratevex.dif.utils.Option;

/**
 * The options of the digital signature's settings.
 */
public final class PDFDigitalSignatureConf {

	private PDFDigitalSignatureConf() {
	}

	public static List<Option<String>> getDigitalSignaturePersonalType(String language) {
		List<Option<String>> options = new ArrayList<Option<String>>();
		options.add(new Option<String>("CC", "Cartão de Cidadão"));
		options.add(new Option<String>("CMD", "Chave Móvel Digital"));
		return options;
	}

	public static List<Option<String>> getDigitalSignatureScope(String language, String signatureId) {
		List<Option<String>> options = new ArrayList<Option<String>>();
		options.add(new Option<String>("N", "Sem certificação"));
		options.add(new Option<String>(DIGITAL_SIGNATURE_SCOPE.INSTITUTIONAL.getId(), "Institucional"));
		options.add(new Option<String>(DIGITAL_SIGNATURE_SCOPE.PERSONAL.getId(), "Pessoal"));
		options.add(new Option<String>(DIGITAL_SIGNATURE_SCOPE.INSTITUTIONAL_PERSONAL.getId(), "Institucional e pessoal"));
		return options;
	}
}
