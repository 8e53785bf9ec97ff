package pt.bratevex.siges.entities.documentos.funcionario.assinaturas;

import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.siges.model.data.documentos.PedidoAssinaturaDocumento;
import pt.bratevex.siges.model.rules.documentos.DocumentosConstants;
import pt.bratevex.siges.users.preferences.NetpaPreferences;
import pt.bratevex.siges.users.preferences.NetpaUserPreferencesException;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;

/**
 * Signing of the requested documents: the operation that refuses a signature request, and the number
 * of signature requests that wait for an employee.
 */
public class AssinarDocumentos {

	/** The operation that refuses the signature request of a document request. */
	public static String DO_RECUSAR = "recusar";

	/** The state of a signature request that waits for its signer. */
	private static final String ESTADO_PENDENTE = "Pendente";

	/**
	 * The number of signature requests that wait for the employee of the preferences: pending, addressed
	 * to him, of document requests that await the signature asked for. Without an employee it is 0.
	 */
	public static Long getDocumentSignatureTotals(NetpaPreferences netpaPreferences) throws NetpaUserPreferencesException, DataSetException,
			ConfigurationException {
		// The code comes from the user's preferences and is read before any query is built.
		String codeFuncionario = netpaPreferences.getCodeFuncionario();

		// A null or blank code answers 0 before any query runs.
		if (StringUtils.isBlank(codeFuncionario))
			return 0L;

		// All three filters must hold. The signer is this employee, the signature request is still
		// in ESTADO_PENDENTE, and the document request's situation code equals
		// DocumentosConstants.SITUACAO_AGUARDA_CERTIFICACAO_PEDIDO_EFETUADO as text.
		return PedidoAssinaturaDocumento.getDataSetInstance().query()
				.equals(PedidoAssinaturaDocumento.FK().funcionarios().CODEFUNCIONARIO(), codeFuncionario)
				.equals("estado", ESTADO_PENDENTE)
				.equals(PedidoAssinaturaDocumento.FK().requisicaoDocumentos().tableSituacaoRequisicao().CODESITUACAOREQUISICAO(),
						DocumentosConstants.SITUACAO_AGUARDA_CERTIFICACAO_PEDIDO_EFETUADO.toString())
				.count();
	}
}
