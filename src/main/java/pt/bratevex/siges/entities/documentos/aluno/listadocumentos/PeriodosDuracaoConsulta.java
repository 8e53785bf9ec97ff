/*
 * Enumerates three fixed period lengths: two weeks, one month, one week.
 */
package pt.bratevex.siges.entities.documentos.aluno.listadocumentos;

public enum PeriodosDuracaoConsulta {
	DUAS_SEMANAS,
	UM_MES,
	UMA_SEMANA;
}
