/*
 * Stand-in for outside code (the SIGES documents rules, not available): the codes of the reference
 * rows the schema ships (situations of requests and petitions).
 */
package pt.bratevex.siges.model.rules.documentos;

/**
 * Situation codes. They are small Long values, so boxed codes read from records are the same
 * objects as these.
 */
public final class DocumentosConstants {

	public static final Long SITUACAO_AGUARDA_EMISSAO = 1L;

	public static final Long SITUACAO_AGUARDA_PAGAMENTO = 2L;

	public static final Long SITUACAO_AGUARDA_VALIDACAO = 3L;

	public static final Long SITUACAO_INVALIDO = 4L;

	public static final Long SITUACAO_CANCELADO = 5L;

	public static final Long SITUACAO_CONCLUIDO = 6L;

	public static final Long SITUACAO_AGUARDA_CERTIFICACAO = 7L;

	public static final Long SITUACAO_VALIDADO_AGUARDA_VALIDACAO_TOTAL_PEDIDO = 11L;

	public static final Long SITUACAO_AGUARDA_CERTIFICACAO_PEDIDO_EFETUADO = 12L;

	public static final Long SITUACAO_AGUARDA_CERTIFICACAO_PEDIDO_RECUSADO = 13L;

	public static final Long SIT_REQUERIMENTO_SUBMETIDO = 1L;

	public static final Long SIT_REQUERIMENTO_AGUARDA_PAGAMENTO = 2L;

	public static final Long SIT_REQUERIMENTO_EM_PROCESSAMENTO = 3L;

	public static final Long SIT_REQUERIMENTO_INVALIDO = 4L;

	public static final Long SIT_REQUERIMENTO_DEFERIDO = 5L;

	public static final Long SIT_REQUERIMENTO_INDEFERIDO = 6L;

	public static final Long SIT_REQUERIMENTO_CANCELADO = 7L;

	private DocumentosConstants() {
	}
}
