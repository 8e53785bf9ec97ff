/*
 * Stand-in for outside code (the SIGES documents rules' settings, not available): read and written
 * through IConfigurations.
 */
package pt.bratevex.siges.model.rules.documentos.config;

import java.util.ArrayList;
import java.util.List;

import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.utils.config.ConfigurationException;
import pt.bratevex.utils.config.IConfigurations;

/**
 * The documents module's settings, with their defaults.
 */
public class DocumentosConfiguration {

	private String comprovativoListaRequisicoesPDFTemplatePath = "reports/listagemRequerimentos.jrxml";

	private String documentosFimCurso = "";

	private Boolean migracaoAssinaturaInstitucional = false;

	private String modoRefMb = "A";

	private Boolean mostraAssinaturaDocumentosDocentes = true;

	private Boolean mostraFuncionarioAlterouHistoricoAlteracoes = true;

	private Boolean obrigaPreenchimentoModoEntrega = true;

	private String templateDetalheDocumento = "reports/detalheDocumento.jrxml";

	private String templateDetalheRequerimento = "reports/detalheRequerimento.jrxml";

	private Boolean urgenciaObrigaPreenchimentoTaxaUrgencia = false;

	public static DocumentosConfiguration getInstance() throws ConfigurationException {
		DocumentosConfiguration configuration = new DocumentosConfiguration();
		DIFIoCRegistry.getRegistry().getImplementation(IConfigurations.class).readConfiguration(configuration);
		return configuration;
	}

	/** The report template of the petitions listing. */
	public String getComprovativoListaRequisicoesPDFTemplatePath() {
		return comprovativoListaRequisicoesPDFTemplatePath;
	}

	/** The documents ordered at the end of a course: their codes, comma separated. */
	public String getDocumentosFimCurso() {
		return documentosFimCurso;
	}

	public List<String> getDocumentosFimCursoList() {
		List<String> codes = new ArrayList<String>();
		for (String code : documentosFimCurso.split(","))
			if (code.trim().length() > 0)
				codes.add(code.trim());
		return codes;
	}

	public Boolean getMigracaoAssinaturaInstitucional() {
		return migracaoAssinaturaInstitucional;
	}

	/** How MB references are made: "A" adds the payment step to the order wizard. */
	public String getModoRefMb() {
		return modoRefMb;
	}

	public Boolean getMostraAssinaturaDocumentosDocentes() {
		return mostraAssinaturaDocumentosDocentes;
	}

	public Boolean getMostraFuncionarioAlterouHistoricoAlteracoes() {
		return mostraFuncionarioAlterouHistoricoAlteracoes;
	}

	public Boolean getObrigaPreenchimentoModoEntrega() {
		return obrigaPreenchimentoModoEntrega;
	}

	public String getTemplateDetalheDocumento() {
		return templateDetalheDocumento;
	}

	public String getTemplateDetalheRequerimento() {
		return templateDetalheRequerimento;
	}

	public Boolean getUrgenciaObrigaPreenchimentoTaxaUrgencia() {
		return urgenciaObrigaPreenchimentoTaxaUrgencia;
	}

	public void setComprovativoListaRequisicoesPDFTemplatePath(String path) {
		this.comprovativoListaRequisicoesPDFTemplatePath = path;
	}

	public void setDocumentosFimCurso(String documentosFimCurso) {
		this.documentosFimCurso = documentosFimCurso == null ? "" : documentosFimCurso;
	}

	public void setMigracaoAssinaturaInstitucional(Boolean migracaoAssinaturaInstitucional) {
		this.migracaoAssinaturaInstitucional = migracaoAssinaturaInstitucional;
	}

	public void setModoRefMb(String modoRefMb) {
		this.modoRefMb = modoRefMb;
	}

	public void setMostraAssinaturaDocumentosDocentes(Boolean value) {
		this.mostraAssinaturaDocumentosDocentes = value;
	}

	public void setMostraFuncionarioAlterouHistoricoAlteracoes(Boolean value) {
		this.mostraFuncionarioAlterouHistoricoAlteracoes = value;
	}

	public void setObrigaPreenchimentoModoEntrega(Boolean value) {
		this.obrigaPreenchimentoModoEntrega = value;
	}

	public void setTemplateDetalheDocumento(String templateDetalheDocumento) {
		this.templateDetalheDocumento = templateDetalheDocumento;
	}

	public void setTemplateDetalheRequerimento(String templateDetalheRequerimento) {
		this.templateDetalheRequerimento = templateDetalheRequerimento;
	}

	public void setUrgenciaObrigaPreenchimentoTaxaUrgencia(Boolean value) {
		this.urgenciaObrigaPreenchimentoTaxaUrgencia = value;
	}
}
