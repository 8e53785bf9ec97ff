/*
 * Stand-in for outside code (the SIGES current-accounts business rules, not available): the financial
 * conditions of a student or employee, with only the members the module calls.
 */
package pt.bratevex.siges.model.rules.cxa;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * The financial conditions of a person: the price table, the exemption (percentage and value) and the
 * open current account (null when there is none). Kept in the HTTP session.
 */
public class CondicoesFinanceiras implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long contaCorrenteID;

	private BigDecimal percentagemIsencao = BigDecimal.ZERO;

	private Long tabelaPreco;

	private BigDecimal valorIsencao = BigDecimal.ZERO;

	/** The id (nr_conta) of the person's open current account, or null when there is none. */
	public Long getContaCorrenteID() {
		return contaCorrenteID;
	}

	/** The exemption percentage (0 to 100) applied to the values. */
	public BigDecimal getPercentagemIsencao() {
		return percentagemIsencao;
	}

	/** The price table of the person; null is the general one (the emoluments' own values). */
	public Long getTabelaPreco() {
		return tabelaPreco;
	}

	/** The exemption value deducted from the values. */
	public BigDecimal getValorIsencao() {
		return valorIsencao;
	}

	public void setContaCorrenteID(Long contaCorrenteID) {
		this.contaCorrenteID = contaCorrenteID;
	}

	public void setPercentagemIsencao(BigDecimal percentagemIsencao) {
		this.percentagemIsencao = percentagemIsencao;
	}

	public void setTabelaPreco(Long tabelaPreco) {
		this.tabelaPreco = tabelaPreco;
	}

	public void setValorIsencao(BigDecimal valorIsencao) {
		this.valorIsencao = valorIsencao;
	}

	@Override
	public String toString() {
		return "conta " + contaCorrenteID + ", tabela " + tabelaPreco + ", isenção " + percentagemIsencao + "% / " + valorIsencao;
	}
}
