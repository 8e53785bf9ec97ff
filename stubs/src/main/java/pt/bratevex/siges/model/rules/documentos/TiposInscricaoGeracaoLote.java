/*
 * Stand-in for outside code (the SIGES documents business rules, not available): the enrolment
 * types of the batch generation filter, with only the members the module calls.
 */
package pt.bratevex.siges.model.rules.documentos;

/**
 * Which students of a school year the batch generation of documents lists: all of them, those
 * renewing their enrolment (inscrição), or those enrolling for the first time in the course
 * (matrícula). The name is the filter value and the message key.
 */
public enum TiposInscricaoGeracaoLote {
	TODOS, INSCRICAO, MATRICULA
}
