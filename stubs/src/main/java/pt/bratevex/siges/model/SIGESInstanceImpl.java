/*
 * Stand-in for outside code (the SIGES student-records model, not available): SIGESInstanceImpl,
 * the instance over the database the stand-in opens (HibernateUtil).
 */
package pt.bratevex.siges.model;

import java.io.Serializable;

import org.hibernate.Session;

import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.dif.model.hibernate.HibernateDataSet;
import pt.bratevex.dif.model.hibernate.HibernateUtil;
import pt.bratevex.siges.model.data.cse.Alunos;
import pt.bratevex.siges.model.data.cse.Cursos;
import pt.bratevex.siges.model.data.cse.Histalun;
import pt.bratevex.siges.model.data.cse.TableGrausCurso;
import pt.bratevex.siges.model.data.cse.TableLectivo;
import pt.bratevex.siges.model.data.cse.TableTipalu;
import pt.bratevex.siges.model.data.csp.Funcionarios;
import pt.bratevex.siges.model.data.cxa.Contascorrentes;
import pt.bratevex.siges.model.data.cxa.Itemsprops;
import pt.bratevex.siges.model.data.cxa.TableEmolume;
import pt.bratevex.siges.model.data.documentos.AssocGruposModoEntrega;
import pt.bratevex.siges.model.data.documentos.AssocGruposPeriodos;
import pt.bratevex.siges.model.data.documentos.ConfigDocumentos;
import pt.bratevex.siges.model.data.documentos.HistAltSitDoc;
import pt.bratevex.siges.model.data.documentos.HistAltSitReq;
import pt.bratevex.siges.model.data.documentos.PedidoRequisicoes;
import pt.bratevex.siges.model.data.documentos.Requerimento;
import pt.bratevex.siges.model.data.documentos.RequerimentoDocs;
import pt.bratevex.siges.model.data.documentos.RequerimentoObs;
import pt.bratevex.siges.model.data.documentos.RequisicaoDocumentos;
import pt.bratevex.siges.model.data.documentos.RequisicaoDocumentosObs;
import pt.bratevex.siges.model.data.documentos.TableDocumentos;
import pt.bratevex.siges.model.data.documentos.TableDocumentosFuncionarios;
import pt.bratevex.siges.model.data.documentos.TableGrupoDocumentos;
import pt.bratevex.siges.model.data.documentos.TableModoEntrega;
import pt.bratevex.siges.model.data.documentos.TablePeriodosValidade;
import pt.bratevex.siges.model.data.documentos.TableRequerimento;
import pt.bratevex.siges.model.data.documentos.TableRequerimentoDisp;
import pt.bratevex.siges.model.data.documentos.TableRequerimentoDocs;
import pt.bratevex.siges.model.data.documentos.TableRequerimentoFunc;
import pt.bratevex.siges.model.data.documentos.TableRequerimentoSit;
import pt.bratevex.siges.model.data.documentos.TableRequerimentoTipalu;
import pt.bratevex.siges.model.data.documentos.TableSituacaoRequisicao;
import pt.bratevex.siges.model.data.documentos.TableTaxaModoEntrega;
import pt.bratevex.siges.model.data.documentos.TableTaxaUrgencia;
import pt.bratevex.siges.model.data.siges.Individuo;
import pt.bratevex.siges.model.data.siges.TableInstituic;

/**
 * The student-records model over the database of HibernateUtil: every data set works in the thread's
 * session, so every instance reaches the same records and the same transaction.
 */
public class SIGESInstanceImpl implements ISIGESInstance, Serializable {

	private static final long serialVersionUID = 1L;

	private final IDocumentosServiceDirectory documentos = new DocumentosDirectory();

	private final ICSEServiceDirectory cse = new CSEDirectory();

	private final ICSPServiceDirectory csp = new CSPDirectory();

	private final ICXAServiceDirectory cxa = new CXADirectory();

	private final ISIGESServiceDirectory siges = new SIGESDirectory();

	/**
	 * The argument (a configuration in SIGES) is not used: there is one database.
	 */
	public SIGESInstanceImpl(Object anything) {
	}

	@Override
	public IDocumentosServiceDirectory getDocumentos() {
		return documentos;
	}

	@Override
	public ICSEServiceDirectory getCSE() {
		return cse;
	}

	@Override
	public ICSPServiceDirectory getCSP() {
		return csp;
	}

	@Override
	public ICXAServiceDirectory getCXA() {
		return cxa;
	}

	@Override
	public ISIGESServiceDirectory getSIGES() {
		return siges;
	}

	@Override
	public Session getSession() {
		return HibernateUtil.getSession();
	}

	private static class DocumentosDirectory implements IDocumentosServiceDirectory, Serializable {

		private static final long serialVersionUID = 1L;

		@Override
		public IDataSet<RequisicaoDocumentos> getRequisicaoDocumentosDataSet() {
			return new HibernateDataSet<RequisicaoDocumentos>(RequisicaoDocumentos.class);
		}

		@Override
		public IDataSet<RequisicaoDocumentosObs> getRequisicaoDocumentosObsDataSet() {
			return new HibernateDataSet<RequisicaoDocumentosObs>(RequisicaoDocumentosObs.class);
		}

		@Override
		public IDataSet<PedidoRequisicoes> getPedidoRequisicoesDataSet() {
			return new HibernateDataSet<PedidoRequisicoes>(PedidoRequisicoes.class);
		}

		@Override
		public IDataSet<HistAltSitDoc> getHistAltSitDocDataSet() {
			return new HibernateDataSet<HistAltSitDoc>(HistAltSitDoc.class);
		}

		@Override
		public IDataSet<TableDocumentos> getTableDocumentosDataSet() {
			return new HibernateDataSet<TableDocumentos>(TableDocumentos.class);
		}

		@Override
		public IDataSet<TableDocumentosFuncionarios> getTableDocumentosFuncionariosDataSet() {
			return new HibernateDataSet<TableDocumentosFuncionarios>(TableDocumentosFuncionarios.class);
		}

		@Override
		public IDataSet<TableSituacaoRequisicao> getTableSituacaoRequisicaoDataSet() {
			return new HibernateDataSet<TableSituacaoRequisicao>(TableSituacaoRequisicao.class);
		}

		@Override
		public IDataSet<TableModoEntrega> getTableModoEntregaDataSet() {
			return new HibernateDataSet<TableModoEntrega>(TableModoEntrega.class);
		}

		@Override
		public IDataSet<TableTaxaModoEntrega> getTableTaxaModoEntregaDataSet() {
			return new HibernateDataSet<TableTaxaModoEntrega>(TableTaxaModoEntrega.class);
		}

		@Override
		public IDataSet<TableTaxaUrgencia> getTableTaxaUrgenciaDataSet() {
			return new HibernateDataSet<TableTaxaUrgencia>(TableTaxaUrgencia.class);
		}

		@Override
		public IDataSet<TablePeriodosValidade> getTablePeriodosValidadeDataSet() {
			return new HibernateDataSet<TablePeriodosValidade>(TablePeriodosValidade.class);
		}

		@Override
		public IDataSet<TableGrupoDocumentos> getTableGrupoDocumentosDataSet() {
			return new HibernateDataSet<TableGrupoDocumentos>(TableGrupoDocumentos.class);
		}

		@Override
		public IDataSet<AssocGruposModoEntrega> getAssocGruposModoEntregaDataSet() {
			return new HibernateDataSet<AssocGruposModoEntrega>(AssocGruposModoEntrega.class);
		}

		@Override
		public IDataSet<AssocGruposPeriodos> getAssocGruposPeriodosDataSet() {
			return new HibernateDataSet<AssocGruposPeriodos>(AssocGruposPeriodos.class);
		}

		@Override
		public IDataSet<ConfigDocumentos> getConfigDocumentosDataSet() {
			return new HibernateDataSet<ConfigDocumentos>(ConfigDocumentos.class);
		}

		@Override
		public IDataSet<Requerimento> getRequerimentoDataSet() {
			return new HibernateDataSet<Requerimento>(Requerimento.class);
		}

		@Override
		public IDataSet<RequerimentoDocs> getRequerimentoDocsDataSet() {
			return new HibernateDataSet<RequerimentoDocs>(RequerimentoDocs.class);
		}

		@Override
		public IDataSet<RequerimentoObs> getRequerimentoObsDataSet() {
			return new HibernateDataSet<RequerimentoObs>(RequerimentoObs.class);
		}

		@Override
		public IDataSet<HistAltSitReq> getHistAltSitReqDataSet() {
			return new HibernateDataSet<HistAltSitReq>(HistAltSitReq.class);
		}

		@Override
		public IDataSet<TableRequerimento> getTableRequerimentoDataSet() {
			return new HibernateDataSet<TableRequerimento>(TableRequerimento.class);
		}

		@Override
		public IDataSet<TableRequerimentoSit> getTableRequerimentoSitDataSet() {
			return new HibernateDataSet<TableRequerimentoSit>(TableRequerimentoSit.class);
		}

		@Override
		public IDataSet<TableRequerimentoDocs> getTableRequerimentoDocsDataSet() {
			return new HibernateDataSet<TableRequerimentoDocs>(TableRequerimentoDocs.class);
		}

		@Override
		public IDataSet<TableRequerimentoDisp> getTableRequerimentoDispDataSet() {
			return new HibernateDataSet<TableRequerimentoDisp>(TableRequerimentoDisp.class);
		}

		@Override
		public IDataSet<TableRequerimentoTipalu> getTableRequerimentoTipaluDataSet() {
			return new HibernateDataSet<TableRequerimentoTipalu>(TableRequerimentoTipalu.class);
		}

		@Override
		public IDataSet<TableRequerimentoFunc> getTableRequerimentoFuncDataSet() {
			return new HibernateDataSet<TableRequerimentoFunc>(TableRequerimentoFunc.class);
		}
	}

	private static class CSEDirectory implements ICSEServiceDirectory, Serializable {

		private static final long serialVersionUID = 1L;

		@Override
		public IDataSet<Alunos> getAlunosDataSet() {
			return new HibernateDataSet<Alunos>(Alunos.class);
		}

		@Override
		public IDataSet<Cursos> getCursosDataSet() {
			return new HibernateDataSet<Cursos>(Cursos.class);
		}

		@Override
		public IDataSet<Histalun> getHistalunDataSet() {
			return new HibernateDataSet<Histalun>(Histalun.class);
		}

		@Override
		public IDataSet<TableGrausCurso> getTableGrausCursoDataSet() {
			return new HibernateDataSet<TableGrausCurso>(TableGrausCurso.class);
		}

		@Override
		public IDataSet<TableLectivo> getTableLectivoDataSet() {
			return new HibernateDataSet<TableLectivo>(TableLectivo.class);
		}

		@Override
		public IDataSet<TableTipalu> getTableTipaluDataSet() {
			return new HibernateDataSet<TableTipalu>(TableTipalu.class);
		}
	}

	private static class CSPDirectory implements ICSPServiceDirectory, Serializable {

		private static final long serialVersionUID = 1L;

		@Override
		public IDataSet<Funcionarios> getFuncionariosDataSet() {
			return new HibernateDataSet<Funcionarios>(Funcionarios.class);
		}
	}

	private static class CXADirectory implements ICXAServiceDirectory, Serializable {

		private static final long serialVersionUID = 1L;

		@Override
		public IDataSet<Contascorrentes> getContascorrentesDataSet() {
			return new HibernateDataSet<Contascorrentes>(Contascorrentes.class);
		}

		@Override
		public IDataSet<TableEmolume> getTableEmolumeDataSet() {
			return new HibernateDataSet<TableEmolume>(TableEmolume.class);
		}

		@Override
		public IDataSet<Itemsprops> getItemspropsDataSet() {
			return new HibernateDataSet<Itemsprops>(Itemsprops.class);
		}
	}

	private static class SIGESDirectory implements ISIGESServiceDirectory, Serializable {

		private static final long serialVersionUID = 1L;

		@Override
		public IDataSet<TableInstituic> getTableInstituicDataSet() {
			return new HibernateDataSet<TableInstituic>(TableInstituic.class);
		}

		@Override
		public IDataSet<Individuo> getIndividuoDataSet() {
			return new HibernateDataSet<Individuo>(Individuo.class);
		}
	}
}
