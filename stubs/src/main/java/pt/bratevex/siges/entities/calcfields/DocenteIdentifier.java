/*
 * Stand-in for outside code (the SIGES student-records platform, not available): who a grid row's teacher is.
 */
package pt.bratevex.siges.entities.calcfields;

/**
 * A teacher's individual, name, code and current account.
 */
public class DocenteIdentifier {

	private final Long idIndividuo;

	private String nome;

	private Long codeDocente;

	private Long numberContaCorrente;

	public DocenteIdentifier(Long idIndividuo) {
		this.idIndividuo = idIndividuo;
	}

	public Long getCodeDocente() {
		return codeDocente;
	}

	public Long getIdIndividuo() {
		return idIndividuo;
	}

	public String getNome() {
		return nome;
	}

	public Long getNumberContaCorrente() {
		return numberContaCorrente;
	}

	public void setCodeDocente(Long codeDocente) {
		this.codeDocente = codeDocente;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public void setNumberContaCorrente(Long numberContaCorrente) {
		this.numberContaCorrente = numberContaCorrente;
	}
}
