/*
 * Stand-in for outside code (the SIGES student-records platform, not available): who a grid row's student is.
 */
package pt.bratevex.siges.entities.calcfields;

import pt.bratevex.siges.model.data.cse.Alunos;
import pt.bratevex.siges.model.data.cse.AlunosId;

/**
 * A student's individual, name, student id, current account and school year.
 */
public class AlunoIdentifier {

	private final Long idIndividuo;

	private String nome;

	private AlunosId alunoID;

	private Long numberContaCorrente;

	private String codeLetivo;

	public AlunoIdentifier(Alunos aluno) {
		this(null, null, aluno.getIndividuo() == null ? null : aluno.getIndividuo().getIdIndividuo());
		this.alunoID = aluno.getId();
		this.nome = aluno.getIndividuo() == null ? null : aluno.getIndividuo().getNome();
	}

	public AlunoIdentifier(Long codeCurso, Long codeAluno, Long idIndividuo) {
		this.idIndividuo = idIndividuo;
		if (codeCurso != null && codeAluno != null)
			this.alunoID = new AlunosId(codeCurso, codeAluno);
	}

	public AlunosId getAlunoID() {
		return alunoID;
	}

	public String getCodeLetivo() {
		return codeLetivo;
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

	public void setAlunoID(AlunosId alunoID) {
		this.alunoID = alunoID;
	}

	public void setCodeLetivo(String codeLetivo) {
		this.codeLetivo = codeLetivo;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public void setNumberContaCorrente(Long numberContaCorrente) {
		this.numberContaCorrente = numberContaCorrente;
	}
}
