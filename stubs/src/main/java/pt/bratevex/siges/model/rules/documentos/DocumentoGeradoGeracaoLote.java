/*
 * Stand-in for outside code (the SIGES documents business rules, not available): the "document
 * already generated" filter of the batch generation, with only the members the module calls.
 */
package pt.bratevex.siges.model.rules.documentos;

/**
 * Whether the batch generation lists all students, only those for whom the document was already
 * generated, or only those for whom it was not. The name is the filter value and the message key.
 */
public enum DocumentoGeradoGeracaoLote {
	TODOS, SIM, NAO
}
