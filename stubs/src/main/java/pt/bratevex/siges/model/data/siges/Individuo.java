/*
 * Stand-in for outside code (the SIGES student-records model, not available): Individuo, with only
 * the members the module calls.
 */
package pt.bratevex.siges.model.data.siges;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import pt.bratevex.dif.model.beans.AbstractBeanAttributes;
import pt.bratevex.dif.model.dataset.RelationPath;
import pt.bratevex.siges.model.data.cse.Alunos;
import pt.bratevex.siges.model.data.csp.Funcionarios;
import pt.bratevex.siges.model.data.css.Candidatos;

/**
 * A person.
 */
@Entity
@Table(name = "individuo")
public class Individuo extends AbstractBeanAttributes implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE)
	@Column(name = "id_individuo", columnDefinition = "decimal(10)")
	private Long idIndividuo;

	@Column(name = "nome")
	private String nome;

	@Column(name = "nm_completo")
	private String nameCompleto;

	@Column(name = "email")
	private String email;

	@Column(name = "email_inst")
	private String emailInst;

	@OneToMany(mappedBy = "individuo")
	private Set<Alunos> alunoses = new HashSet<Alunos>(0);

	@OneToMany(mappedBy = "individuo")
	private Set<Candidatos> candidatoses = new HashSet<Candidatos>(0);

	@OneToMany(mappedBy = "individuo")
	private Set<Funcionarios> funcionarioses = new HashSet<Funcionarios>(0);

	/**
	 * The path helper: the property paths of this entity's relations and fields, for queries.
	 */
	public static Relations FK() {
		return new Relations(null);
	}

	public Long getIdIndividuo() {
		return idIndividuo;
	}

	public void setIdIndividuo(Long idIndividuo) {
		this.idIndividuo = idIndividuo;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getNameCompleto() {
		return nameCompleto;
	}

	public void setNameCompleto(String nameCompleto) {
		this.nameCompleto = nameCompleto;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getEmailInst() {
		return emailInst;
	}

	public void setEmailInst(String emailInst) {
		this.emailInst = emailInst;
	}

	public Set<Alunos> getAlunoses() {
		return alunoses;
	}

	public void setAlunoses(Set<Alunos> alunoses) {
		this.alunoses = alunoses;
	}

	public Set<Candidatos> getCandidatoses() {
		return candidatoses;
	}

	public void setCandidatoses(Set<Candidatos> candidatoses) {
		this.candidatoses = candidatoses;
	}

	public Set<Funcionarios> getFuncionarioses() {
		return funcionarioses;
	}

	public void setFuncionarioses(Set<Funcionarios> funcionarioses) {
		this.funcionarioses = funcionarioses;
	}

	/**
	 * The simple (non-relation) properties.
	 */
	public enum Fields {
		idIndividuo, nome, nameCompleto, email, emailInst
	}

	/**
	 * The paths of the relations and fields of Individuo under a prefix.
	 */
	public static class Relations extends RelationPath {

		public Relations(String path) {
			super(path);
		}

		public Alunos.Relations alunoses() {
			return new Alunos.Relations(buildPath("alunoses"));
		}

		public Candidatos.Relations candidatoses() {
			return new Candidatos.Relations(buildPath("candidatoses"));
		}

		public Funcionarios.Relations funcionarioses() {
			return new Funcionarios.Relations(buildPath("funcionarioses"));
		}

		public String EMAIL() {
			return buildPath("email");
		}

		public String IDINDIVIDUO() {
			return buildPath("idIndividuo");
		}

		public String NAMECOMPLETO() {
			return buildPath("nameCompleto");
		}

		public String NOME() {
			return buildPath("nome");
		}
	}
}
